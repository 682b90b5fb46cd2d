/*
 * Drives the event home screen: a loader fetches a JSON document for the chosen event, the user's
 * university and the followed athlete, onDataLoaded parses it into a Home, and showHome fills each
 * card from that object. Three sibling sections (empty, loading and main) are toggled so that one
 * of them shows at a time, and onResume resets to loading and fetches again. When the home carries
 * no totals card, a Timer redraws a countdown once a second. That timer is the one piece of state
 * kept across calls: it is cancelled before a new one starts and when the fragment is destroyed.
 * Card taps open the matching activities, and social buttons pass their links to external apps.
 */
package com.solvavik.activity.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.helpers.DivisaoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.SexoHelper;
import app.helpers.UniversidadeHelper;
import app.loaders.JsonObjectFragment;
import app.settings.AppSettings;
import app.ui.decoration.ListDivider;
import app.util.AppInfo;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.activity.CustomLayoutManager;
import com.solvavik.activity.calendario.CalendarioActivity;
import com.solvavik.activity.estatisticas.EstatisticasActivity;
import com.solvavik.activity.estatisticas.ModalidadeStatsPagerAdapter;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogoespecifico.JogoEspecificoActivity;
import com.solvavik.activity.jogos.JogosActivity;
import com.solvavik.activity.local.LocalActivity;
import com.solvavik.activity.local.LocalRowAdapter;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.activity.pontuacao.PontuacaoActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.general.ScreenId;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Alojamento;
import com.solvavik.models.DisplayJogo;
import com.solvavik.models.EstatisticaAtleta;
import com.solvavik.models.Festa;
import com.solvavik.models.Home;
import com.solvavik.models.HomeTotal;
import com.solvavik.models.Local;
import com.solvavik.models.Modalidade;
import com.solvavik.models.PontuacaoHome;
import com.solvavik.models.Universidade;
import com.solvavik.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Extends the JSON loader fragment, which hands the parsed response to onDataLoaded. Each show
 * method reads its views from getView() and returns without effect when the fragment has no view.
 */
