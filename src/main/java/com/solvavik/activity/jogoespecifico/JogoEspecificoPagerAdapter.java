/*
 * Builds the tabs of the event screen from a result and its list of infos. Position 0 is the game
 * info and position 1 is a streaming player when any info has a streaming URL. The next positions
 * show one info each, and the last position holds comments. getItem and getPageTitle use the same
 * position rules, and getCount sizes the pager from the infos list.
 */
package com.solvavik.activity.jogoespecifico;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.helpers.SexoHelper;

import com.solvavik.activity.jogo.JogoCommentsFragment;
import com.solvavik.activity.jogo.JogoInfoFragment;
import com.solvavik.activity.jogo.StreamingFragment;
import com.solvavik.activity.jogo.YouTubeFragment;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;
import com.solvavik.models.JogoEspecifico;
import com.solvavik.models.JogoEspecificoInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class JogoEspecificoPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<JogoEspecificoInfo> infos;
    private JogoEspecifico jogoEspecifico;

    public JogoEspecificoPagerAdapter(FragmentManager fm, ArrayList<JogoEspecificoInfo> infos, JogoEspecifico jogoEspecifico) {
        super(fm);
        this.infos = infos;
        this.jogoEspecifico = jogoEspecifico;
    }

    @Override
    public Fragment getItem(int position) {
        JogoEspecificoItemFragment f = JogoEspecificoItemFragment.newInstance();
        // Checks run in this order, so with null infos the only tab is the info tab. Example with
        // three infos and a stream: the count is 6, position 1 is streaming, positions 2 to 4 map
        // to infos 0 to 2 (position minus 2), and position 5 is comments.
        if (position == 0) {
            return JogoInfoFragment.newInstance(DetailedJogo.fromJogoEspecifico(this.jogoEspecifico), true);
        } else if (position == 1 && this.hasStreaming()) {
            return this.createStreamingFragment();
        } else if (position == this.getCount() - 1) {
            boolean allStages = true;
            return JogoCommentsFragment.newInstance(this.jogoEspecifico.mEvtModId, allStages);
        } else {
            int index = position - (this.hasStreaming() ? 2 : 1);
            // An index outside the list gives a plain item fragment with no info, which shows its
            // empty state.
            if (index >= 0 && index < this.infos.size()) {
                f = JogoEspecificoItemFragment.newInstance();
                JogoEspecificoInfo info = this.infos.get(index);
                f.setInfo(info);
            }

            return f;
        }
    }

    private Fragment createStreamingFragment() {
        String streamingUrl = this.getStreamingUrl();
        StreamingFragment.StreamingType streamingType = this.detectStreamingType(streamingUrl);
        Bundle args = new Bundle();
        args.putString("streaming_url_key", this.getStreamingUrl());
        args.putSerializable("streaming_type_key", streamingType);
        Fragment fragment;
        // A YouTube link gets YouTubeFragment, whose player is set up right after its arguments
        // are set. Twitch, Facebook and unmatched links use StreamingFragment.
        if (streamingType == StreamingFragment.StreamingType.YOUTUBE) {
            fragment = new YouTubeFragment();
            fragment.setArguments(args);
            ((YouTubeFragment) fragment).initYouTubePlayer();
        } else {
            fragment = new StreamingFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    private String getStreamingUrl() {
        if (this.infos != null) {
            Iterator<JogoEspecificoInfo> iterator = this.infos.iterator();

            while (iterator.hasNext()) {
                JogoEspecificoInfo info = iterator.next();
                // The first info with a non-empty streaming URL wins; if there is none, an empty
                // string is returned.
                if (!TextUtils.isEmpty(info.getStreaming())) {
                    return info.getStreaming();
                }
            }
        }

        return "";
    }

    private StreamingFragment.StreamingType detectStreamingType(String url) {
        // Codes are tested in the order Twitch, Facebook, YouTube, so a URL containing more than
        // one code takes the earliest. Empty or unmatched URLs default to Twitch.
        return !TextUtils.isEmpty(url) ? (url.contains(StreamingFragment.StreamingType.TWITCH.getCode()) ? StreamingFragment.StreamingType.TWITCH : (url.contains(StreamingFragment.StreamingType.FACEBOOK.getCode()) ? StreamingFragment.StreamingType.FACEBOOK : (url.contains(StreamingFragment.StreamingType.YOUTUBE.getCode()) ? StreamingFragment.StreamingType.YOUTUBE : StreamingFragment.StreamingType.TWITCH))) : StreamingFragment.StreamingType.TWITCH;
    }

    /**
     * Scans the list again on every call. getItem, getCount and getPageTitle all use it, so a
     * streaming URL on any info moves every info tab one position to the right.
     */
    private boolean hasStreaming() {
        if (this.infos != null) {
            Iterator<JogoEspecificoInfo> iterator = this.infos.iterator();

            while (iterator.hasNext()) {
                JogoEspecificoInfo info = iterator.next();
                if (!TextUtils.isEmpty(info.getStreaming())) {
                    return true;
                }
            }
        }

        return false;
    }

    // info tab, one tab per info, comments tab and an optional streaming tab
    @Override
    public int getCount() {
        // Example: four infos with no stream give 4 + 1 + 1 = 6 tabs, the same four with a stream
        // give 7, and null infos give 1.
        return this.infos != null ? this.infos.size() + 1 + 1 + (this.hasStreaming() ? 1 : 0) : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return KnApplication.getInstance().getString(R.string.jogo_especifico_info);
        } else if (position == 1 && this.hasStreaming()) {
            return KnApplication.getStringById(R.string.jogo_especifico_streaming);
        } else if (position == this.getCount() - 1) {
            return KnApplication.getStringById(R.string.jogo_especifico_comentarios);
        } else {
            int index = position - (this.hasStreaming() ? 2 : 1);
            if (index >= 0 && index < this.infos.size()) {
                JogoEspecificoInfo info = this.infos.get(index);
                SexoHelper.getInstance().findById(this.jogoEspecifico.mSexoId);
                // Info tabs are titled with the info's name followed by a space; out-of-range
                // indices get an empty title.
                String title = info.mNome + " ";
                return title;
            } else {
                return "";
            }
        }
    }
}
