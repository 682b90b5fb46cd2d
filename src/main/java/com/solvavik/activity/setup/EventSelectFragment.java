/*
 * Lists the events in a swiping pager and, when one is picked, loads that event's data and then
 * leaves for the home screen or back to setup. If the local database already holds the event, a
 * plain worker thread reloads each helper's data from it; otherwise StartupManager does a full
 * download and reports back through onLoadFinished. Both paths stamp startTime and show
 * progressDialog first, and onLoadFinished keeps that dialog up for at least two seconds. The
 * worker thread hands the fragment the university it found through selectedUniversidade, and
 * pendingEventId holds the event id to restore if a download fails.
 */
package com.solvavik.activity.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.helpers.DivisaoHelper;
import app.helpers.JogoHelper;
import app.helpers.AlojamentoHelper;
import app.helpers.EventoHelper;
import app.helpers.FestaHelper;
import app.helpers.GinasioHelper;
import app.helpers.MarcacaoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.ParceiroHelper;
import app.helpers.SexoHelper;
import app.helpers.UniversidadeHelper;
import app.callbacks.DataLoadListener;
import app.callbacks.LoadListener;
import app.settings.AppSettings;
import app.util.AppInfo;

import com.solvavik.activity.home.HomeActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.StartupManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Evento;
import com.solvavik.models.Universidade;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

public class EventSelectFragment extends Fragment implements LoadListener, DataLoadListener<Evento> {

