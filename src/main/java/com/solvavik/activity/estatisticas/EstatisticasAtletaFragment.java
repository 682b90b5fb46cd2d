/*
 * Lets the user look up an athlete by name and shows that athlete's statistics. Typing in the
 * SearchView starts a PlayerSearchTask, whose results come back through onPlayersFound. That
 * method fills both the suggestions list and a MatrixCursor, so a suggestion's position picks the
 * matching JogadorBusca. Choosing an athlete, or receiving one through setPendingAthlete before
 * the view exists, runs selectAthlete: it fills the header and photo, turns on the loading state
 * and starts a PlayerStatsTask. onPlayerStatsLoaded then attaches a ModalidadeStatsPagerAdapter to
 * the pager and tabs, or shows an error text.
 */
package com.solvavik.activity.estatisticas;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.EstatisticaAtleta;
import com.solvavik.models.JogadorBusca;
import com.solvavik.models.Universidade;

import app.helpers.ModalidadeHelper;
import app.helpers.UniversidadeHelper;
import app.callbacks.PlayerListener;
import app.loader.PlayerSearchTask;
import app.loader.PlayerStatsTask;
import app.settings.AppSettings;
import app.util.ColorUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Both background tasks get this fragment as their listener and report back through the
 * PlayerListener methods below.
 */
public class EstatisticasAtletaFragment extends Fragment implements PlayerListener {

    /**
     * EstatisticasHeaderFragment registers this fragment under this tag in its child fragment
     * manager and looks it up by the same tag.
     */
    public static final String TAG = EstatisticasAtletaFragment.class.getSimpleName();

    private SearchView searchView = null;
    private ModalidadeStatsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CursorAdapter searchAdapter;
    private TabLayout tabLayout;
    /**
     * Holds an athlete handed in before the view existed. onActivityCreated reads it, and clears
     * it only when it carries a player id.
     */
    private JogadorBusca pendingAthlete;

    /**
     * Holds the latest search results. Their order matches the cursor rows built in
     * onPlayersFound, so a suggestion position indexes this list directly.
     */
    private List<JogadorBusca> suggestions = new ArrayList<JogadorBusca>();

    /**
     * Takes no arguments; a preselected athlete is supplied afterwards through setPendingAthlete.
     */
    public static EstatisticasAtletaFragment newInstance(){

        Log.d(TAG, "Creating instance..");
        EstatisticasAtletaFragment fragment = new EstatisticasAtletaFragment();
        return fragment;
    }

