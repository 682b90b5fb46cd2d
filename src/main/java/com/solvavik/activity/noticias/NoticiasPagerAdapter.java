/*
 * Supplies the two news pages for the tabs. Page 0 lists event-wide news, and page 1 lists news
 * filtered to the user's university. getItem builds a bundle with the request URL and an event
 * tag, then hands it to NoticiasListFragment.newInstance, which starts loading from it. The tag
 * tells the list which empty message applies.
 */
package com.solvavik.activity.noticias;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.activeandroid.Cache;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import app.settings.AppSettings;
import app.util.AppInfo;

public class NoticiasPagerAdapter extends FragmentPagerAdapter {

    private final static String TAG = "NoticiasPagerAdapter";

    public NoticiasPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "Get item : " + position);
        Bundle b = new Bundle();
        String eventTag = "event_news_tag";
        // The event id replaces its placeholder in each query, and page 1 also fills in the
        // university id stored in the app settings.
        switch (position) {
            case (0):
                b.putString("URL_KEY",
                        "https://app.example/index.php?r=evento/getNoticias&json={\"ID\":selected_evento_id}".replace("selected_evento_id",
                                AppInfo.getEventId()));
                break;
            case (1):
                eventTag = "event_team_tag";
                b.putString("URL_KEY",
                        "https://app.example/index.php?r=evento/getNoticias&json={\"ID\":selected_evento_id,\"universidadeID\":{UNI_ID}}".replace("selected_evento_id",
                                AppInfo.getEventId())
                                .replace("{UNI_ID}",
                                        AppSettings.getUniversidadeId(Cache.getContext())));
                break;
            // getCount limits the pager to positions 0 and 1, so this branch is not reached
            // through the pager.
            default:
                return null;
        }
        // NoticiasListFragment reads event_tag from its arguments in onCreateView.
        b.putString("event_tag", eventTag);
        return NoticiasListFragment.newInstance(b);

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        @StringRes
        int titleRes;
        // Titles follow the same page order as getItem, and any other position gets an empty
        // title.
        switch (position) {
            case (0):
                titleRes = R.string.noticias_gerais;
                break;
            case (1):
                titleRes = R.string.noticias_apenas_uni;
                break;
            default:
                return "";
        }
        return KnApplication.getStringById(titleRes);
    }
}
