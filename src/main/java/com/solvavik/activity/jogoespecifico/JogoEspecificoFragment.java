/*
 * Loads one event's results as JSON and shows them in a tabbed pager. newInstance puts the event
 * id and a results URL into a bundle and starts the loader, onCreate reads the id back, and
 * onCreateView styles the tabs with the selected colours. When data arrives, onDataLoaded either
 * fills the pager through JogoEspecificoPagerAdapter or shows the empty view, then invalidates the
 * options menu. Menu creation decides whether the add-to-calendar action appears and caches the
 * game that onOptionsItemSelected turns into a calendar insert intent. On resume the host
 * activity's title is refreshed from the modality that matches the event id.
 */
package com.solvavik.activity.jogoespecifico;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.loaders.JsonObjectFragment;
import app.helpers.GinasioHelper;
import app.helpers.ModalidadeHelper;
import app.settings.AppSettings;
import app.util.AppUtils;
import app.util.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.activity.jogo.JogoInfoFragment;
import com.solvavik.general.KnApplication;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.JogoEspecifico;
import com.solvavik.models.Modalidade;

import java.util.Calendar;

import org.json.JSONObject;

public class JogoEspecificoFragment extends JsonObjectFragment {
    private static final String logTag = JogoEspecificoFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private JogoEspecificoPagerAdapter adapter;
    private ViewPager pager;
    private String evtId;
    /**
     * Holds the first parsed result that had data. A load with no infos resets it to null, which
     * switches the screen to the empty view.
     */
    private JogoEspecifico jogoEspecifico = null;
    /**
     * Set during menu creation when the current page is the info tab, and read when the calendar
     * action is tapped. It stays null until that has happened.
     */
    private DetailedJogo detailedJogo = null;


    public JogoEspecificoFragment() {
    }

    public static JogoEspecificoFragment newInstance(String evtId) {
        Log.d(logTag, "Creating fragment...");
        Bundle args = new Bundle();
        args.putString("evt_id", evtId);
        // The event id replaces the {ID} placeholder, and the finished URL is stored under URL_KEY
        // next to the id before the bundle goes to startLoader with this screen's ordinal.
        String urlJogoEspecifico = "https://results.example/index.php?r=site/resultados&evtModID={ID}&json_=true".replace("{ID}", evtId);
        Log.d(logTag, "URL " + urlJogoEspecifico);
        args.putString("URL_KEY", urlJogoEspecifico);
        JogoEspecificoFragment fragment = new JogoEspecificoFragment();
        fragment.startLoader(args, ScreenId.JOGO_ESPECIFICO.ordinal());
        return fragment;
    }

    private void hideLoading() {
        View loading = this.getView().findViewById(R.id.jogo_especifico_especial_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

    }

    private void updateActivityTitle() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof JogoEspecificoActivity) {
            // The title starts as the app name. A modality found for evtId replaces it with its
            // name, joined by a space to the sex display name when there is one. A missing
            // modality gives an empty title, which updateTitle ignores, and any exception leaves
            // the app name in place.
            String title = KnApplication.getStringById(R.string.app_name);

            try {
                Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL).getModalidadeByDbId(evtId);
                if (modalidade != null) {
                    title = modalidade.mNome;
                    if (modalidade.mSexo != null) {
                        title = title + " " + modalidade.mSexo.mNomeExibicao;
                    }
                } else {
                    title = "";
                }
            } catch (Exception e) {
            }

