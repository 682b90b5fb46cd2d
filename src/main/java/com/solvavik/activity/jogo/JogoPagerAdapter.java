/*
 * Decides which tabs a match screen shows and builds the fragment for each one. For a non-null
 * match, three tabs are always present, two more appear when live scores are enabled and one more
 * when the match has streaming. getCount adds these up, and getTab maps a position onto the full
 * JogoTab order, skipping the tabs that are off. getPageTitle and getItem both go through getTab,
 * so titles and fragments stay in step.
 */
package com.solvavik.activity.jogo;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.util.AppInfo;

import com.solvavik.activity.jogo.StreamingFragment.StreamingType;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.DetailedJogo;

class JogoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Declared in display order. getTab indexes values() directly, so reordering the constants
     * changes which tab appears at each position.
     */
    private enum JogoTab {
        INFO,
        STREAMING,
        LANCE,
        STATISTIC,
        PLAYER,
        COMMENTS
    }

    private DetailedJogo jogo;


    JogoPagerAdapter(FragmentManager fm, DetailedJogo jogo) {
        super(fm);
        this.jogo = jogo;
    }

    /**
     * Both fragment kinds receive the same arguments: the stream link and the parsed type. YouTube
     * alone gets its own fragment class, and its player is initialised after the arguments are
     * attached.
     */
    private Fragment createStreamingFragment() {
        StreamingType streamingType = parseStreamingType(jogo.getStreaming());
        Fragment streamingFragment;
        Bundle arguments = new Bundle();
        arguments.putString("streaming_url_key", jogo.getStreamingLink());
        arguments.putSerializable("streaming_type_key", streamingType);

        if (streamingType == StreamingType.YOUTUBE) {
            YouTubeFragment fragment = new YouTubeFragment();
            streamingFragment = fragment;
            streamingFragment.setArguments(arguments);
            fragment.initYouTubePlayer();
        } else {
            streamingFragment = new StreamingFragment();
            streamingFragment.setArguments(arguments);
        }
        return streamingFragment;
    }

    /**
     * Position 0 is always INFO. Other positions index values(), shifted by one when streaming is
     * off. When not live, the LANCE and STATISTIC slots are returned as PLAYER and COMMENTS, which
     * works because those two are then the only tabs after them. Example without live data or
     * streaming: getCount is 3, position 1 reads values()[2], LANCE, and returns PLAYER, and
     * position 2 reads STATISTIC and returns COMMENTS.
     */
    private JogoTab getTab(int position) {
        if (position == 0) {
            return JogoTab.INFO;
        }

        // Without streaming the STREAMING tab is skipped
        JogoTab currentTab;
        if (hasStreaming()) {
            currentTab = JogoTab.values()[position];

        } else {
            currentTab = JogoTab.values()[position + 1];
        }

        // Without live data the LANCE and STATISTIC tabs are left out
        if (!isLive()) {
            if (currentTab == JogoTab.LANCE) {
                return JogoTab.PLAYER;
            } else if (currentTab == JogoTab.STATISTIC) {
                return JogoTab.COMMENTS;
            }
        }
        return currentTab;
    }

    /**
     * Compares the value against each type's code in turn; an empty or unmatched value falls back
     * to MYCUJOO.
     */
    private StreamingType parseStreamingType(String streaming) {
        if (!TextUtils.isEmpty(streaming)) {
            if (streaming.equals(StreamingType.TWITCH.getCode())) {
                return StreamingType.TWITCH;
            }
            if (streaming.equals(StreamingType.FACEBOOK.getCode())) {
                return StreamingType.FACEBOOK;
            }
            if (streaming.equals(StreamingType.YOUTUBE.getCode())) {
                return StreamingType.YOUTUBE;
            }
            if (streaming.equals(StreamingType.MYCUJOO.getCode())) {
                return StreamingType.MYCUJOO;
            }
        }
        return StreamingType.MYCUJOO;
    }

    /**
     * The live tabs depend on the app-wide live-scores flag, not on the state of the match.
     */
    private boolean isLive() {
        return AppInfo.isLiveScoresEnabled() && jogo != null;
    }

    /**
     * A missing streaming value and the value "0" both mean no streaming tab.
     */
    public boolean hasStreaming() {
        return jogo != null && !TextUtils.isEmpty(jogo.getStreaming()) && !jogo.getStreaming().equals("0");
    }

    @Override
    public int getCount() {
        // Three base tabs, plus 2 when live, plus 1 for streaming: a live match with streaming has
        // 6, one per JogoTab constant, and a null match has none.
        int tabsCount = 0;
        if (jogo != null) {
            tabsCount = 3;
            if (isLive()) {
                tabsCount += 2;
            }
            if (hasStreaming()) {
                tabsCount += 1;
            }
        }
        return tabsCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JogoTab tab = getTab(position);
        int stringId;
        switch (tab) {
            case INFO:
                stringId = R.string.jogo_especifico_info;
                break;
            case STREAMING:
                stringId = R.string.jogo_especifico_streaming;
                break;
            case LANCE:
                stringId = R.string.jogo_especifico_lance_a_lance;
                break;
            case STATISTIC:
                stringId = R.string.jogo_especifico_estatistica;
                break;
            case PLAYER:
                stringId = R.string.jogo_especifico_estatistica_jogador;
                break;
            case COMMENTS:
                stringId = R.string.jogo_especifico_comentarios;
                break;
            default:
                stringId = R.string.jogo_especifico;
                break;
        }
        return KnApplication.getStringById(stringId);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        JogoTab tab = getTab(position);
        switch (tab) {
            case INFO:
                fragment = JogoInfoFragment.newInstance(jogo, false);
                break;
            case PLAYER:
                fragment = JogoAthleteStatsFragment.newInstance(jogo);
                break;
            case LANCE:
                fragment = LanceALanceFragment.newInstance(jogo);
                break;
            case COMMENTS:
                // Passes false for all_stages, so the tab holds only this match's comments.
                fragment = JogoCommentsFragment.newInstance(jogo.mJogoId, false);
                break;
            case STREAMING:
                fragment = createStreamingFragment();
                break;
            case STATISTIC:
                fragment = JogoStatisticFragment.newInstance(jogo);
                break;
            default:
                fragment = JogoInfoFragment.newInstance(jogo, false);
                break;
        }
        return fragment;
    }
}
