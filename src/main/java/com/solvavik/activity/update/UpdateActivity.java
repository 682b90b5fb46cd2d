/*
 * Hosts an update dialog: onCreate reads the boolean key_critico extra, false when it is missing,
 * and passes it to showUpdateDialog. That method shows an UpdateDialogFragment tagged dialog
 * unless the activity is finishing or a fragment with that tag is already present, for example
 * after recreation.
 */
package com.solvavik.activity.update;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.update.UpdateDialogFragment;

public class UpdateActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean critico = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                critico = bundle.getBoolean("key_critico", false);
            }
        }
        showUpdateDialog(critico);
    }

    protected void showUpdateDialog(boolean critico) {
        FragmentManager fm = getSupportFragmentManager();
        // Shows the dialog only once
        if (!isFinishing() && fm != null && fm.findFragmentByTag("dialog") == null) {
            UpdateDialogFragment.newInstance(critico).show(getSupportFragmentManager(), "dialog");
        }
    }
}