    private ProgressDialog progressDialog;
    /**
     * Set when the progress dialog appears; onLoadFinished measures the two-second minimum from
     * it.
     */
    private long startTime;
    /**
     * The event id in effect before a fresh download began; written back to the settings when that
     * download fails.
     */
    private String pendingEventId = "";
    /**
     * Written by DataLoadRunnable on its worker thread and read in onLoadFinished: non-null leads
     * to the home screen, null to setup.
     */
    private Universidade selectedUniversidade = null;
    private ImageView backgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_select, container, false);

        backgroundImage = (ImageView) rootView.findViewById(R.id.setup_select_img);

        setupViewPager(rootView);

        return rootView;
    }

    /**
     * Builds the pager over EventoHelper's event list, with this fragment passed as the adapter's
     * listener, and links the circle indicator to it.
     */
    private void setupViewPager(View rootView) {
        if(rootView == null) {
            return;
        }

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.setup_select_view_pager);

        UniversidadePagerAdapter eventsPagerAdapter = new UniversidadePagerAdapter(getChildFragmentManager(),
                                                                EventoHelper.getInstance().getEventos(),
                                                                this,
                                                                1.0f,
                                                                0.75f,
                                                                UniversidadePagerAdapter.UniversidadeType.EVENTS,
                                                                true
        );
        eventsPagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(eventsPagerAdapter);

        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(eventsPagerAdapter);

        // Opens on the last event in the list.
        viewPager.setCurrentItem(eventsPagerAdapter.getCount() - 1);

        // A pager reports no selection when its current item does not change, so with a single
        // event, already on item 0, the selection is fired by hand to set that event's background.
        if(eventsPagerAdapter.getCount() == 1) {
            eventsPagerAdapter.onPageSelected(0);
        }

        // Keeps every event page alive, so none is rebuilt while swiping.
        viewPager.setOffscreenPageLimit(EventoHelper.getInstance().getEventos().size());

        int pageMargin = (int) getResources().getDimension(R.dimen.setup_space_between_event);
        // The negative margin makes neighbouring pages overlap by that dimension, so the edges of
        // adjacent events show beside the current one.
        viewPager.setPageMargin(-pageMargin);
    }

    /**
     * A null event does nothing. Rows found in the database for the event mean it was loaded
     * before, so only a local reload runs, using the university id stored on the first row;
     * otherwise the whole event is downloaded.
     */
    private void loadEvent(Evento evento) {

        if(evento != null) {
            List<Evento> eventos = Evento.getAllFromDatabase(evento.getEvtId());

            if (eventos != null && eventos.size() > 0) {
                AppSettings.setEventId(KnApplication.getInstance(), evento.getEvtId());
                String uniId = eventos.get(0).getSelectedUniId();
                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.carregando_dados_title),
                        getString(R.string.carregando_dados_desc), true);
                startTime = System.currentTimeMillis();
                new Thread(new DataLoadRunnable(KnApplication.getInstance().getApplicationContext(), evento.getEvtId(), uniId)).start();
            }else{
                // Captured before the new id is stored below, so a failed download can put the
                // previous event back.
                pendingEventId = AppInfo.getEventId();
                AppSettings.setDataDownloaded(KnApplication.getInstance().getApplicationContext(), false);
                AppSettings.setEventId(KnApplication.getInstance(), evento.getEvtId());

                // This fragment is the listener, so the download's outcome arrives in
                // onLoadFinished.
                StartupManager startupManager = new StartupManager(this);
                startupManager.startLoading();

                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.carregando_dados_title),
                        getString(R.string.carregando_dados_desc), true);
                startTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * Runs off the main thread: refreshes games and loads each helper's data for one event,
     * resolves the stored university, then reports success to the fragment. Only when both context
     * and event id are present does it load and report.
     */
    class DataLoadRunnable implements Runnable{

        private String eventId = null;
        private String universidadeId = null;
        private Context context = null;

        DataLoadRunnable(Context context, String eventId, String uniId){
            this.context = context;
            this.eventId = eventId;
            this.universidadeId = uniId;
        }

        @Override
        public void run() {
            if(context!=null && !TextUtils.isEmpty(eventId)) {

                JogoHelper.getInstance().refreshJogos();

                GinasioHelper.getInstance().loadGinasios(eventId);
                AlojamentoHelper.getInstance().loadAlojamentos(eventId);
                FestaHelper.getInstance().loadFestas(eventId);
                ParceiroHelper.getInstance().loadParceiros(eventId);
                ModalidadeHelper.getInstance().loadModalidades(eventId);
                SexoHelper.getInstance().loadSexos(eventId);
                DivisaoHelper.getInstance().loadDivisoes(eventId);
                UniversidadeHelper.getInstance().loadUniversidades(eventId);

                if(!TextUtils.isEmpty(universidadeId)){
                    // Left unchanged when no university id was stored, so the fragment then goes
                    // to setup.
                    selectedUniversidade = UniversidadeHelper.getInstance().findById(universidadeId);
                }

                MarcacaoHelper.getInstance().loadTipos();

                // Called from this worker thread; onLoadFinished moves the result handling to the
                // main thread itself.
                onLoadFinished(true);
            }
        }
    }

    @Override
    public void onItemSelected(Evento evento) {
        loadEvent(evento);
    }

    /**
     * Receives results from both load paths. The background step tops up the elapsed time to two
     * seconds, and the main-thread step closes the dialog and routes: on success to home or setup,
     * on failure back to the previous event id with a toast.
     */
    @Override
    public void onLoadFinished(final boolean success) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Keep the loading dialog visible for at least two seconds
                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;
                // Example: finishing 500 ms after startTime sleeps 1500 ms; after 2500 ms there is
                // no sleep. An interrupted sleep simply ends the wait early.
                if (duration < TimeUnit.SECONDS.toMillis(2)) {
                    try {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(2) - duration);
                    } catch (InterruptedException e) {
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void nothing) {
                super.onPostExecute(nothing);
                if (getActivity() == null) {
                    // left or recreated during the delay: no screen to close or to show the failure on
                    if (!success) {
                        // Even with no screen left, a failed download must not leave the settings
                        // pointing at the event that failed.
                        AppSettings.setEventId(KnApplication.getInstance(), pendingEventId);
                    }
                    return;
                }

                progressDialog.dismiss();
                if (success) {

                    // A known university goes straight to home; without one, SetupActivity is
                    // launched again and this activity finished.
                    if(selectedUniversidade != null) {
                        goToHome();
                    }else {
                        SetupActivity.launch(getActivity(), null);
                        getActivity().finish();
                    }
                } else {

                    // Restores the event id that was active before the download and shows the
                    // failure as a long toast in the middle of the screen.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.setEventId(KnApplication.getInstance(), pendingEventId);
                            Toast t = Toast.makeText(getActivity(), R.string.carregando_dados_failure, Toast.LENGTH_LONG);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    });

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                progressDialog.dismiss();
                if (success) {

                    if(selectedUniversidade != null) {
                        goToHome();
                    }else {
                        SetupActivity.launch(getActivity(), null);
                        getActivity().finish();
                    }
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.setEventId(KnApplication.getInstance(), pendingEventId);
                            Toast t = Toast.makeText(getActivity(), R.string.carregando_dados_failure, Toast.LENGTH_LONG);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    });

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The hosting activity must be a KnActivity, because the university is saved through it before
     * home opens and this activity closes.
     */
    private void goToHome(){
        ((KnActivity)getActivity()).saveUniversity(selectedUniversidade);
        HomeActivity.start(getActivity(), null);
        getActivity().finish();
    }

    /**
     * Swaps the background image to the selected event's; a negative position, a null list or a
     * position past the end, such as 3 with three events, is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        List<Evento> eventos = EventoHelper.getInstance().getEventos();
        if(position < 0 || eventos == null || position >= eventos.size()){
            return;
        }

        Evento evento = eventos.get(position);
        if(evento != null && backgroundImage != null) {
            backgroundImage.setBackgroundResource(evento.getBackground());
        }

    }
}