    /**
     * Loads the athlete's photo by putting the player id into the {ID} placeholder of the photo
     * URL, with the person icon as both placeholder and error image. Nothing is loaded when the
     * image view is missing or no university matches the athlete's event-university id.
     */
    private void loadPhoto(JogadorBusca atleta) {

        if (atleta != null) {

            final ImageView imgPerson = (ImageView) getView().findViewById(R.id.estatisticas_atleta_jogador_image);
            final View backImage = getView().findViewById(R.id.estatisticas_atleta_jogador_back);
            int dres = R.drawable.icon_pessoa;

            Universidade uni = UniversidadeHelper.getInstance().findByEventoId(atleta.getEvtUniID());

            if (imgPerson == null || uni == null) { return; }

            final String url = "https://stats.example/index.php?r=jogador/exibirFoto&id={ID}".replace("{ID}", atleta.getJogadorID());

            // The backing view behind the photo becomes visible only after a successful load and
            // is hidden again on failure.
            ImageLoader.loadImageWithCallback(url, imgPerson, dres, dres, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded() {
                    backImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onImageFailed() {
                    backImage.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Stores the name, athlete id and university id on the host activity, where
     * EstatisticasModalidadeFragment reads them back for its follow button. Under any other host
     * it does nothing.
     */
    private void updateActivityHeader(String name, String atletaId, String uniId) {

        if (getActivity() instanceof EstatisticasActivity) {

            EstatisticasActivity activity = (EstatisticasActivity) getActivity();
            activity.setInfo(name, atletaId, uniId);
        }
    }

    /**
     * Switches between the spinner and the two result sections. true shows only the spinner; false
     * hides it and shows both sections. Nothing happens when the fragment has no view.
     */
    private void setLoading(boolean loading) {

        View rootView = getView();

        if (rootView != null) {

            rootView.findViewById(R.id.estatistica_atleta_loading).setVisibility(loading? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.estatisticas_atleta_second).setVisibility(!loading? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.estatisticas_atleta_third).setVisibility(loading? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Starts a background search whose result arrives in onPlayersFound. It is synchronized on the
     * fragment, as selectAthlete is.
     */
    private synchronized void searchAthletes(String s){

        new PlayerSearchTask(this).execute(s);
    }

    /**
     * Shows the chosen athlete and requests their stats. The header, photo and loading state are
     * set first, then the name, university and keyboard. The stats task is started last, and its
     * result in onPlayerStatsLoaded turns the loading state off again.
     */
    private synchronized void selectAthlete(JogadorBusca sub) {

        //select item passed.
        updateActivityHeader(sub.getNome(), sub.getJogadorID(), sub.getEvtUniID());
        loadPhoto(sub);
        setLoading(true);

        View rootView = getView();
        if (rootView != null && sub != null) {

            // Hides the description text; onPlayerStatsLoaded reuses this view for its error
            // message.
            rootView.findViewById(R.id.estatistica_atleta_search_descr).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.estatisticas_atleta_nome)).setText(sub.getNome());

            // Uses findByEventoIdLogged here, while loadPhoto uses findByEventoId. With no match
            // the label is set to an empty string, so the previous athlete's university does not
            // remain.
            Universidade uni = UniversidadeHelper.getInstance().findByEventoIdLogged(sub.getEvtUniID());
            if(uni != null){
                ((TextView) rootView.findViewById(R.id.estatisticas_atleta_uni)).setText(uni.mNome);
            }
            else{
                ((TextView) rootView.findViewById(R.id.estatisticas_atleta_uni)).setText("");
            }

            // Close keyboard...
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Hides the soft keyboard left open by typing in the SearchView.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }

        //load stats...
        new PlayerStatsTask(this).execute(sub);
    }

    /**
     * Shows each suggestion row as a single platform list item and depends on the column layout
     * built in onPlayersFound.
     */
    private class SuggestionsAdapter extends CursorAdapter {

        SuggestionsAdapter(Context context, Cursor cur) {

            super(context, cur, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final TextView tv = (AppCompatTextView) view;

            if (tv != null) {

                // Column 2 is "nome" in the cursor from onPlayersFound, shown upper-cased.
                tv.setText(cursor.getString(2).toUpperCase());
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(
                    android.R.layout.simple_list_item_1, parent, false);
            return view;
        }

    }// end adapter class...

    /**
     * Shows an interstitial each time the view is created while the activity is alive, then builds
     * the themed header. Both result sections start hidden until stats arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()) {
            ((KnApplication) activity.getApplication()).showInterstitial(getActivity(), "EstatisticasAtleta");
        }

        View rootView = inflater.inflate(R.layout.estatistica_atleta_fragment, container, false);
        String color = AppSettings.getSelectedColor(getActivity().getApplicationContext());

        // Falls back to a fixed dark colour when no colour was saved.
        if (TextUtils.isEmpty(color)) {

            color = "#2F3D4D";
        }

        rootView.findViewById(R.id.estatisticas_atleta_first).setBackgroundColor(ColorUtils.parseColorOrDefault(color));
        rootView.findViewById(R.id.estatisticas_atleta_second).setVisibility(View.GONE);
        rootView.findViewById(R.id.estatisticas_atleta_third).setVisibility(View.GONE);

        searchView = (SearchView) rootView.findViewById(R.id.estatistica_atleta_search);

        viewPager = (ViewPager) rootView.findViewById(R.id.estatisticas_view_pager);
        // Keeps two pages on each side of the current one alive, so switching to a nearby tab does
        // not recreate its fragment.
        viewPager.setOffscreenPageLimit(2);

        //create tabs...
        final int textColor = AppSettings.getSelectedTextColor(getActivity());
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setBackgroundColor(ColorUtils.parseColorOrDefault(color));
        tabLayout.setSelectedTabIndicatorColor(textColor);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(),R.color.whiteDisabled),textColor);
        //hide tabs if there are no options...
        ModalidadeHelper modLoader       = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO);

        // Tabs appear only when the CALENDARIO-mode ModalidadeHelper reports options; otherwise
        // the pager is shown without them.
        tabLayout.setVisibility(modLoader.hasOptions(false) ? View.VISIBLE : View.GONE);

        return rootView;
    }

    //called by header fragment...
    public void setPendingAthlete(JogadorBusca pendingAthlete) {

        // Only onActivityCreated reads this value, so it takes effect the next time that method
        // runs.
        this.pendingAthlete = pendingAthlete;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (searchView != null) {

            searchView.setIconifiedByDefault(false); // Do not iconify the
            // widget; expand it by
            // default
            searchView.setQueryHint(getString(R.string.search_hint));
            // Selecting and clicking a suggestion both open that athlete. Returning true tells the
            // SearchView the event was handled, so it skips its default handling.
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int position) {

                    // Guards the case where no results have arrived yet and the list is empty.
                    if (suggestions.size() > 0) {

                        JogadorBusca sub = suggestions.get(position);
                        selectAthlete(sub);
                    }

                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {

                    if (suggestions.size() > 0) {

                        JogadorBusca sub = suggestions.get(position);
                        selectAthlete(sub);
                    }

                    return true;
                }
            });

            // Starts with no cursor; onPlayersFound supplies a new one with each result set.
            searchAdapter = new SuggestionsAdapter(getContext(), null);
            searchView.setSuggestionsAdapter(searchAdapter);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // An empty submission starts no search. Returning false keeps the SearchView's
                    // default submit handling.
                    if (!TextUtils.isEmpty(query)) {

                        searchAthletes(query);
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {

                    // Searches only from the fourth character on: "abc" sends null to the task,
                    // while "abcd" sends the query. Shorter text still calls the task, with null
                    // instead of the text.
                    if (query != null && query.length() > 3) {

                        searchAthletes(query);

                    } else {

                        searchAthletes(null);
                    }

                    return false;
                }
            });
        }

        //if an athlete was passed in before the view was ready...
        if (pendingAthlete != null) {

            // An athlete with a non-empty player id is opened directly and then cleared. One with
            // only a name starts a search for that name and stays pending, so recreating the view
            // runs the same search again.
            if(pendingAthlete.getJogadorID() != null && !pendingAthlete.getJogadorID().isEmpty()){

                //if come with an Jogador Id... LoadStats
                selectAthlete(pendingAthlete);
                pendingAthlete = null;
            }
            else{
               //if not, Load busca with name;
               searchAthletes(pendingAthlete.getNome());
            }
        }
    }

    /**
     * Rebuilds the suggestion cursor from a search result. A null result or a missing SearchView
     * leaves the old suggestions in place.
     */
    @Override
    public void onPlayersFound(List<JogadorBusca> suggestions) {

        if (suggestions == null || searchView == null) {

            return;
        }

        // cursor columns: id, university event id, name
        this.suggestions = suggestions;
        // CursorAdapter requires the "_id" column. It holds the player id, so each JogadorID has
        // to parse as an int.
        String[] columns = new String[] { "_id", "jogador", "nome" };
        MatrixCursor cursor = new MatrixCursor(columns);

        for (JogadorBusca sub : suggestions) {

            Object[] row = new Object[] { Integer.valueOf(sub.getJogadorID()), sub.getEvtUniID(), sub.getNome() };

            cursor.addRow(row);
        }

        // changeCursor also closes the previous cursor.
        searchAdapter.changeCursor(cursor);
    }

    /**
     * Receives the PlayerStatsTask result. It ends the loading state first, then shows either the
     * stats or an error.
     */
    @Override
    public void onPlayerStatsLoaded(EstatisticaAtleta stats) {

        setLoading(false);

        if (stats != null) {

            pagerAdapter = new ModalidadeStatsPagerAdapter(getChildFragmentManager(),stats, false);
            if (viewPager != null) {

                viewPager.setAdapter(null);
                viewPager.setAdapter(pagerAdapter);

                if (tabLayout != null) {

                    // Rebuilds the tabs from the pages of the new adapter.
                    tabLayout.setupWithViewPager(viewPager);
                }
            }

            View rootView = getView();
            if (rootView == null) {

                return;
            }

            // Shows the summary section and fills in total matches and wins.
            rootView.findViewById(R.id.estatisticas_atleta_second).setVisibility(View.VISIBLE);

            TextView txtPartidas = (TextView) rootView.findViewById(R.id.estatisticas_atleta_partidas_pts);
            if (txtPartidas != null) {

                txtPartidas.setText(stats.getTotalPartidas() + "");
            }

            TextView txtVitorias = (TextView) rootView.findViewById(R.id.estatisticas_atleta_vitoria_pts);
            if (txtVitorias != null) {

                txtVitorias.setText(stats.getTotalVitorias() + "");
            }

            rootView.findViewById(R.id.estatisticas_atleta_third).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.estatistica_atleta_search_descr).setVisibility(View.GONE);

        } else {

            View rootView = getView();
            if(rootView == null){ return; }

            // A null result puts the error text into the description view and hides both result
            // sections.
            TextView v_descr = (TextView) rootView.findViewById(R.id.estatistica_atleta_search_descr);
            v_descr.setText(getString(R.string.estatistica_atleta_erro));
            v_descr.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.estatisticas_atleta_second).setVisibility(View.GONE);
            rootView.findViewById(R.id.estatisticas_atleta_third).setVisibility(View.GONE);
        }
    }
}
