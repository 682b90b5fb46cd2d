/*
 * Shared base for the app's screen activities. onCreate applies a stored language override, colors
 * the status bar, inflates the common layout with its toolbar and title, and builds the navigation
 * drawer controller with the item that matches the concrete subclass. It then tints the toolbar
 * with the stored theme color. Later callbacks reuse that state: onPostCreate and onResume resync
 * the drawer toggle and the selected item, and the options menu routes taps to the drawer, back
 * navigation or a delayed screenshot share. onActivityResult either handles the update screen's
 * result or passes it to the Facebook login helper.
 */
package com.solvavik.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.drawer.DrawerToggle;
import app.drawer.NavigationDrawerController;
import app.helpers.FacebookLoginHelper;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.ModalidadeHelper.ViewMode;
import app.helpers.SexoHelper;
import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.ScreenshotCapture;

import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.activity.chat.ChatActivity;
import com.solvavik.activity.estatisticas.EstatisticasActivity;
import com.solvavik.activity.fale.FaleActivity;
import com.solvavik.activity.festa.FestaActivity;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogoespecifico.JogoEspecificoActivity;
import com.solvavik.activity.jogos.JogosActivity;
import com.solvavik.activity.local.LocalActivity;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.activity.pontuacao.PontuacaoActivity;
import com.solvavik.activity.settings.SettingsActivity;
import com.solvavik.activity.setup.SetupSelectActivity;
import com.solvavik.activity.splash.SplashActivity;
import com.solvavik.activity.tabela.TabelaActivity;
import com.solvavik.activity.torcidometro.TorcidometroActivity;
import com.solvavik.activity.update.UpdateActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Universidade;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.Locale;

public class KnActivity extends AppCompatActivity {
	private final static String TAG = KnActivity.class.getSimpleName();

	/**
	 * Created in onCreate, so it stays null until then; the methods that use it check for null
	 * first.
	 */
	protected NavigationDrawerController drawerManager = null;

	protected DrawerToggle drawerToggle = null;

	protected Toolbar toolbar;

	protected TextView titleView;

	/**
	 * Parsed from the stored color in onCreate; it reads 0 before that.
	 */
	private int themeColor;

	/**
	 * Maps the runtime subclass to the drawer item to highlight. The checks run in order, so the
	 * first matching instanceof wins. Unmatched classes and JogosActivity keep the live item, and
	 * the two game screens return -1 instead of an item id. Called from onCreate and again in
	 * every onResume.
	 */
	private int getDrawerItemId() {
		int id = R.id.drawer_ao_vivo;

		if (this instanceof PontuacaoActivity) {
			id = R.id.drawer_pontuacao;
		} else if (this instanceof TabelaActivity) {
			id = R.id.drawer_tabela;
		} else if (this instanceof CalendarioActivity) {
			id = R.id.drawer_calendario;
		} else if (this instanceof TorcidometroActivity) {
			id = R.id.drawer_torcidometro;
		} else if (this instanceof EstatisticasActivity) {
			id = R.id.drawer_estatistica;
		} else if (this instanceof JogosActivity) {
			// keeps the default drawer item
		} else if (this instanceof NoticiasActivity) {
			id = R.id.drawer_news;
		} else if (this instanceof ChatActivity) {
			id = R.id.drawer_chat;
		} else if (this instanceof SetupSelectActivity) {
			id = R.id.drawer_app;
		} else if (this instanceof SettingsActivity) {
			id = R.id.drawer_settings;
		} else if (this instanceof LocalActivity) {
			id = R.id.drawer_locais;
		} else if (this instanceof HomeActivity) {
			id = R.id.drawer_home;
		} else if (this instanceof FestaActivity) {
			id = R.id.drawer_festas;
		} else if (this instanceof FaleActivity) {
			id = R.id.drawer_fale;
		} else if (this instanceof JogoActivity
				|| this instanceof JogoEspecificoActivity) {
			id = -1;
		}

		return id;
	}

	/**
	 * Has no effect until onCreate has built the drawer controller.
	 */
	public void setDrawerTitle(final String title) {
		if (drawerManager != null) {
			drawerManager.setTitle(title);
		}
	}

	// Hook for subclasses, called after the options menu is inflated.
	protected void onMenuInflated() {

	}

