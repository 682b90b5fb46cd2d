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
    private JogoEspecifico jogoEspecifico = null;
    private DetailedJogo detailedJogo = null;


    public JogoEspecificoFragment() {
    }

    public static JogoEspecificoFragment newInstance(String evtId) {
        Log.d(logTag, "Creating fragment...");
        Bundle bdl = new Bundle();
        bdl.putString("evt_id", evtId);
        String urlJogoEspecifico = "https://results.example/index.php?r=site/resultados&evtModID={ID}&json_=true".replace("{ID}", evtId);
        Log.d(logTag, "URL " + urlJogoEspecifico);
        bdl.putString("URL_KEY", urlJogoEspecifico);
        JogoEspecificoFragment fragment = new JogoEspecificoFragment();
        fragment.startLoader(bdl, ScreenId.JOGO_ESPECIFICO.ordinal());
        return fragment;
    }

    private void hideLoading() {
        View loading = this.getView().findViewById(R.id.jogo_especifico_especial_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

    }

    private void updateActivityTitle() {
        FragmentActivity a = this.getActivity();
        if (a instanceof JogoEspecificoActivity) {
            String titlev = KnApplication.getStringById(R.string.app_name);

            try {
                Modalidade m = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL).getModalidadeByDbId(evtId);
                if (m != null) {
                    titlev = m.mNome;
                    if (m.mSexo != null) {
                        titlev = titlev + " " + m.mSexo.mNomeExibicao;
                    }
                } else {
                    titlev = "";
                }
            } catch (Exception e) {
            }

            ((JogoEspecificoActivity) a).updateTitle(titlev);
        }
    }

    private void setupSpecialImage(View v) {
        if (v != null) {
            View imgLayout = v.findViewById(R.id.jogo_especifico_especial_img_layout);
            if (imgLayout != null) {
                imgLayout.setBackgroundColor(ColorUtils.parseColorOrDefault(AppSettings.getSelectedColor(this.getActivity())));
            }

            imgLayout.setVisibility(View.GONE);
            ImageView img = (ImageView) v.findViewById(R.id.jogo_especifico_especial_img);
            if (img != null) {
                Modalidade m = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.FULL).getModalidadeByDbId(evtId);
                if (m != null) {
                    if ("20".equals(m.mModalidadeId)) {
                        img.setBackgroundResource(R.drawable.icone_natacao);
                        return;
                    }

                    if ("38".equals(m.mModalidadeId)) {
                        img.setBackgroundResource(R.drawable.icone_atletismo);
                        return;
                    }
                }

                img.setBackgroundResource(R.drawable.sportsicon);
            }
        }

    }

    private void showContent(JogoEspecifico jE) {
        this.adapter = new JogoEspecificoPagerAdapter(this.getChildFragmentManager(), jE.mInfos, this.jogoEspecifico);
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
        JogoInfoFragment f;
        if (this.adapter != null && this.adapter.getCount() > 0) {
            Fragment f2 = this.adapter.getItem(this.pager.getCurrentItem());
            if (f2 instanceof JogoInfoFragment) {
                f = (JogoInfoFragment) f2;
                viewingInfoItem = f.isNotStarted();
                this.detailedJogo = f.getJogo();
                isFutureDate = AppUtils.isFutureDate(this.detailedJogo.getDate());
            }
        }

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
        this.pager.setOffscreenPageLimit(2);
        int textColorTab = AppSettings.getSelectedTextColor(this.getActivity());
        String _tabColor = AppSettings.getSelectedColor(this.getActivity());
        int tabColor = ColorUtils.parseColorOrDefault(_tabColor);
        this.tabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);
        this.tabLayout.setBackgroundColor(tabColor);
        this.tabLayout.setSelectedTabIndicatorColor(textColorTab);
        this.tabLayout.setTabTextColors(ContextCompat.getColor(this.getContext(), R.color.whiteDisabled), textColorTab);
        this.setupSpecialImage(v);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_calendar && this.detailedJogo != null) {
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTime(this.detailedJogo.getDate());
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(this.detailedJogo.getDate());
            endTime.add(Calendar.HOUR, 1);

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
        if (json != null && json.length() > 0) {
            JogoEspecifico jE = JogoEspecifico.fromJson(json);
            if (jE != null) {
                if (this.jogoEspecifico == null) {
                    this.jogoEspecifico = jE;
                }

                if (jE.mInfos == null || jE.mInfos.size() == 0) {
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
                activity.invalidateOptionsMenu();
            }

        } else {
            this.showEmpty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.evtId = this.getArguments().getString("evt_id");
        this.setHasOptionsMenu(true);
    }
}