            ((JogoEspecificoActivity) activity).updateTitle(title);
        }
    }

    /**
     * Tints the image layout with the selected colour, then picks the icon. Two specific modality
     * ids get dedicated drawables and return early; an unknown modality or any other id falls back
     * to sportsicon.
     */
    private void setupSpecialImage(View v) {
        if (v != null) {
            View imgLayout = v.findViewById(R.id.jogo_especifico_especial_img_layout);
            if (imgLayout != null) {
                imgLayout.setBackgroundColor(ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(this.getActivity())));
            }

            imgLayout.setVisibility(View.GONE);
            ImageView img = (ImageView) v.findViewById(R.id.jogo_especifico_especial_img);
            if (img != null) {
                Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL).getModalidadeByDbId(evtId);
                if (modalidade != null) {
                    if ("20".equals(modalidade.mModalidadeId)) {
                        img.setBackgroundResource(R.drawable.icone_natacao);
                        return;
                    }

                    if ("38".equals(modalidade.mModalidadeId)) {
                        img.setBackgroundResource(R.drawable.icone_atletismo);
                        return;
                    }
                }

                img.setBackgroundResource(R.drawable.sportsicon);
            }
        }

    }

    /**
     * The adapter gets both the infos list and the whole result, because it builds the info,
     * streaming and comments tabs from the result. Tabs are attached after the adapter is set, so
     * their titles come from getPageTitle.
     */
    private void showContent(JogoEspecifico jogo) {
        this.adapter = new JogoEspecificoPagerAdapter(this.getChildFragmentManager(), jogo.mInfos, this.jogoEspecifico);
        this.pager.setAdapter(this.adapter);
        this.tabLayout.setupWithViewPager(this.pager);
    }

    private void showEmpty() {
        View empty = this.getView().findViewById(R.id.jogo_especifico_especial_empty);
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_add_calendar);
        boolean hasPermission = AppUtils.canInsertCalendarEvent(this.getContext());
        boolean viewingInfoItem = false;
        boolean isFutureDate = false;
        JogoInfoFragment infoFragment;
        // The decision is based on the fragment the adapter builds for the current page position,
        // read through getItem.
        if (this.adapter != null && this.adapter.getCount() > 0) {
            Fragment currentFragment = this.adapter.getItem(this.pager.getCurrentItem());
            if (currentFragment instanceof JogoInfoFragment) {
                infoFragment = (JogoInfoFragment) currentFragment;
                viewingInfoItem = infoFragment.isNotStarted();
                // Caching the game lets onOptionsItemSelected build the calendar event from the
                // same data that decided the item's visibility.
                this.detailedJogo = infoFragment.getJogo();
                isFutureDate = AppUtils.isFutureDate(this.detailedJogo.getDate());
            }
        }

        // Shown only when all three hold: the page is a JogoInfoFragment whose game has not
        // started, the app may insert calendar events, and the game's date is in the future. Any
        // other page hides the item.
        if (viewingInfoItem && hasPermission && isFutureDate) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jogo_especifico_especial, container, false);
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing()) {
            KnApplication application = (KnApplication) activity.getApplication();
            application.showInterstitial(this.getActivity(), "Disputa");
        }

        this.pager = (ViewPager) v.findViewById(R.id.jogo_especifico_especial_view_pager);
        // Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt on
        // every swipe.
        this.pager.setOffscreenPageLimit(2);
        int textColorTab = AppSettings.getSelectedTextColor(this.getActivity());
        String selectedColor = AppSettings.getSelectedColor(this.getActivity());
        int tabColor = ColorUtils.parseColorOrDefault(selectedColor);
        this.tabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);
        this.tabLayout.setBackgroundColor(tabColor);
        this.tabLayout.setSelectedTabIndicatorColor(textColorTab);
        // Unselected tabs use the fixed whiteDisabled colour, and the selected tab uses the
        // configured text colour.
        this.tabLayout.setTabTextColors(ContextCompat.getColor(this.getContext(), R.color.whiteDisabled), textColorTab);
        this.setupSpecialImage(v);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Needs detailedJogo from an earlier menu pass; without it the tap falls through to the
        // default handling.
        if (id == R.id.action_add_calendar && this.detailedJogo != null) {
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTime(this.detailedJogo.getDate());
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(this.detailedJogo.getDate());
            // The event lasts one hour from the game's start, for example 18:00 to 19:00, and it
            // is marked as free time in the calendar.
            endTime.add(Calendar.HOUR, 1);

            // A device with no activity for the insert intent throws ActivityNotFoundException,
            // which is swallowed, and the tap still counts as handled.
            try {
                Intent intent = (new Intent(Intent.ACTION_INSERT)).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis()).putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis()).putExtra(CalendarContract.Events.TITLE, AppUtils.buildGameTitle(null, this.detailedJogo)).putExtra(CalendarContract.Events.DESCRIPTION, AppUtils.buildGameInfo(null, this.detailedJogo)).putExtra(CalendarContract.Events.EVENT_LOCATION, this.detailedJogo.mGinasioNome).putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateActivityTitle();
    }

    @Override
    protected void onDataLoaded(JSONObject json) {
        this.hideLoading();
        // Null or empty JSON goes straight to the empty view and leaves the menu as it was.
        if (json != null && json.length() > 0) {
            JogoEspecifico jogo = JogoEspecifico.fromJson(json);
            if (jogo != null) {
                // Only the first parsed result is kept. For example, if a first load with 2 infos
                // is stored, a later load with 3 infos does not replace it, while a later load
                // with 0 infos sets it to null.
                if (this.jogoEspecifico == null) {
                    this.jogoEspecifico = jogo;
                }

                if (jogo.mInfos == null || jogo.mInfos.size() == 0) {
                    this.jogoEspecifico = null;
                }
            }

            if (this.jogoEspecifico != null) {
                this.showContent(this.jogoEspecifico);
            } else {
                this.showEmpty();
            }

            Activity activity = this.getActivity();
            if (activity != null) {
                // Rebuilding the menu lets onCreateOptionsMenu check the calendar action again now
                // that the adapter exists.
                activity.invalidateOptionsMenu();
            }

        } else {
            this.showEmpty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // evtId must be read here, before onCreateView, because setupSpecialImage and later
        // updateActivityTitle look up the modality with it.
        this.evtId = this.getArguments().getString("evt_id");
        this.setHasOptionsMenu(true);
    }
}