	/**
	 * Returns null for a null or empty url, which is the result of onCreate's call with null.
	 * Otherwise it builds a plain-text send intent whose subject comes from a string resource and
	 * whose text is a fixed store link.
	 */
	protected Intent createShareIntent(final String url) {
		if (!TextUtils.isEmpty(url)) {
			Log.d(TAG, url);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// Resolves a content URI for the latest screenshot under the authority made of the
			// package name plus ".provider". FileProvider.getUriForFile throws if no provider with
			// that authority covers the file, and the share runnable catches that.
			FileProvider.getUriForFile(this, getApplicationContext()
					.getPackageName() + ".provider",
					new File(ScreenshotCapture.getInstance()
							.getCurrentFilePath()));

			shareIntent.setType("text/plain");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.share_content));

			shareIntent
					.putExtra(Intent.EXTRA_TEXT,
							"http://play.google.com/store/apps/details?id=com.solvavik.lhesp2020");

			return shareIntent;
		}

		return null;
	}

	public int getThemeColor() {
		return this.themeColor;
	}

	/**
	 * Tells whether the filter menu for a mode has anything to offer. For CALENDARIO it needs gym
	 * options, calendar modalities or several universities. For TABELA it needs several sexes,
	 * table modalities or several divisions. Any other mode gives false, and the || chains stop at
	 * the first helper that answers true.
	 */
	protected boolean isMenuEnabled(final ViewMode viewMode) {
		boolean result = false;

		switch (viewMode) {
		case CALENDARIO:
			result = GinasioHelper.getInstance().hasOptions(true)
					|| ModalidadeHelper.getInstanceForMode(
							ViewMode.CALENDARIO).hasOptions(false)
					|| UniversidadeHelper.getInstance().hasMultiple();

			break;

		case TABELA:
			result = SexoHelper.getInstance().hasMultiple()
					|| ModalidadeHelper.getInstanceForMode(
							ViewMode.TABELA).hasOptions(false)
					|| AppInfo.hasMultipleDivisoes();

			break;
		}

		return result;
	}

	/**
	 * Reads the stored text color on each call, so a newly saved university color takes effect.
	 * Does nothing before titleView is set.
	 */
	protected void updateTitleColor() {
		if (titleView != null) {
			titleView.setTextColor(AppSettings
					.getSelectedTextColor(getApplicationContext()));
		}
	}

	/**
	 * Stores the university's id, name, background color and text color. onCreate and
	 * updateTitleColor read the colors back, so screens created afterwards use them. A null
	 * argument throws NullPointerException.
	 */
	public void saveUniversity(final Universidade mApoiada) {
		AppSettings.setUniversidadeId(getApplicationContext(), mApoiada.mId);
		AppSettings.setUniversidadeName(getApplicationContext(),
				mApoiada.mNome);
		AppSettings.setSelectedColor(getApplicationContext(), mApoiada.mCor);
		AppSettings.setSelectedTextColor(getApplicationContext(),
				mApoiada.mCorTexto);

		Log.d(TAG, "Universidade : " + mApoiada.mNome);
	}

	/**
	 * A single switch drives all four notification kinds, so they are always saved with the same
	 * value.
	 */
	public void saveNotificationSettings(final boolean isChecked) {
		Log.d(TAG, "isChecked : " + isChecked);

		AppSettings.setNotificationStartEnabled(this, isChecked);
		AppSettings.setNotificationEndEnabled(this, isChecked);
		AppSettings.setNotificationNewsEnabled(this, isChecked);
		AppSettings.setNotificationOtherEnabled(this, isChecked);
	}

	/**
	 * Passes false, so the up arrow replaces the drawer icon only in the test environment.
	 */
	protected void enableBackNavigation() {
		setupToolbar(false);
	}

	/**
	 * When force is true or the app runs in the test environment, it hides the drawer indicator,
	 * turns on the action bar's up button and tints the back drawable with the stored text color.
	 * It relies on drawerToggle, so it must run after onCreate.
	 */
	protected void setupToolbar(final boolean force) {
		if (AppInfo.isTestEnvironment() || force) {
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerToggle.syncState();

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			Drawable upArrow = ContextCompat
					.getDrawable(this, R.drawable.menu_back);

			// With MULTIPLY each channel of the drawable is multiplied by the color, so a white
			// arrow takes on exactly the stored text color.
			upArrow.setColorFilter(AppSettings.getSelectedTextColor(this),
					PorterDuff.Mode.MULTIPLY);

			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}
	}

	/**
	 * Opens the update screen unless this activity is finishing. It passes the critical flag and
	 * uses request code 1, which onActivityResult matches.
	 */
	protected void openUpdate(final boolean critico) {
		if (!isFinishing()) {
			Intent updateIntent = new Intent(getApplicationContext(),
					UpdateActivity.class);

			updateIntent.putExtra("key_critico", critico);

			startActivityForResult(updateIntent, 1);
		}
	}

	/**
	 * Wrapping the base context with ViewPump lets the interceptor installed by the application,
	 * the default font, reach the views inflated here.
	 */
	@Override
	protected void attachBaseContext(final Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 1 is the update screen.
		if (requestCode == 1) {
			// Results 2 and 0 (RESULT_CANCELED, for example after back is pressed) close this
			// activity. Result 1 shows the update error only on the splash screen. Any other code
			// does nothing.
			if (resultCode == 2
					|| resultCode == 0) {
				finish();
			} else if (resultCode == 1
					&& this instanceof SplashActivity) {
				((SplashActivity) this).showUpdateError();
			}
		} else {
			// Any other request code goes to the Facebook login helper so that its login flow can
			// complete.
			FacebookLoginHelper.getInstance().onActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an open drawer; only the next press leaves the screen.
		if (drawerManager != null && drawerManager.isDrawerOpen()) {
			drawerManager.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A stored language code replaces the resources locale before setContentView, so the
		// layout inflates with that language's strings. The code is lower-cased, so "PT" becomes
		// locale "pt". Both branches build the same Locale and differ only in the setter the API
		// level offers.
		final String lang = AppSettings
				.getLanguage(getApplicationContext());

		if (!TextUtils.isEmpty(lang)) {
			Locale locale;

			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				locale = new Locale(lang.toLowerCase());
				conf.setLocale(locale);
			} else {
				locale = new Locale(lang.toLowerCase());
				conf.locale = locale;
			}

			res.updateConfiguration(conf, dm);
		}

		// Update the status bar color.
		AppUtils.setStatusBarColor(this,
				ColorUtils.getPrimaryColorShade(this));

		AppUtils.setLightStatusBar(this, false);

		createShareIntent(null);

		setContentView(R.layout.activity_kn);

		toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
		toolbar.inflateMenu(R.menu.main);
		titleView = (TextView) findViewById(R.id.toolbar_title);

		// The controller needs the toolbar and the title view, so it is built only after the
		// layout is set and both views have been found.
		drawerManager = new NavigationDrawerController(this,
				getDrawerItemId(), toolbar, titleView);

		drawerToggle = drawerManager.getDrawerToggle();

		String themeColor = AppSettings
				.getSelectedColor(getApplicationContext());

		// An empty stored color falls back to the grey #bdbdbd before parsing, so the toolbar
		// always gets a color.
		if (TextUtils.isEmpty(themeColor)) {
			themeColor = "#bdbdbd";
		}

		this.themeColor = ColorUtils.parseColorOrDefault(themeColor);
		toolbar.setBackgroundColor(this.themeColor);

		updateTitleColor();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu. This adds items to the action bar.
		getMenuInflater().inflate(R.menu.main, menu);

		// Subclasses customise the menu in onMenuInflated, which runs after inflation so that the
		// items already exist.
		onMenuInflated();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Without a drawer toggle none of this runs and the item goes straight to the superclass.
		if (this.drawerToggle != null) {
			// Let the drawer toggle handle the event first.
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}

			int id = item.getItemId();

			// The home/up button acts as back, so it also closes an open drawer before leaving the
			// screen.
			if (id == android.R.id.home) {
				onBackPressed();
				return true;
			} else if (id == R.id.action_share) {
				final Activity activity = this;

				Handler handler = new Handler();

				// Capture and share are posted 20 ms later on the main thread's Handler rather
				// than run inside the click callback. Any exception, including one from the file
				// provider, is only logged. After posting, the method still falls through to the
				// superclass.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							ScreenshotCapture.getInstance().captureScreen(
									activity);

							Intent shareIntent = createShareIntent(ScreenshotCapture
									.getInstance().getCurrentFilePath());

							// A null intent means the screenshot path was empty, so no chooser is
							// shown.
							if (shareIntent != null) {
								startActivity(Intent.createChooser(
										shareIntent,
										getResources().getText(R.string.share)));
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				}, 20);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (menu != null) {
			// Re-tints the share icon with the accent color each time the menu is prepared; a
			// missing item or icon is skipped.
			MenuItem shareItem = menu.findItem(R.id.action_share);

			if (shareItem != null) {
				Drawable drawable = shareItem.getIcon();

				if (drawable != null) {
					drawable.setColorFilter(ColorUtils.getAccentColor(),
							PorterDuff.Mode.MULTIPLY);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (drawerManager != null) {
			// Recomputed on every resume, so the drawer highlights this screen again after the
			// user returns from another one.
			int id = getDrawerItemId();

			drawerManager.refreshMenu(id);
		}
	}
}
