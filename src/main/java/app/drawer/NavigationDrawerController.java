/*
 * Wires an activity's navigation drawer. The constructor finds the drawer views, applies
 * feature-flag visibility and the current selection, and tints the items. It then installs a
 * toggle that slides the main layout and swaps the title, and makes the toolbar the action bar.
 * Selecting an item closes the drawer and refreshes the header (university, Facebook profile,
 * theme colour) and the footer (selected event). openMenuItem then starts the matching activity
 * and finishes the current one unless it is HomeActivity. The Facebook listeners in this package
 * use the package-private activity and currentItem fields to reopen the same screen after login or
 * logoff.
 */
package app.drawer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.helpers.EventoHelper;
import app.helpers.FacebookLoginHelper;
import app.helpers.FestaHelper;
import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.ColorUtils;
import app.util.ImageLoader;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.activity.chat.ChatActivity;
import com.solvavik.activity.estatisticas.EstatisticasActivity;
import com.solvavik.activity.fale.FaleActivity;
import com.solvavik.activity.festa.FestaActivity;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogos.JogosActivity;
import com.solvavik.activity.local.LocalActivity;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.activity.pontuacao.PontuacaoActivity;
import com.solvavik.activity.settings.SettingsActivity;
import com.solvavik.activity.setup.SetupSelectActivity;
import com.solvavik.activity.tabela.TabelaActivity;
import com.solvavik.activity.torcidometro.TorcidometroActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Evento;
import com.solvavik.models.Universidade;

public class NavigationDrawerController {

    /**
     * Menu id of the screen that owns this controller; the Facebook callbacks pass it to
     * openMenuItem to reopen this screen.
     */
    int currentItem;
    AppCompatActivity activity;
    private TextView titleView;
    private DrawerLayout drawerLayout;
    private NavigationView leftDrawer;
    private NavigationView navigationView;

    private DrawerToggle drawerToggle = null;
    private CharSequence title;

