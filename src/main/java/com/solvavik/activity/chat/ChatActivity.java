/*
 * Hosts the chat screen. start() launches it with optional extras and a fade transition, and
 * onCreate sets up the share action and back navigation before putting a newly built chat fragment
 * into the content frame.
 */
package com.solvavik.activity.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;

public class ChatActivity extends KnActivity {

    private static final String TAG = ChatActivity.class.getSimpleName();
    private ChatFragment chatFragment;

    /**
     * Does nothing for a null activity. A missing or forbidden target is only logged, so the
     * caller gets no sign that the launch failed.
     */
    public static void start(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChatActivity.class);
            if (bundle != null) intent.putExtras(bundle);
            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createShareIntent("www.portal.example/juca/chat");
        enableBackNavigation();

        // The field starts empty on every new instance, so a fresh fragment is built on each
        // creation, including after a configuration change. It then replaces whatever the frame
        // held under the same tag.
        if (chatFragment == null) {
            chatFragment = ChatFragment.newInstance(null);
        }

        if (chatFragment != null) {
            //commit instance
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, chatFragment, "chat_tag");
            fragmentTransaction.commit();
        }
    }

}