public class HomeFragment extends JsonObjectFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Countdown timer. It stays null until a countdown with time left starts, and each start
     * creates a fresh Timer because a cancelled Timer cannot schedule again.
     */
    private Timer timer;

    /**
     * Builds the fragment with the home URL for the selected event, the user's university
     * and the followed athlete ("-1" when none).
     */
    public static HomeFragment newInstance() {
        String atletaId = AppSettings.readString(KnApplication.getInstance().getApplicationContext(), "atleta_acompanhar");
        // TextUtils.isEmpty is true for both null and "", so either case becomes "-1" and the
        // jogadorID slot is never left blank when nobody is followed.
        String jogadorId = TextUtils.isEmpty(atletaId) ? "-1" : atletaId;
        Bundle bundle = new Bundle();
        // The three placeholders are replaced in turn. "{ID}" does not match inside "{ID2}"
        // because the character after "ID" differs, so replacing the university first leaves the
        // athlete slot intact.
        bundle.putString("URL_KEY",
                "https://app-server.example/index.php?r=evento/home&json={\"ID\":selected_evento_id,\"universidadeID\":{ID},\"jogadorID\":{ID2}}"
                        .replace("selected_evento_id", AppInfo.getEventId())
                        .replace("{ID}", AppSettings.getUniversidadeId(KnApplication.getInstance().getApplicationContext()))
                        .replace("{ID2}", jogadorId));
        HomeFragment fragment = new HomeFragment();
        // The bundle holding the finished URL is passed to startLoader together with the HOME
        // ordinal, so the request is set up when the fragment is created.
        fragment.startLoader(bundle, ScreenId.HOME.ordinal());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        TextView header = view.findViewById(R.id.home_empty);
        if (header != null) {
            // The empty-state text is a format string filled with the app name, so the message
            // names the app without hard-coding it.
            header.setText(getString(R.string.home_empty, getString(R.string.app_name)));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns to the loading state before fetching again, so the main section
        // stays hidden until onDataLoaded chooses between main and empty.
        setSectionVisible(R.id.home_empty, false);
        setSectionVisible(R.id.home_loading, true);
        setSectionVisible(R.id.home_main, false);
        restartLoader();
    }

    @Override
    public void onDestroy() {
        // The timer can be null here, for example when the totals card was shown instead or when
        // the countdown had already reached zero.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onDataLoaded(final JSONObject json) {
        Home home = null;
        // A null response is handled like a home with no data and ends in the empty state below.
        if (json != null) {
            home = Home.fromJSON(json);
        }

        // hasData chooses between the main layout and the empty message. The loading section is
        // hidden in both branches.
        if (home != null && home.hasData()) {
            setSectionVisible(R.id.home_empty, false);
            setSectionVisible(R.id.home_loading, false);
            setSectionVisible(R.id.home_main, true);
            showHome(home);
        } else {
            setSectionVisible(R.id.home_empty, true);
            setSectionVisible(R.id.home_loading, false);
            setSectionVisible(R.id.home_main, false);
        }
    }

    /**
     * Looks the id up in the hosting activity's view tree rather than in this fragment's own view.
     * It does nothing when the fragment is detached or the id is absent, so early calls are
     * harmless.
     */
    private void setSectionVisible(final int resId, final boolean visible) {
        if(getActivity() != null) {
            final View view = getActivity().findViewById(resId);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showHome(final Home home) {
        showSocial(home);
        showTitle(home);
        showNoticia(home);
        showHomeInfo(home);
        // Totals and countdown share the home_info_other_info container, so only one of them is
        // filled for a given home.
        if (home.ismHasCardTotais()) {
            showTotais(home);
        } else {
            // Drawing once before scheduling fills the fields at once. The scheduled task then
            // runs on the Timer's own thread.
            updateCountdown(home);
            startCountdown(home);
        }
        showGames(home.getLiveGames(), R.id.home_live, R.id.home_live_games_layout, home);
        showGames(home.getNextGames(), R.id.home_next_game, R.id.home_next_games_layout, home);
        showFesta(home.getFesta());
        showPontuacao(home.getPontuacao());
        showAlojamento(home.getAlojamento());
        showEstatistica(home.getEstatisticaAtleta());
    }

    private void startCountdown(final Home home) {
        // getDiff is read once here and only its sign matters: zero or a negative value cancels
        // any running countdown without starting another.
        final long diff = home.getDiff();
        // Any earlier countdown is stopped first, so two timers never update the same fields.
        if (timer != null) {
            timer.cancel();
        }
        if (diff > 0) {
            timer = new Timer();
            // Fixed-rate scheduling with zero delay and a one-second period
            // (TimeUnit.SECONDS.toMillis(1) is 1000 ms). The task receives this fragment and the
            // same Home.
            timer.scheduleAtFixedRate(new HomeRefreshTask(this, home), 0, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Package-visible rather than private, so code elsewhere in the package can trigger a redraw.
     * It returns early when the fragment has no view, which covers calls made after the view is
     * destroyed.
     */
    final void updateCountdown(final Home home) {
        final View view = getView();
        if (view == null) {
            return;
        }
        long diff = home.getDiff();
        final LinearLayout otherInfo = view.findViewById(R.id.home_info_other_info);
        // At zero or below, the other-info container replaces the day counter, so a finished
        // countdown shows that block instead of digits.
        otherInfo.setVisibility(diff <= 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.home_info_remaining_day_value).setVisibility(diff <= 0 ? View.GONE : View.VISIBLE);
        // Exactly zero still falls through and writes 0 into each field. Only a negative
        // difference leaves the previously written numbers as they were.
        if(diff < 0) return;
        // Split the remaining milliseconds into days, hours, minutes and seconds
        final TextView day = view.findViewById(R.id.home_info_remaining_day);
        if (day != null) {
            // Each unit is divided out and its share subtracted before the next unit. For example,
            // 90,061,000 ms gives 1 day, leaving 3,661,000 ms for 1 hour, then 61,000 ms for 1
            // minute and 1,000 ms for 1 second. A unit whose view is absent is not subtracted, so
            // its amount rolls into the next unit.
            final long daysDiff = diff / TimeUnit.DAYS.toMillis(1);
            diff -= TimeUnit.DAYS.toMillis(1) * daysDiff;
            day.setText("" + daysDiff);
        }

        final TextView hour = view.findViewById(R.id.home_info_remaining_hour);
        if (hour != null) {
            final long hourDiff = diff / TimeUnit.HOURS.toMillis(1);
            diff -= TimeUnit.HOURS.toMillis(1) * hourDiff;
            hour.setText("" + hourDiff);
        }

        final TextView min = view.findViewById(R.id.home_info_remaining_min);
        if (min != null) {
            final long minDiff = diff / TimeUnit.MINUTES.toMillis(1);
            diff -= TimeUnit.MINUTES.toMillis(1) * minDiff;
            min.setText("" + minDiff);
        }

        final TextView sec = view.findViewById(R.id.home_info_remaining_sec);
        if (sec != null) {
            // Integer division drops any remainder under one second, so 1,999 ms reads as 1.
            final long secDiff = diff / TimeUnit.SECONDS.toMillis(1);
            sec.setText("" + secDiff);
        }
    }

    private void showTotais(final Home home) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final LinearLayout otherInfo = view.findViewById(R.id.home_info_other_info);
        view.findViewById(R.id.home_info_remaining_day_value).setVisibility(View.GONE);
        otherInfo.setVisibility(View.VISIBLE);
        // Clearing first stops repeated loads from stacking duplicate total rows in the container.
        otherInfo.removeAllViews();
        // The list is iterated directly, so getmTotais must not return null whenever
        // ismHasCardTotais is true.
        List<HomeTotal> totais = home.getmTotais();
        for (HomeTotal total : totais) {
            // Inflating with a null parent returns the row unattached. addView then places it
            // using the container's default layout parameters.
            final View child = LayoutInflater.from(getContext()).inflate(R.layout.view_home_total, null);
            TextView title = child.findViewById(R.id.home_total_title);
            title.setText(total.getmValor());

            TextView subTitle = child.findViewById(R.id.home_total_subtitle);
            subTitle.setText(total.getmLabel());
            otherInfo.addView(child);
        }
    }


    private void showTitle(final Home home) {
        final View view = getView();
        if (view != null){
            final TextView txtTitle = view.findViewById(R.id.home_info_title);
            if (txtTitle != null){
                txtTitle.setText(home.getNome());
                // Selecting the title lets a marquee-ellipsized TextView scroll without needing
                // focus.
                txtTitle.setSelected(true);
            }
        }
    }


    private void showFesta(final Festa festa) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final View nextEvent = view.findViewById(R.id.home_next_event);
        // A null Festa hides the whole next-event card. The list link, list and divider below are
        // set up only when a Festa exists.
        nextEvent.setVisibility(festa != null ? View.VISIBLE : View.GONE);

        if (festa != null) {
            final View all = nextEvent.findViewById(R.id.home_next_event_all);
            if (all != null) {
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LocalActivity.launchLocal(getActivity(), null);
                    }
                });
            }
            // The adapter takes a list of Local, so the single Festa is wrapped in a one-item
            // list.
            final List<Local> festas = new ArrayList<Local>();
            festas.add(festa);

            final EmptyRecyclerView rvEventos = view.findViewById(R.id.home_event_list);
            rvEventos.setAdapter(new LocalRowAdapter(festas, Local.LocalTypes.FESTAS, getActivity(), -1));
            ListDivider.Builder divider = ListDivider.with(getContext());
            // Colour 0 is fully transparent in ARGB, so the divider leaves a gap of size 20
            // between rows without drawing a line.
            divider.color(0);
            divider.size(20);
            divider.build().attachTo(rvEventos);
            rvEventos.setLayoutManager(new CustomLayoutManager(getActivity()));
        }
    }

    private void showEstatistica(final EstatisticaAtleta atleta) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final View estatistica = view.findViewById(R.id.home_estatistica);
        // With no followed athlete the stats card is hidden, and the pager, tabs and labels below
        // are built only when an athlete is present.
        estatistica.setVisibility(atleta != null ? View.VISIBLE : View.GONE);
        if (atleta != null) {
            ModalidadeStatsPagerAdapter miniAdapter = new ModalidadeStatsPagerAdapter(getChildFragmentManager(), atleta, true);

            final View all = estatistica.findViewById(R.id.home_estatistica_all);
            if (all != null) {
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        EstatisticasActivity.start(getActivity(), null);
                    }
                });
            }

            // The university comes from the stored followed-athlete university setting, not from
            // the user's own university used by the game and scoring cards.
            Universidade uni = UniversidadeHelper.getInstance().findByEventoIdLogged(AppSettings.readString(getContext(), "atleta_acompanhar_uni"));

            int accentColor = ColorUtils.getAccentColor();
            int primaryColor = ColorUtils.getPrimaryColor();

            // Without a matching university, the app's accent and primary colours stay. With one,
            // its text colour becomes the accent and its parsed colour string becomes the primary.
            if (uni != null) {
                accentColor = uni.mCorTexto;
                primaryColor = Color.parseColor(uni.mCor);
            }

            ViewPager viewPager = estatistica.findViewById(R.id.estatisticas_view_pager);
            TabLayout tabLayout = estatistica.findViewById(R.id.sliding_tabs);

            if (viewPager != null && tabLayout != null) {
                viewPager.setAdapter(miniAdapter);
                // setupWithViewPager builds one tab per adapter page, so the adapter is set on the
                // pager first. Nothing is attached unless both views exist.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setBackgroundColor(primaryColor);
                tabLayout.setSelectedTabIndicatorColor(accentColor);
                // Unselected tabs use the whiteDisabled colour and the selected tab uses the
                // accent colour.
                tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.whiteDisabled), accentColor);
            }

            TextView partidas = estatistica.findViewById(R.id.estatisticas_atleta_partidas_pts);
            if (partidas != null) {
                partidas.setText(String.valueOf(atleta.getTotalPartidas()));
            }

            TextView vitorias = estatistica.findViewById(R.id.estatisticas_atleta_vitoria_pts);
            if (vitorias != null) {
                vitorias.setText(String.valueOf(atleta.getTotalVitorias()));
            }

            View pts1lt = estatistica.findViewById(R.id.estatisticas_atleta_first);
            pts1lt.setBackgroundColor(primaryColor);

            View pts2lt = estatistica.findViewById(R.id.estatisticas_atleta_third);
            pts2lt.setVisibility(View.VISIBLE);

            TextView nome = estatistica.findViewById(R.id.estatisticas_atleta_nome);
            // The athlete name is read from settings, not from the statistics object.
            nome.setText(AppSettings.readString(getContext(), "atleta_acompanhar_name"));

            TextView universidade = estatistica.findViewById(R.id.estatisticas_atleta_uni);
            // Falls back to an empty string so a university name from an earlier load is not left
            // showing.
            universidade.setText((uni != null) ? uni.mNome : "");
        }
    }

    private void showAlojamento(final Alojamento alojamento) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final View alojamentoView = view.findViewById(R.id.home_alojamento);
        // Follows the party card's pattern: hidden on null, otherwise a one-item list plus its own
        // list link.
        alojamentoView.setVisibility(alojamento != null ? View.VISIBLE : View.GONE);
        if (alojamento != null) {
            final View all = alojamentoView.findViewById(R.id.home_alojamento_all);
            if (all != null) {
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LocalActivity.launchLocal(getActivity(), null);
                    }
                });
            }
            final List<Local> alojasList = new ArrayList<Local>();
            alojasList.add(alojamento);

            final EmptyRecyclerView rvAlojas = view.findViewById(R.id.home_alojamento_list);
            rvAlojas.setAdapter(new LocalRowAdapter(alojasList, Local.LocalTypes.ALOJAS, getActivity(), -1));
            rvAlojas.setLayoutManager(new CustomLayoutManager(getActivity()));
        }
    }


    private void showGames(final List<DisplayJogo> jogos, final int section, final int parent, final Home home) {
        final View view = getView();
        if (view != null) {
            // One method serves both the live and the upcoming-games sections. section is the card
            // to show or hide and parent is the row container filled below; a null or empty list
            // hides the card.
            view.findViewById(section).setVisibility(jogos != null && jogos.size() > 0 ? View.VISIBLE : View.GONE);
            if (jogos != null && jogos.size() > 0) {

                // These link buttons are found by fixed ids in the whole view, not under section,
                // so both calls attach the same two listeners.
                final View next = view.findViewById(R.id.home_next_game_all);
                if (next != null) {
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            CalendarioActivity.startCalendarioActivity(getActivity(), null);
                        }
                    });
                }

                final View all = view.findViewById(R.id.home_live_all);
                if (all != null) {
                    all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            JogosActivity.launchJogos(getActivity(), null);
                        }
                    });
                }

                int layout = R.layout.home_game_row;
                // Row date and modality text use the accent colour at alpha 172 of 255 (about
                // two-thirds opacity). Team names and scores use it fully opaque.
                int frase_color = androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.getAccentColor(), 172);
                final String uniId = AppSettings.getUniversidadeId(getContext());
                // Every row is tinted with the user's own university colour, which is looked up
                // once per call rather than once per game.
                final Universidade universidade = UniversidadeHelper.getInstance().findById(uniId);
                final LinearLayout layouts = view.findViewById(parent);
                if (layouts != null) {
                    // Old rows are removed so that a reload replaces the list rather than adding
                    // to it.
                    layouts.removeAllViews();
                    for (final DisplayJogo displayJogo : jogos) {
                        final View jogoView = LayoutInflater.from(getContext()).inflate(layout, null);
                        jogoView.findViewById(R.id.home_game_row_layout).setBackgroundColor(Color.parseColor(universidade.mCor));

                        final ImageView image = jogoView.findViewById(R.id.home_game_row_img);
                        if (image != null) {
                            // The icon is requested only when the modality id resolves. Otherwise
                            // the image keeps whatever the row layout defines.
                            final Modalidade modalidade = ModalidadeHelper.getInstance().getModalidadeById(displayJogo.mModalidadeIdFromServer);
                            if (modalidade != null) {
                                ImageLoader.loadImageByUrl(getContext(), "https://app-server.example/index.php?r=imagem/getCacheUrl&id={ID}".replace("{ID}", modalidade.mImagemId), image, R.drawable.jogo_no_icon);
                            }
                        }

                        final TextView time = jogoView.findViewById(R.id.home_game_row_time);
                        if (time != null) {
                            // Dates are shown as day/month, then hour:minute on a 24-hour clock.
                            time.setText(DateUtils.formatDateWithPattern(displayJogo.getDate(), "dd/MM, HH:mm"));
                            time.setTextColor(frase_color);
                        }

                        final TextView mod = jogoView.findViewById(R.id.home_game_row_mod);
                        if (mod != null) {
                            // Builds the label from up to three parts. For example, modality
                            // "Volei", display sex "F" and division name "B" give "Volei F - B".
                            // Sex is added only when more than one exists, and division only when
                            // the event has several.
                            StringBuilder sb = new StringBuilder();
                            if (!TextUtils.isEmpty(displayJogo.mModalidade)) {
                                sb.append(displayJogo.mModalidade);
                            }

                            if (!TextUtils.isEmpty(displayJogo.mSexoNomeExibicao) && SexoHelper.getInstance().hasMultiple()) {
                                sb.append(" ").append(displayJogo.mSexoNomeExibicao);
                            }

                            if (AppInfo.hasMultipleDivisoes()) {
                                // Division text prefers the helper's name for the id, then the
                                // name sent with the game, then the raw id itself.
                                if (!TextUtils.isEmpty(DivisaoHelper.getInstance().getDivisaoNome(displayJogo.mDivisaoId))) {
                                    sb.append(" - ").append(DivisaoHelper.getInstance().getDivisaoNome(displayJogo.mDivisaoId));
                                } else if (!TextUtils.isEmpty(displayJogo.mDivisaoName)) {
                                    sb.append(" - ").append(displayJogo.mDivisaoName);
                                } else if (!TextUtils.isEmpty(displayJogo.mDivisaoId)) {
                                    sb.append(" - ").append(displayJogo.mDivisaoId);
                                }
                            }

                            mod.setText(sb.toString());
                            mod.setTextColor(frase_color);
                        }

                        final TextView uni1 = jogoView.findViewById(R.id.home_game_row_uni_1);
                        if (uni1 != null) {
                            uni1.setText(displayJogo.mJogoAdv1.mNome);
                            uni1.setTextColor(ColorUtils.getAccentColor());
                        }

                        final TextView uni2 = jogoView.findViewById(R.id.home_game_row_uni_2);
                        if (uni2 != null) {
                            uni2.setText(displayJogo.mJogoAdv2.mNome);
                            uni2.setTextColor(ColorUtils.getAccentColor());
                        }

                        final TextView uni1S = jogoView.findViewById(R.id.home_game_row_uni_1_value);
                        final TextView uni2S = jogoView.findViewById(R.id.home_game_row_uni_2_value);
                        if (uni1S != null && uni2S != null) {
                            // The result names a loser and a winner rather than sides, so the
                            // loser id is compared with side one's event university id. On a
                            // match, side one shows the loser's points and side two the winner's;
                            // for example, loser 7 and side one 7 put the loser score on side one.
                            // Any other id gives the reverse.
                            if (displayJogo.mJogoResultado.mUniPerdedorId.equals(displayJogo.mJogoAdv1.mEvtUniId)) {
                                uni1S.setText(displayJogo.mJogoResultado.mUniPerdedorPontos);
                                uni2S.setText(displayJogo.mJogoResultado.mUniVencedorPontos);
                            } else {
                                uni2S.setText(displayJogo.mJogoResultado.mUniPerdedorPontos);
                                uni1S.setText(displayJogo.mJogoResultado.mUniVencedorPontos);
                            }
                            uni1S.setTextColor(ColorUtils.getAccentColor());
                            uni2S.setTextColor(ColorUtils.getAccentColor());
                        }

                        jogoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                if (displayJogo != null) {
                                    // Games with a special UI open the specific-game screen keyed
                                    // by the two modality ids. Other games open the game screen
                                    // with the game id, the whole display object and the tapped
                                    // view.
                                    if (displayJogo.hasSpecialUI()) {
                                        final Bundle arguments = new Bundle();
                                        arguments.putSerializable("jogo_especifico_modalidade_evt_id", displayJogo.mModalidadeEvtId);
                                        arguments.putSerializable("jogo_especifico_modalidade_id", displayJogo.mModalidadeIdFromServer);
                                        JogoEspecificoActivity.start(getActivity(), arguments);
                                    } else {
                                        final Bundle arguments = new Bundle();
                                        arguments.putSerializable("jogo_id", displayJogo.mJogoId);
                                        arguments.putSerializable("jogo_display", displayJogo);
                                        JogoActivity.start(getActivity(), arguments, view);
                                    }
                                }
                            }
                        });

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The first row gets no top margin and later rows get 20. indexOf returns
                        // the first equal element, so a repeated equal game would also get zero.
                        lp.topMargin = jogos.indexOf(displayJogo) == 0 ? 0 : 20;
                        layouts.addView(jogoView, lp);
                    }
                }
            }
        }
    }


    private void showPontuacao(final PontuacaoHome pt_home) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final View pontuation = view.findViewById(R.id.home_pontuation);
        pontuation.setVisibility(View.GONE);
        // Both the whole card and its list link below open the scoring screen.
        pontuation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PontuacaoActivity.start(getActivity(), null);
            }
        });
        if (pt_home != null) {
            final View all = pontuation.findViewById(R.id.home_pontuation_all);
            if (all != null) {
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PontuacaoActivity.start(getActivity(), null);
                    }
                });
            }
            // Colour, logo and name come from the user's own university, while rank, total and
            // percentage come from the home payload.
            final String uniId = AppSettings.getUniversidadeId(getContext());
            final Universidade universidade = UniversidadeHelper.getInstance().findById(uniId);

            pontuation.findViewById(R.id.home_pt_row_layout).setBackgroundColor(Color.parseColor(universidade.mCor));

            final ImageView image = pontuation.findViewById(R.id.home_pt_row_img);
            if (image != null) {
                ImageLoader.loadImageByUrl(getContext(), universidade.mLogoUrl, image, R.drawable.jogo_no_icon);
            }

            final TextView ranking = pontuation.findViewById(R.id.home_pt_row_ranking);
            if (ranking != null) {
                // The rank is followed by the degree_symbol string resource, so a rank of 3 shows
                // as 3 plus that symbol.
                ranking.setText(pt_home.getClassificacao() + getString(R.string.degree_symbol));
                ranking.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.getAccentColor(), 172));
            }

            final TextView name = pontuation.findViewById(R.id.home_pt_row_name);
            if (name != null) {
                name.setText(universidade.mNome);
                name.setTextColor(ColorUtils.getAccentColor());
            }

            final TextView pts = pontuation.findViewById(R.id.home_pt_row_pts);
            if (pts != null) {
                pts.setText(pt_home.getTotal());
                pts.setTextColor(ColorUtils.getAccentColor());
            }

            final TextView pct = pontuation.findViewById(R.id.home_pt_row_pct);
            if (pct != null) {
                pct.setText(pt_home.getPercentage());
                pct.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(ColorUtils.getAccentColor(), 172));
            }
        }
    }

    private void showHomeInfo(final Home home) {
        final View view = getView();
        if (view != null) {
            final ImageView image = view.findViewById(R.id.home_info_img);
            if (image != null) {
                // The home's image id is placed into the image-cache request, with the no-icon
                // drawable as the placeholder.
                ImageLoader.loadImageByUrl(getContext(), "https://app-server.example/index.php?r=imagem/getCacheUrl&id={ID}".replace("{ID}", home.getImageId()), image, R.drawable.jogo_no_icon);
            }

            final TextView date = view.findViewById(R.id.home_info_date);
            if (date != null) {
                date.setText(home.getData());
            }

            final TextView place = view.findViewById(R.id.home_info_place);
            if (place != null) {
                place.setText(home.getCidade());
            }
        }
    }

    private void showNoticia(Home home) {
        final View view = getView();
        // Without a news item or a view, the method returns before touching the card, so the card
        // keeps its layout-defined visibility.
        if (home == null || home.getNoticia() == null || view == null) return;
        final View all = view.findViewById(R.id.home_noticia_all);
        if (all != null) {
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NoticiasActivity.start(getActivity(), null);
                }
            });
        }

        final View item = view.findViewById(R.id.home_noticia);
        if (item != null) {
            item.setVisibility(View.VISIBLE);
        }
        TextView title = view.findViewById(R.id.noticia_row_title);
        if (title != null)
            title.setText(home.getNoticia().getTitle());
        TextView description = view.findViewById(R.id.noticia_row_description);
        if (description != null)
            description.setText(home.getNoticia().getDescricao());
        TextView date = view.findViewById(R.id.noticia_row_date);
        if (date != null)
            date.setText(home.getNoticia().getDia().trim() + ", ");
        TextView hour = view.findViewById(R.id.noticia_row_hour);
        if (hour != null)
            hour.setText(home.getNoticia().getHour());
        ImageView image = view.findViewById(R.id.noticia_row_image);
        if (image != null) {
            // The flag only toggles visibility. The image request is still sent, using the
            // application context and the news id.
            image.setVisibility(home.getNoticia().getImage() ? View.VISIBLE : View.GONE);
            ImageLoader.loadImageByUrl(KnApplication.getInstance().getApplicationContext(), "https://app-server.example/index.php?r=noticias/displayImagem&id=" + home.getNoticia().getId(), image, R.drawable.placeholder_local);
        }
    }

    private void showSocial(Home home) {
        final View view = getView();
        // A missing social block returns early, leaving the social layout with its layout-defined
        // visibility.
        if (view == null || home.getSocial() == null) return;

        final View social = view.findViewById(R.id.home_social_layout);
        if (social == null) return;
        social.setVisibility(home.getSocial() != null ? View.VISIBLE : View.GONE);

        final View site = social.findViewById(R.id.home_site);
        final boolean showSite = !TextUtils.isEmpty(home.getSocial().getSite());
        // Each button is hidden when its link is empty but still gets a listener. The site handler
        // discards any exception, including when no app can open the address.
        if (site != null) {
            site.setVisibility(showSite ? View.VISIBLE : View.GONE);
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(home.getSocial().getSite())));
                    } catch (final Exception ignored) {

                    }
                }
            });
        }

        // Each social button first tries the native app, then falls back to any handler
        final View facebook = social.findViewById(R.id.home_fb);
        final boolean showFb = !TextUtils.isEmpty(home.getSocial().getFacebook());
        if (facebook != null) {
            facebook.setVisibility(showFb ? View.VISIBLE : View.GONE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(home.getSocial().getFacebook());
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    // setPackage limits the intent to that one app, so startActivity throws
                    // ActivityNotFoundException when the app is absent. The catch then retries the
                    // same URI with no package set.
                    likeIng.setPackage("com.facebook.katana");
                    try {
                        startActivity(likeIng);
                    } catch (final ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(home.getSocial().getFacebook())));
                    }
                }
            });
        }

        final View twitter = social.findViewById(R.id.home_twitter);
        final boolean showTwitter = !TextUtils.isEmpty(home.getSocial().getTwitter());
        if (twitter != null) {
            twitter.setVisibility(showTwitter ? View.VISIBLE : View.GONE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(home.getSocial().getTwitter());
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.twitter.android");
                    try {
                        startActivity(likeIng);
                    } catch (final ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(home.getSocial().getTwitter())));
                    }
                }
            });
        }

        final View insta = social.findViewById(R.id.home_insta);
        final boolean showInsta = !TextUtils.isEmpty(home.getSocial().getInstagram());
        if (insta != null) {
            insta.setVisibility(showInsta ? View.VISIBLE : View.GONE);
            insta.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(home.getSocial().getInstagram());
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.instagram.android");
                    try {
                        startActivity(likeIng);
                    } catch (final ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(home.getSocial().getInstagram())));
                    }
                }
            });
        }

        final View whatsapp = social.findViewById(R.id.home_wp);
        final boolean showWhatsapp = !TextUtils.isEmpty(home.getSocial().getWhatsapp());
        if (whatsapp != null) {
            whatsapp.setVisibility(showWhatsapp ? View.VISIBLE : View.GONE);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(home.getSocial().getWhatsapp());
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.whatsapp");
                    try {
                        startActivity(likeIng);
                    } catch (final ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(home.getSocial().getWhatsapp())));
                    }
                }
            });
        }

        final View youtube = social.findViewById(R.id.home_youtube);
        final boolean showYoutube = !TextUtils.isEmpty(home.getSocial().getYoutube());
        if (youtube != null) {
            youtube.setVisibility(showYoutube ? View.VISIBLE : View.GONE);
            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value is used as a video id twice: once with the vnd.youtube
                    // scheme for the app, and once appended to a web watch address for the
                    // fallback.
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + home.getSocial().getYoutube()));
                    Intent webIng = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + home.getSocial().getYoutube()));
                    try {
                        startActivity(likeIng);
                    } catch (final ActivityNotFoundException e) {
                        startActivity(webIng);
                    }
                }
            });
        }
    }
}