    /**
     * With a null activity nothing is set up, so drawerLayout and drawerToggle stay null and the
     * methods that null-check them do nothing.
     */
    public NavigationDrawerController(AppCompatActivity activity, int currentItem, Toolbar toolbar, TextView titleView){

        this.currentItem = currentItem;
        this.activity = activity;
        this.titleView = titleView;
        if(activity != null) {

            drawerLayout   = activity.findViewById(R.id.drawer_layout);
            leftDrawer   = activity.findViewById(R.id.left_drawer);
            navigationView = activity.findViewById(R.id.navigation_drawer);
            // Runs before the listener and toggle exist, but needs navigationView to be found
            // already.
            refreshMenu(currentItem);

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                    drawerLayout.closeDrawers();
                    updateHeader();
                    updateFooter();
                    openMenuItem(menuItem.getItemId());

                    // Returning false leaves NavigationView's own check state unchanged; the shown
                    // selection comes from refreshMenu.
                    return false;
                }
            });

            int color = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(activity));
            // The first matching state wins, so pressed or checked items take the selected colour
            // and any other item is black.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_focused, android.R.attr.state_pressed},
                    new int[]{},
            };
            int[] colors = new int[]{
                    color,
                    color,
                    Color.BLACK,
                    Color.BLACK
            };
            ColorStateList list = new ColorStateList(states, colors);
            navigationView.setItemIconTintList(list);
            navigationView.setItemTextColor(list);

            drawerLayout.setDrawerListener(drawerToggle = new DrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                // Looked up once when the toggle is built, so layout_main must already be in the
                // activity's view.
                LinearLayout mainLayout = NavigationDrawerController.this.activity.findViewById(R.id.layout_main);

                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    // While the drawer is open, the title shows the event string instead of the
                    // screen title.
                    NavigationDrawerController.this.titleView.setText(activity.getString(R.string.evento));
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // shift the main content along with the drawer
                    float moveFactor = leftDrawer.getWidth() * slideOffset;
                    // Example: a drawer 300 px wide at offset 0.5 moves the content 150 px.
                    mainLayout.setTranslationX(moveFactor);
                    super.onDrawerSlide(drawerView, slideOffset);
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Falls back to the event string when no title was ever set.
                    if (TextUtils.isEmpty(title)) {
                        title = NavigationDrawerController.this.activity.getString(R.string.evento);
                    }
                    NavigationDrawerController.this.setTitle(title);
                }
            });

            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // The built-in title is hidden because titleView shows it; syncState then matches the
            // indicator to the drawer's current state.
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            drawerToggle.syncState();
        }
    }

    /**
     * Maps menu ids to list positions for scrolling; drawer_home and unknown ids give 0.
     * refreshMenu doubles the result, so drawer_chat (7) scrolls to position 14.
     */
    private int menuIndexFor(int currentItem){

        switch (currentItem) {

            case R.id.drawer_ao_vivo:
                return 1;
            case R.id.drawer_calendario:
                return 2;
            case R.id.drawer_tabela:
                return 3;
            case R.id.drawer_pontuacao:
                return 4;
            case R.id.drawer_estatistica:
                return 5;
            case R.id.drawer_torcidometro:
                return 6;
            case R.id.drawer_chat:
                return 7;
            case R.id.drawer_fale:
                return 8;
            case R.id.drawer_news:
                return 9;
            case R.id.drawer_festas:
                return 10;
            case R.id.drawer_locais:
                return 11;
            case R.id.drawer_settings:
                return 12;
            case R.id.drawer_home:
            default:
                return 0;
        }
    }
    private void updateFooter() {

        if(leftDrawer != null){

            View footer = leftDrawer.findViewById(R.id.drawer_footer_layout);
            if(footer != null) {
                // The footer is hidden, yet it is still filled in and keeps a click listener that
                // opens event setup.
                footer.setVisibility(View.GONE);
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SetupSelectActivity.start(activity, null);
                    }
                });
            }

            // The event id comes from settings; if no event matches, the footer icon and text keep
            // their previous content.
            Evento evento = EventoHelper.getInstance().getEventoById(AppSettings.getEventId(activity));
            if(evento != null){

                ImageView selected = footer.findViewById(R.id.drawer_evt_selected_icon);
                if(selected != null)
                    selected.setImageResource(evento.getBackgroundTroca());
                TextView text = footer.findViewById(R.id.drawer_evt_selected_txt);
                if(text != null) {
                    text.setText(evento.getEventoName());
                }
            }
            ImageView change = footer.findViewById(R.id.drawer_evt_selected_change);
            if(change != null){
                change.setColorFilter(Color.BLACK);
            }
        }
    }

    private void updateHeader(){

        View header = navigationView.getHeaderView(0);
        if(header != null) {

            Universidade universidade;
            // The university id comes from settings; its name is shown only when the header view
            // and the university both exist.
            String selectedUniversidadeId = AppSettings.getUniversidadeId(KnApplication.getInstance().getApplicationContext());
            universidade = UniversidadeHelper.getInstance().findById(selectedUniversidadeId);

            TextView textView = header.findViewById(R.id.drawer_uni_user_uni);
            if(textView != null && universidade != null)
                textView.setText(universidade.mNome);

            TextView userName = header.findViewById(R.id.drawer_uni_user_name);
            ImageView image = header.findViewById(R.id.drawer_uni_user_img);
            View background = header.findViewById(R.id.drawer_uni_selected_background);

            if(image != null && userName != null && background != null){

                // With a Facebook session the helper fills in the profile; otherwise a connect
                // prompt and a placeholder icon are shown.
                if(FacebookLoginHelper.getInstance().isLoggedIn()){

                    FacebookLoginHelper.getInstance().showProfile(image, userName);
                }
                else{

                    userName.setText(activity.getString(R.string.facebook_connect));
                    image.setImageResource(R.drawable.icon_pessoa);
                }

                // Each refresh installs a new click listener bound to the current header views.
                background.setOnClickListener(new FacebookConnectClickListener(this, image, userName));
            }

            ImageView imageView = header.findViewById(R.id.drawer_uni_selected_icon);
            if(imageView != null && universidade != null) {

                // Sizes come from dimension resources, truncated to whole pixels.
                int width  = (int)activity.getResources().getDimension(R.dimen.drawer_img_back_width);
                int height = (int)activity.getResources().getDimension(R.dimen.drawer_img_back_height);
                // Participants show their remote logo; any other university shows the neutral
                // drawable.
                if(universidade.isParticipant()) {

                    ImageLoader.loadScaledImageByUrl(activity, universidade.mLogoUrl, width, height, imageView);
                } else{

                    ImageLoader.loadScaledImageById(activity, R.drawable.neutro, width, height, imageView);
                }

                String colorString = AppSettings.getSelectedColor(activity.getApplicationContext());
                if (!TextUtils.isEmpty(colorString)) {

                    // Starts from the default blue, then parses the saved colour and darkens it by
                    // 125. If either call throws, the error is logged and the last assigned value
                    // is kept; for example, the parsed colour stays undarkened if darkening fails.
                    int tintColor = ContextCompat.getColor(activity, R.color.kn_blue);
                    try{
                        tintColor = ColorUtils.parseColorOrDefault(colorString);
                        tintColor = ColorUtils.darkenColor(activity, tintColor, 125);
                    } catch (Exception e){
                        Log.e("Color", e.toString());
                    }

                    // A multiply tint at 30% alpha leaves only a faint, coloured logo behind the
                    // header.
                    imageView.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                    imageView.setAlpha(0.30f);

                } else{

                    // With no saved colour, the icon is hidden.
                    imageView.setVisibility(View.GONE);
                }
            }

            if(background != null) {

                // Same colour handling as the icon, but without darkening.
                String colorString = AppSettings.getSelectedColor(KnApplication.getInstance().getApplicationContext());
                if (!TextUtils.isEmpty(colorString)) {

                    int tintColor = ContextCompat.getColor(activity, R.color.kn_blue);
                    try {
                        tintColor = ColorUtils.parseColorOrDefault(colorString);
                    } catch (Exception e) {
                        Log.e("Color", e.toString());
                    }

                    background.setBackgroundColor(tintColor);
                }
            }
        }
    }

    /**
     * Package-private so the Facebook listeners can reopen a screen. An unknown id sets exit to
     * false, so no activity is started and none is finished.
     */
    final void openMenuItem(int id){

        boolean exit = true;
        switch(id){

            case R.id.drawer_home:
                HomeActivity.start(activity, null);
                break;

            case R.id.drawer_ao_vivo: {
                JogosActivity.launchJogos(activity, null);
                break;
            }
            case R.id.drawer_news: {
                NoticiasActivity.start(activity, null);
                break;
            }
            case R.id.drawer_estatistica: {
                EstatisticasActivity.start(activity, null);
                break;
            }
            case R.id.drawer_tabela: {
                TabelaActivity.start(activity, null);
                break;
            }
            case R.id.drawer_calendario: {
                CalendarioActivity.startCalendarioActivity(activity, null);
                break;
            }
            case R.id.drawer_torcidometro: {
                TorcidometroActivity.start(activity, null);
                break;
            }
            case R.id.drawer_chat: {
                ChatActivity.start(activity, null);
                break;
            }
            case R.id.drawer_pontuacao: {
                PontuacaoActivity.start(activity, null);
                break;
            }
            case R.id.drawer_fale: {
                FaleActivity.start(activity, null);
                break;
            }
            case R.id.drawer_festas:{
                FestaActivity.start(activity, null);
                break;
            }
            case R.id.drawer_locais:{
                LocalActivity.launchLocal(activity, null);
                break;
            }
            case R.id.drawer_settings:{
                SettingsActivity.start(activity, null);
                break;
            } default:{
                exit = false;
                break;
            }
        }
        // sair quando abrir nova activity
        if(!(activity instanceof HomeActivity) && exit){

            // Finishing the current screen keeps drawer screens from piling up behind the new one;
            // HomeActivity is always kept.
            activity.finish();
        }
    }

    /**
     * Does nothing without a drawer layout; any exception from closing is swallowed.
     */
    public void closeDrawer(){

        if(drawerLayout != null){

            try {
                drawerLayout.closeDrawers();
            } catch (Exception e){

            }
        }
    }

    /**
     * Keeps the drawer shut and hides the toggle indicator, so neither swiping nor the toolbar
     * button can open it.
     */
    public void lockDrawer(){

        if(drawerLayout != null){

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if(drawerToggle != null){

            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    public DrawerToggle getDrawerToggle(){

        return drawerToggle;
    }

    /**
     * Checks only the drawer on the start edge.
     */
    public boolean isDrawerOpen(){

        if(drawerLayout != null){

            return drawerLayout.isDrawerOpen(Gravity.START);
        } else{

            return false;
        }
    }

    /**
     * Re-applies the feature-flag visibility on every call. A menuItemId of -1 clears the
     * selection; any other id that exists is checked and becomes the title. An id with no item
     * leaves the selection as it was.
     */
    public void refreshMenu(int menuItemId){

        navigationView.getMenu().findItem(R.id.drawer_ao_vivo).setVisible(AppInfo.isTestEnvironment());
        navigationView.getMenu().findItem(R.id.drawer_estatistica).setVisible(AppInfo.isEstatisticasEnabled());
        navigationView.getMenu().findItem(R.id.drawer_pontuacao).setVisible(AppInfo.isBetaFeatureEnabled());
        navigationView.getMenu().findItem(R.id.drawer_locais).setVisible(AppInfo.isLiveScoresEnabled());
        navigationView.getMenu().findItem(R.id.drawer_festas).setVisible(FestaHelper.getInstance().hasFestas());
        navigationView.getMenu().findItem(R.id.drawer_chat).setVisible(AppInfo.isChatEnabled());
        navigationView.getMenu().findItem(R.id.drawer_fale).setVisible(AppInfo.isFaleEnabled());

        if(navigationView != null){

            MenuItem item = navigationView.getMenu().findItem(menuItemId);

            if(menuItemId == -1){

                // check and uncheck an item to clear the current selection
                final MenuItem itemNU = navigationView.getMenu().findItem(R.id.drawer_chat);

                if(itemNU != null){

                    itemNU.setChecked(true);
                    itemNU.setChecked(false);
                }
            }
            else if(item != null) {

                item.setChecked(true);
                setTitle(item.getTitle());
            }

            // The scroll target comes from menuIndexFor(currentItem), the field set at
            // construction.
            if(navigationView.getChildAt(0) instanceof NavigationMenuView) {

                ((NavigationMenuView)navigationView.getChildAt(0)).smoothScrollToPosition(menuIndexFor(currentItem) * 2);
            }

            updateHeader();
            updateFooter();
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must be called from a thread
     * that has one; the drawer opens one second later.
     */
    public void openDrawerDelayed(){

        if(drawerLayout != null){

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    drawerLayout.openDrawer(leftDrawer);
                }
            },  1000L);
        }
    }

    /**
     * Stored so onDrawerClosed can restore it after the open state replaced the text.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
