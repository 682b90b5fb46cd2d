/*
 * Fills a match detail screen with modality, phase, sex, date, venue, time, status, division and
 * up to ten referee slots. newInstance stores the match as Gson JSON in the arguments. getJogo
 * parses it once and caches it in currentJogo, which the rest of the class then reads directly.
 * onCreateView asks the application for an interstitial and inflates the layout, and
 * onActivityCreated fills the views after hiding the activity's loading view. When no match is
 * parsed, the activity's empty text shows an internet error message instead.
 */
package com.solvavik.activity.jogo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.helpers.ModalidadeHelper;
import app.util.AppInfo;
import app.util.DateUtils;

import com.google.gson.Gson;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.Modalidade;
import com.solvavik.models.StatusJogo;

public class JogoInfoFragment extends Fragment {

    // Read from the fragment's arguments by getJogo
    private DetailedJogo currentJogo;
    private static final String logTag = JogoInfoFragment.class.getSimpleName();

    /**
     * Keeps the game and the card flag in the fragment's arguments and returns a new fragment.
     */
    public static JogoInfoFragment newInstance(DetailedJogo jogo, boolean hideHeader) {
        Log.d(logTag, "Creating instance..");
        Bundle args = new Bundle();
        // The match is passed as a JSON string rather than a Serializable, and getJogo parses it
        // back.
        args.putString("jogo", new Gson().toJson(jogo));
        args.putBoolean("hide_card", hideHeader);
        JogoInfoFragment f = new JogoInfoFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Searches the activity's views, not the fragment's, so the loading indicator belongs to the
     * host layout. Does nothing while getActivity() is null.
     */
    private void hideLoading() {
        Activity responsibleActivity = getActivity();
        if (responsibleActivity != null) {
            final View progressBar = responsibleActivity.findViewById(R.id.jogo_info_loading);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Also searches the activity's views, so the message appears only if the host layout has that
     * text view.
     */
    private void showEmptyMessage(int stringId) {
        if (getActivity() != null) {
            TextView textView = (TextView) getActivity().findViewById(R.id.jogo_info_empty);
            if (textView != null) {
                textView.setText(stringId);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The interstitial is skipped while the activity is finishing. The cast requires the
        // application class to be KnApplication.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            KnApplication application = (KnApplication) activity.getApplication();
            application.showInterstitial(getActivity(), "JogoInfo");
        }
        return inflater.inflate(R.layout.jogo_especifico_info, container, false);
    }

    public DetailedJogo getJogo() {
        // Needs the arguments set by newInstance. Gson returns null for a null string, and a null
        // result is not cached, so later calls parse again.
        if (this.currentJogo == null) {
            this.currentJogo = new Gson().fromJson(getArguments().getString("jogo"), DetailedJogo.class);
        }
        return this.currentJogo;
    }

    public boolean isNotStarted() {
        // getJogo runs first so that currentJogo is filled before its status is read. The && chain
        // stops at the first null.
        return getJogo() != null && this.currentJogo.mStatus != null && this.currentJogo.mStatus.isGameNotStarted();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated..");
        final View view = getView();
        if (view != null) {
            final TextView modalidadeDescriptionView = (TextView) view.findViewById(R.id.modalidade_desc),
                    faseView = (TextView) view.findViewById(R.id.fase_desc),
                    sexoView = (TextView) view.findViewById(R.id.sexo_desc),
                    dataView = (TextView) view.findViewById(R.id.data_desc),
                    localView = (TextView) view.findViewById(R.id.local_desc),
                    horarioView = (TextView) view.findViewById(R.id.horario_desc),
                    statusView = (TextView) view.findViewById(R.id.status_desc),
                    descricaoView = (TextView) view.findViewById(R.id.empty_desc);

            final View emptyLayout = view.findViewById(R.id.empty_layout),
                    partidaCardView = view.findViewById(R.id.card_partida);

            // getBoolean gives false for a missing hide_card key, so the match card shows by
            // default.
            partidaCardView.setVisibility(getArguments().getBoolean("hide_card") ? View.GONE : View.VISIBLE);

            final DetailedJogo jogo = getJogo();

            // Runs before the null check, so the loading view goes away on both success and error.
            hideLoading();

            if (jogo != null) {
                modalidadeDescriptionView.setText(currentJogo.mModalidadeNome);

                // The ten slots are filled by position. For example, with three referees, a1–a3
                // get a function and a name while a4–a10 keep the layout's text. Entries after the
                // tenth are not shown, and a null entry leaves its slot unchanged.
                if (currentJogo.mArbitragem != null && currentJogo.mArbitragem.size() > 0) {
                    TextView a1 = (TextView) view.findViewById(R.id.a1_title),
                            a1desc = (TextView) view.findViewById(R.id.a1_desc),
                            a2 = (TextView) view.findViewById(R.id.a2_title),
                            a2desc = (TextView) view.findViewById(R.id.a2_desc),
                            a3 = (TextView) view.findViewById(R.id.a3_title),
                            a3desc = (TextView) view.findViewById(R.id.a3_desc),
                            a4 = (TextView) view.findViewById(R.id.a4_title),
                            a4desc = (TextView) view.findViewById(R.id.a4_desc),
                            a5 = (TextView) view.findViewById(R.id.a5_title),
                            a5desc = (TextView) view.findViewById(R.id.a5_desc),
                            a6 = (TextView) view.findViewById(R.id.a6_title),
                            a6desc = (TextView) view.findViewById(R.id.a6_desc),
                            a7 = (TextView) view.findViewById(R.id.a7_title),
                            a7desc = (TextView) view.findViewById(R.id.a7_desc),
                            a8 = (TextView) view.findViewById(R.id.a8_title),
                            a8desc = (TextView) view.findViewById(R.id.a8_desc),
                            a9 = (TextView) view.findViewById(R.id.a9_title),
                            a9desc = (TextView) view.findViewById(R.id.a9_desc),
                            a10 = (TextView) view.findViewById(R.id.a10_title),
                            a10desc = (TextView) view.findViewById(R.id.a10_desc);

                    if (currentJogo.mArbitragem.size() > 0) {
                        if (currentJogo.mArbitragem.get(0) != null) {
                            a1.setText(currentJogo.mArbitragem.get(0).mFuncao);
                            a1desc.setText(currentJogo.mArbitragem.get(0).mNome);
                        }
                    }
                    if (currentJogo.mArbitragem.size() > 1)
                        if (currentJogo.mArbitragem.get(1) != null) {
                            a2.setText(currentJogo.mArbitragem.get(1).mFuncao);
                            a2desc.setText(currentJogo.mArbitragem.get(1).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 2)
                        if (currentJogo.mArbitragem.get(2) != null) {
                            a3.setText(currentJogo.mArbitragem.get(2).mFuncao);
                            a3desc.setText(currentJogo.mArbitragem.get(2).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 3) {
                        if (currentJogo.mArbitragem.get(3) != null) {
                            a4.setText(currentJogo.mArbitragem.get(3).mFuncao);
                            a4desc.setText(currentJogo.mArbitragem.get(3).mNome);
                        }
                    }
                    if (currentJogo.mArbitragem.size() > 4)
                        if (currentJogo.mArbitragem.get(4) != null) {
                            a5.setText(currentJogo.mArbitragem.get(4).mFuncao);
                            a5desc.setText(currentJogo.mArbitragem.get(4).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 5)
                        if (currentJogo.mArbitragem.get(5) != null) {
                            a6.setText(currentJogo.mArbitragem.get(5).mFuncao);
                            a6desc.setText(currentJogo.mArbitragem.get(5).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 6)
                        if (currentJogo.mArbitragem.get(6) != null) {
                            a7.setText(currentJogo.mArbitragem.get(6).mFuncao);
                            a7desc.setText(currentJogo.mArbitragem.get(6).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 7)
                        if (currentJogo.mArbitragem.get(7) != null) {
                            a8.setText(currentJogo.mArbitragem.get(7).mFuncao);
                            a8desc.setText(currentJogo.mArbitragem.get(7).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 8)
                        if (currentJogo.mArbitragem.get(8) != null) {
                            a9.setText(currentJogo.mArbitragem.get(8).mFuncao);
                            a9desc.setText(currentJogo.mArbitragem.get(8).mNome);
                        }
                    if (currentJogo.mArbitragem.size() > 9)
                        if (currentJogo.mArbitragem.get(9) != null) {
                            a10.setText(currentJogo.mArbitragem.get(9).mFuncao);
                            a10desc.setText(currentJogo.mArbitragem.get(9).mNome);
                        }
                } else {
                    // With no referees the whole referee card is hidden.
                    final View cardView = view.findViewById(R.id.card_arbitragem);
                    cardView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(currentJogo.mFaseName)) {
                    // The modality is looked up by its id, turned into a string, in the calendar
                    // view mode's list. Only modalities with a bracket show the phase name.
                    // Others, and an unknown modality, show the generic group text.
                    final Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ModalidadeHelper.ViewMode.CALENDARIO).getModalidadeById(currentJogo.mModalidadeId + "");
                    if (modalidade != null && modalidade.mHasChaveamento) {
                        faseView.setText(currentJogo.mFaseName);
                    } else {
                        faseView.setText(R.string.grupo);
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the space that the missing value and its title
                    // take in the layout.
                    faseView.setVisibility(View.INVISIBLE);
                    final TextView faseTitleView = (TextView) view.findViewById(R.id.fase_title);
                    faseTitleView.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(currentJogo.mSexo)) {
                    sexoView.setText(currentJogo.mSexo);
                } else {
                    sexoView.setVisibility(View.INVISIBLE);
                    final TextView sexoTitleView = (TextView) view.findViewById(R.id.sexo_title);
                    sexoTitleView.setVisibility(View.INVISIBLE);
                }

                final String dateDescription;
                // Three cases: the all-zero timestamp literal shows the not-defined text, a parsed
                // date shows the short weekday format, and no date at all shows the not-started
                // text.
                if (this.currentJogo != null && this.currentJogo.mData != null && "0000-00-00 00:00:00".equals(this.currentJogo.mData))
                    dateDescription = getResources().getString(R.string.nao_definido);
                else if (this.currentJogo.getDate() != null) {
                    dateDescription = DateUtils.formatWeekdayShort(currentJogo.getDate(), 3);
                } else {
                    dateDescription = getResources().getString(R.string.jogo_status_not_started);
                }
                dataView.setText(dateDescription);
                // A null or empty venue name shows the not-defined text.
                localView.setText(TextUtils.isEmpty(currentJogo.mGinasioNome) ? getResources().getString(R.string.nao_definido) : currentJogo.mGinasioNome);
                descricaoView.setText(currentJogo.mDivisaoName);
                // The division block shows only when the app has several divisions.
                emptyLayout.setVisibility(AppInfo.hasMultipleDivisoes() ? View.VISIBLE : View.GONE);
                // A formatted time that is a substring of 00:00:00, such as 00:00, counts as no
                // time and shows the not-started text. A time such as 19:30 is shown as it is.
                horarioView.setText("00:00:00".contains(DateUtils.formatTimeFromString(currentJogo.mData)) ? getResources().getString(R.string.jogo_status_not_started) : DateUtils.formatTimeFromString(currentJogo.mData));
                // When the match has no status, the status text is left as the layout gives it;
                // getStringId supplies a string resource id.
                if (currentJogo.mStatus != null)
                    statusView.setText(currentJogo.mStatus.getStringId());
            } else {
                // Reached when getJogo gives null, for example when the stored JSON is null.
                showEmptyMessage(R.string.internet_error);
            }
        }
    }
}
