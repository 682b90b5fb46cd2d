/*
 * Builds and runs the settings screen. It covers a header with the chosen Universidade and the
 * Facebook profile, four notification switches, the auto-refresh interval, the app language,
 * university selection and several about links. initViews reads each value from AppSettings and
 * registers this fragment as the listener. It runs once when the view is created and again, with a
 * null view, when a SettingsDialogFragment inside SettingsActivity is dismissed. Switch changes go
 * straight to AppSettings, while refresh and language changes go through dialogs; the language
 * list opens only after a restart confirmation returns through onActivityResult.
 */
package com.solvavik.activity.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callbacks.LogoffListener;
import app.helpers.FacebookLoginHelper;
import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;
import app.util.ColorUtils;

import com.solvavik.activity.company.CompanyActivity;
import com.solvavik.activity.setup.SetupActivity;
import com.solvavik.activity.sobre.LicencesDialogFragment;
import com.solvavik.activity.sobre.SobreActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.LogoffDialogFragment;
import com.solvavik.general.Urls;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Universidade;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    public static SettingsFragment newInstance() {
        Log.d(TAG, "Creating fragment...");
        SettingsFragment settingsFragment = new SettingsFragment();
        return settingsFragment;
    }

    /**
     * Called from the header click, the logout control and FacebookLogoutClickListener. It only
     * opens the logoff confirmation, and the header is rebound once that dialog reports a logoff,
     * so the logged-out texts appear.
     */
    final void logoutFacebook() {
        LogoffDialogFragment dialogFragment = new LogoffDialogFragment();
        dialogFragment.setLogoffListener(new LogoffListener() {
            @Override
            public void onLogoff() {
                bindUserHeader(SettingsFragment.this.getView());
            }
        });
        dialogFragment.show(getActivity().getSupportFragmentManager(), "facebook_logout");
    }

    /**
     * Fills the header from stored settings. It returns early when the view is gone or the
     * activity is missing or finishing, because it is also reached from the logoff callback and
     * not only while the view is being built.
     */
    private void bindUserHeader(final View settingsView) {
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (settingsView == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Set the Universidade name
        String uniId = AppSettings.getUniversidadeId(KnApplication.getInstance().getApplicationContext());
        UniversidadeHelper helper = UniversidadeHelper.getInstance();
        // The Universidade name is left unchanged when the stored id matches no Universidade.
        Universidade uni = helper.findById(uniId);
        TextView userUniversidade = (TextView) settingsView.findViewById(R.id.settings_uni_user_uni);
        if (null != userUniversidade && null != uni) {
            userUniversidade.setText(uni.mNome);
        }

        TextView userName = (TextView) settingsView.findViewById(R.id.settings_uni_user_name);
        ImageView userImage = (ImageView) settingsView.findViewById(R.id.settings_uni_user_img);
        View headerView = settingsView.findViewById(R.id.settings_header);
        View logoutUser = settingsView.findViewById(R.id.settings_uni_user_logout);

        // When logged in, the logout control is shown and the helper fills the picture and name.
        // Otherwise the placeholder icon and connect text are shown, and the control keeps its
        // space but is hidden. Either way, a header click toggles login state through
        // FacebookLoginClickListener.
        if (null != userImage && null != userName && null != headerView) {
            if (FacebookLoginHelper.getInstance().isLoggedIn()) {
                logoutUser.setVisibility(View.VISIBLE);
                logoutUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logoutFacebook();
                    }
                });
                FacebookLoginHelper.getInstance().showProfile(userImage, userName);
            } else {
                // Set the logged out texts
                logoutUser.setVisibility(View.INVISIBLE);
                userName.setText(getString(R.string.facebook_connect));
                userImage.setImageResource(R.drawable.icon_pessoa);
            }

            headerView.setOnClickListener(new FacebookLoginClickListener(this, activity, userImage, userName, logoutUser));
        }
        // The header is tinted only when a color has been saved. kn_blue is kept if parsing
        // throws, so a saved color that fails to parse still gives a defined background.
        if (null != headerView) {
            final String color = AppSettings.getSelectedColor(KnApplication.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(color)) {
                int colorInt = ContextCompat.getColor(getContext(), R.color.kn_blue);
                // Try to parse the color
                try {
                    colorInt = ColorUtils.parseColorOrDefault(color);
                } catch (Exception ex) {
                    Log.e("Color", ex.toString());
                }
                headerView.setBackgroundColor(colorInt);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        // A null view means a refresh after creation, so the fragment's current view is used.
        // During onCreateView getView is still null, which is why the freshly inflated view is
        // passed in.
        View root = view == null ? getView() : view;

        Context context = getContext();
        int accent = ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(context));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(accent));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(accent));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.GRAY));

        bindUserHeader(root);

        // On the first call the listener is attached only after the saved state is applied, so
        // nothing is written back. On later refreshes, setChecked notifies the listener only when
        // the shown state differs from the stored one.
        Switch start = (Switch) root.findViewById(R.id.about_notif_start);
        start.setChecked(AppSettings.isNotificationStartEnabled(context));
        start.setOnCheckedChangeListener(this);

        Switch end = (Switch) root.findViewById(R.id.about_notif_end);
        end.setChecked(AppSettings.isNotificationEndEnabled(context));
        end.setOnCheckedChangeListener(this);

        Switch news = (Switch) root.findViewById(R.id.about_notif_news);
        news.setChecked(AppSettings.isNotificationNewsEnabled(context));
        news.setOnCheckedChangeListener(this);

        Switch others = (Switch) root.findViewById(R.id.about_notif_others);
        others.setChecked(AppSettings.isNotificationOtherEnabled(context));
        others.setOnCheckedChangeListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A ColorStateList takes the first row whose states match, so the empty default row
            // must stay last. A pressed or checked switch gets the accent and any other switch is
            // gray. The tint setters need API 23, hence the version check.
            ColorStateList states = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            accent,
                            accent,
                            Color.GRAY
                    }
            );
            start.setTrackTintList(states);
            start.setThumbTintList(states);
            end.setTrackTintList(states);
            end.setThumbTintList(states);
            news.setTrackTintList(states);
            news.setThumbTintList(states);
            others.setTrackTintList(states);
            others.setThumbTintList(states);
        }

        root.findViewById(R.id.about_university).setOnClickListener(this);
        root.findViewById(R.id.about_refresh).setOnClickListener(this);

        TextView refreshTime = (TextView) root.findViewById(R.id.refresh_time);
        // A positive interval fills the seconds format, so 30 is shown through that format as 30.
        // A value of 0, which SettingsDialogFragment stores for its first option, shows the
        // disabled text.
        int time = AppSettings.getAutoRefreshTime(context);
        if (time > 0) {
            refreshTime.setText(String.format(getString(R.string.settings_app_refresh_seconds), time));
        } else {
            refreshTime.setText(R.string.settings_app_refresh_disabled);
        }

        root.findViewById(R.id.about_language).setOnClickListener(this);
        TextView currentLanguage = (TextView) root.findViewById(R.id.language_name);
        // Uses the same lookup as SettingsDialogFragment.getSelectedIndex. An empty saved code
        // falls back to the device locale, and a code other than pt, en or es leaves the label
        // empty.
        String language = AppSettings.getLanguage(getContext());
        if (TextUtils.isEmpty(language)) {
            Configuration configuration = context.getResources().getConfiguration();
            language = configuration.locale.getLanguage();
        }

        String selectedLanguage = "";
        switch (language) {
            case "pt":
                selectedLanguage = getString(R.string.settings_idioms_pt);
                break;
            case "en":
                selectedLanguage = getString(R.string.settings_idioms_en);
                break;
            case "es":
                selectedLanguage = getString(R.string.settings_idioms_es);
                break;
        }
        currentLanguage.setText(selectedLanguage);

        root.findViewById(R.id.settings_about_app_name).setOnClickListener(this);
        root.findViewById(R.id.settings_about_privacy).setOnClickListener(this);
        root.findViewById(R.id.settings_about_regulamento).setOnClickListener(this);
        root.findViewById(R.id.settings_about_license).setOnClickListener(this);
        root.findViewById(R.id.settings_about_rate).setOnClickListener(this);
        root.findViewById(R.id.settings_about_company).setOnClickListener(this);

        TextView currentUniversity = (TextView) root.findViewById(R.id.change_university);
        if (null != currentUniversity) {
            currentUniversity.setText(AppSettings.getUniversidadeName(getContext()));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
        Context context = getContext();
        switch (compoundButton.getId()) {
            case R.id.about_notif_start:
                AppSettings.setNotificationStartEnabled(context, isEnabled);
                break;
            case R.id.about_notif_others:
                AppSettings.setNotificationOtherEnabled(context, isEnabled);
                break;
            case R.id.about_notif_news:
                AppSettings.setNotificationNewsEnabled(context, isEnabled);
                break;
            case R.id.about_notif_end:
                AppSettings.setNotificationEndEnabled(context, isEnabled);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        DialogFragment dialog;
        FragmentManager fm;
        String fragmentTag;
        Intent intent;
        // Each row registered in initViews shares this handler and is dispatched by view id.
        switch (view.getId()) {
            case R.id.about_university:
                intent = new Intent(getActivity(), SetupActivity.class);
                startActivity(intent);
                break;
            case R.id.about_refresh:
                dialog = SettingsDialogFragment.newInstance(SettingsDialogFragment.DialogType.AUTO_REFRESH);
                fragmentTag = "settings_change_dialog";
                fm = getActivity().getSupportFragmentManager();
                // Skips showing when a dialog with this tag already exists, so repeated taps do
                // not stack copies. The LANGUAGE dialog opened from onActivityResult uses the same
                // tag.
                if (fm.findFragmentByTag(fragmentTag) == null) {
                    dialog.show(getActivity().getSupportFragmentManager(), fragmentTag);
                }
                break;
            case R.id.about_language:
                dialog = SettingsDialogFragment.newInstance(SettingsDialogFragment.DialogType.RESTART_CONFIRMATION);
                // Request code 1 is the value onActivityResult checks to know that the
                // confirmation's OK was pressed.
                dialog.setTargetFragment(SettingsFragment.this, 1);
                fragmentTag = "restart_dialog";
                fm = getActivity().getSupportFragmentManager();
                if (fm.findFragmentByTag(fragmentTag) == null) {
                    dialog.show(getActivity().getSupportFragmentManager(), fragmentTag);
                }
                break;
            case R.id.settings_about_app_name:
                SobreActivity.launch(getActivity(), null);
                break;
            case R.id.settings_about_license:
                dialog = LicencesDialogFragment.newInstance();
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            case R.id.settings_about_rate:
                final Activity activity = getActivity();
                try {
                    // Opens the store listing for this package. When no app handles the market
                    // scheme, the exception is caught and a toast is shown instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(activity, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settings_about_company:
                CompanyActivity.start(getActivity(), null);
                break;
            case R.id.settings_about_regulamento:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Urls.RULES_URL));
                startActivity(intent);
                break;
            case R.id.settings_about_privacy:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://appvendor.example/privacy-policy/"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed restart from the dialog opened in onClick reaches this branch, which
        // then offers the language list. SettingsDialogFragment saves the pick and restarts the
        // app.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            DialogFragment dialog = SettingsDialogFragment.newInstance(SettingsDialogFragment.DialogType.LANGUAGE);
            if (getActivity().getSupportFragmentManager().findFragmentByTag("settings_change_dialog") == null) {
                dialog.show(getActivity().getSupportFragmentManager(), "settings_change_dialog");
            }
        }
    }
}
