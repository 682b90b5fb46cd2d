/*
 * Lists the universities as plain text rows. On a tap it saves the chosen one, opens HomeActivity
 * and closes itself. launch() forwards extras and uses fade transitions.
 */
package com.solvavik.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.helpers.UniversidadeHelper;

import com.solvavik.activity.home.HomeActivity;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Universidade;

import java.util.ArrayList;
import java.util.List;

public class SetupActivity extends KnActivity {

    private static final String TAG = SetupActivity.class.getSimpleName();

    private List<Universidade> universidades;

    public static void launch(Activity activity, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, SetupActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        Log.d(TAG, "onCreate SetupActivity");

        // The filtered list is kept in a field so that a tapped row's position can be mapped back
        // to its Universidade.
        universidades = UniversidadeHelper.getInstance().getUniversidadesFiltradas(false);
        // Names are added in the same order as the list, so row i shows universidades.get(i).
        List<String> nomes = new ArrayList<>();
        for (Universidade universidade : universidades) {
            nomes.add(universidade.mNome);
        }

        ListView listView = (ListView) findViewById(R.id.setup_universidade_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveUniversity(universidades.get(position));
                // HomeActivity is started without extras.
                HomeActivity.start(SetupActivity.this, null);
                // Finishing removes this screen, so pressing Back on the home screen does not
                // return to the list.
                finish();
            }
        });
    }
}
