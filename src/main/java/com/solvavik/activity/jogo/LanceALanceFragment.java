/*
 * Shows a game's play-by-play as a list. newInstance stores the game in the fragment's arguments
 * as a Gson JSON string. onCreateView parses that string back, turns the game and its first two
 * teams' names into ItemLanceALance rows, and hands them to LanceAdapter. When there are no rows,
 * an empty view is shown. Each bound row shows a time label, an icon tinted with the row's colour
 * and an HTML description, and the description is aligned by the side the row belongs to.
 */
package com.solvavik.activity.jogo;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.ItemLanceALance;

import java.util.ArrayList;
import java.util.List;

// Play by play of a game: the marcacoes and comments of each period, most recent first
public class LanceALanceFragment extends Fragment {

    /**
     * Tag for the log line that newInstance writes.
     */
    private static final String LOG_TAG = LanceALanceFragment.class.getSimpleName();

    // Read from the fragment's arguments, where newInstance keeps it
    private DetailedJogo jogo;

    /**
     * Carries the game as a JSON string in the arguments, so onCreateView only works if
     * DetailedJogo round-trips through Gson.
     */
    public static Fragment newInstance(DetailedJogo selectedJogo) {
        Log.d(LOG_TAG, "Creating instance..");
        Bundle args = new Bundle();
        args.putString("jogo", new Gson().toJson(selectedJogo));
        Fragment fragment = new LanceALanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first team is passed as team A's name and the second as team B's. A null game, a null
     * team list, or fewer than two teams gives an empty list, which makes onCreateView show the
     * empty view. For example, a game with one team shows no rows.
     */
    private List<ItemLanceALance> buildLances() {
        if (jogo != null && jogo.mTimes != null && jogo.mTimes.size() > 1) {
            return ItemLanceALance.fromJogo(jogo.mTimes.get(0).mNome, jogo.mTimes.get(1).mNome, jogo);
        }
        return new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lance_a_lance_fragment, container, false);

        // Needs the arguments set by newInstance, because the game is read back only from its
        // "jogo" string.
        jogo = new Gson().fromJson(getArguments().getString("jogo"), DetailedJogo.class);
        List<ItemLanceALance> lances = buildLances();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.lance_a_lance_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new LanceAdapter(lances));

        // Only the empty view's visibility depends on the count; the list stays in place either
        // way.
        rootView.findViewById(R.id.lance_a_lance_empty)
                .setVisibility(lances.isEmpty() ? View.VISIBLE : View.GONE);
        return rootView;
    }

    /**
     * Binds ItemLanceALance rows to lance_a_lance_row views and keeps the list it is given as its
     * data.
     */
    private static class LanceAdapter extends RecyclerView.Adapter<LanceAdapter.LanceViewHolder> {

        private List<ItemLanceALance> lances;

        LanceAdapter(List<ItemLanceALance> lances) {
            this.lances = lances;
        }

        static class LanceViewHolder extends RecyclerView.ViewHolder {
            TextView tempoView, textView;
            ImageView iconView;

            LanceViewHolder(View itemView) {
                super(itemView);
                tempoView = (TextView) itemView.findViewById(R.id.lance_a_lance_row_tempo);
                iconView = (ImageView) itemView.findViewById(R.id.lance_a_lance_row_icon);
                textView = (TextView) itemView.findViewById(R.id.lance_a_lance_row_text);
            }
        }

        @Override
        public LanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lance_a_lance_row, parent, false);
            return new LanceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LanceViewHolder holder, int position) {
            ItemLanceALance lance = lances.get(position);
            // getMudou picks the full time label, and otherwise the short one.
            holder.tempoView.setText(lance.getMudou() ? lance.getTempo() : lance.getTempoShort());
            holder.iconView.setImageResource(lance.getResource());
            // MULTIPLY blends the row's colour into the icon's pixels, so the same drawable takes
            // each row's colour.
            holder.iconView.setColorFilter(lance.getColor(), PorterDuff.Mode.MULTIPLY);
            // A null description shows as empty text instead of being passed to the HTML parser.
            holder.textView.setText(HtmlCompat.fromHtml(lance.getDescricao() != null ? lance.getDescricao() : "",
                    HtmlCompat.FROM_HTML_MODE_LEGACY));

            // team A plays on the left, team B on the right, the rest in the middle
            int gravity = Gravity.CENTER_HORIZONTAL;
            if (ItemLanceALance.TIME_A.equals(lance.getTime())) {
                gravity = Gravity.START;
            } else if (ItemLanceALance.TIME_B.equals(lance.getTime())) {
                gravity = Gravity.END;
            }
            // CENTER_VERTICAL is added to each choice, so text on either side or in the middle
            // stays vertically centred. Any time value other than TIME_A or TIME_B keeps the
            // centred layout.
            holder.textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return lances != null ? lances.size() : 0;
        }
    }
}
