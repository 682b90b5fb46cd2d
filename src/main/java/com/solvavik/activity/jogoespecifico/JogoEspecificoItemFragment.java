/*
 * Shows one stage of an event. The pager adapter passes a JogoEspecificoInfo through setInfo
 * before the view is created, and onCreateView fills a player list sorted by ranking, plus date,
 * time, venue and status labels. Without an info it shows only the empty text and hides the list.
 */
package com.solvavik.activity.jogoespecifico;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.helpers.GinasioHelper;
import app.util.AppUtils;
import app.util.DateUtils;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.JogoEspecificoInfo;
import com.solvavik.models.JogoEspecificoJogador;

import java.util.Collections;
import java.util.Comparator;

public class JogoEspecificoItemFragment extends Fragment {
    private static final String TAG = JogoEspecificoItemFragment.class.getSimpleName();
    /**
     * Held only in a field, not in the arguments bundle, so a fragment that the framework
     * recreates with the empty constructor has null here and shows the empty state.
     */
    private JogoEspecificoInfo info = null;

    public JogoEspecificoItemFragment() {
    }

    public static JogoEspecificoItemFragment newInstance() {
        Log.d(TAG, "Creating fragment...");
        return new JogoEspecificoItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jogo_especifico_especial_item, container, false);
        TextView empty = (TextView) v.findViewById(R.id.jogo_especifico_especial_item_empty);
        ListView list = (ListView) v.findViewById(R.id.jogo_especifico_especial_item_list);
        JogoEspecificoInfo currentInfo = this.info;
        if (currentInfo != null) {
            // A start time later than now replaces the empty text with the not-started message.
            if (currentInfo != null && DateUtils.parseDateTime(currentInfo.mData) > System.currentTimeMillis()) {
                empty.setText(this.getString(R.string.jogo_disputa_not_started));
            }

            if (currentInfo.mJogadores != null) {
                // players without a numeric ranking go last
                Collections.sort(currentInfo.mJogadores, new Comparator<JogoEspecificoJogador>() {
                    @Override
                    public int compare(JogoEspecificoJogador j1, JogoEspecificoJogador j2) {
                        int id1 = 0;

                        int id2;
                        // Sorts the info's own list in place by parsed ranking, ascending. If j1
                        // does not parse, j2 is tried: both unparsable compare equal, so the
                        // stable sort keeps their order; otherwise j1 goes after j2. For example,
                        // rankings 3, x, 1 become 1, 3, x.
                        try {
                            id1 = Integer.parseInt(j1.mClassificacao);
                        } catch (Exception e) {
                            try {
                                Integer.parseInt(j2.mClassificacao);
                            } catch (Exception e2) {
                                return 0;
                            }
                            return 1;
                        }

                        try {
                            id2 = Integer.parseInt(j2.mClassificacao);
                        } catch (Exception e) {
                            return -1;
                        }

                        return id1 - id2;
                    }
                });
            }

            // The adapter shows the list just sorted above and appends the info's unit to the
            // values of ranked players.
            list.setAdapter(new JogoEspecificoPlayerAdapter(this.getActivity(), R.layout.jogo_especifico_jogador_row, currentInfo.mJogadores, currentInfo.mUnidade));
            AppUtils.setListViewHeightBasedOnChildren(list);
            TextView data_desc = (TextView) v.findViewById(R.id.data_desc);
            TextView local_desc = (TextView) v.findViewById(R.id.local_desc);
            TextView horario_desc = (TextView) v.findViewById(R.id.horario_desc);
            TextView status_desc = (TextView) v.findViewById(R.id.status_desc);
            String dayMonth = DateUtils.formatDayMonth(DateUtils.parseDateTime(currentInfo.mData));
            // When the formatted day and month appear inside the all-zero timestamp, the date
            // counts as unset and shows the not-started text. Otherwise mData is parsed again and
            // formatted through formatWeekdayShort, and the text is left blank if parsing fails.
            if ("0000-00-00 00:00:00".contains(dayMonth)) {
                data_desc.setText(this.getResources().getString(R.string.jogo_status_not_started));
            } else {
                try {
                    data_desc.setText(DateUtils.formatWeekdayShort(DateUtils.dateTimeFormat.parse(currentInfo.mData), 3));
                } catch (Exception ex) {
                    data_desc.setText("");
                }
            }

            if (currentInfo.mStatus != null) {
                status_desc.setText(currentInfo.mStatus);
            }

            String venue_name = GinasioHelper.getInstance().getGinasioNome(currentInfo.mGinasioId);
            // Venue and time fall back to the not-started text when the venue name is empty or
            // when the formatted time appears within 00:00:00.
            local_desc.setText(TextUtils.isEmpty(venue_name) ? this.getResources().getString(R.string.jogo_status_not_started) : venue_name);
            horario_desc.setText("00:00:00".contains(DateUtils.formatTimeFromString(currentInfo.mData)) ? this.getResources().getString(R.string.jogo_status_not_started) : DateUtils.formatTimeFromString(currentInfo.mData));
            if (currentInfo.mStatus != null) {
                status_desc.setText(currentInfo.mStatus);
            }
        } else {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Must be called before the view is created, because onCreateView reads the field only once.
     */
    public void setInfo(JogoEspecificoInfo info) {
        this.info = info;
    }
}
