/*
 * Shows the about screen, filling its version label with the app's version name when the layout
 * has that label.
 */
package com.solvavik.activity.sobre;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

public class AboutFragment extends Fragment {

    private static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * Creates an instance with no arguments, so the fragment needs no state to be restored.
     */
    public static AboutFragment newInstance() {
        Log.d(TAG, "Creating fragment...");
        AboutFragment aboutFragment = new AboutFragment();
        return aboutFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sobre, container, false);

        TextView version = (TextView) rootView.findViewById(R.id.sobre_versao);
        // The label is optional, and the version name comes from the application context.
        if (version != null) {
            String nameVersion = KnApplication.getVersionName(KnApplication.getInstance().getApplicationContext());
            version.setText(nameVersion);
        }

        return rootView;
    }
}
