/*
 * Hosts the statistics screen: a header with modality, university and athlete buttons that swap
 * child fragments in the content frame. onClick highlights the tapped button, hides the keyboard
 * and puts the matching fragment into the frame, reusing one already registered under its tag.
 * onActivityCreated calls the athlete button's click when the arguments carry a "jogador" athlete,
 * and the modality button's click otherwise. The athlete from the arguments reaches
 * EstatisticasAtletaFragment only when that fragment is newly created.
 */
package com.solvavik.activity.estatisticas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.JogadorBusca;

import app.settings.AppSettings;
import app.util.AppInfo;
import app.util.ColorUtils;
import app.helpers.ModalidadeHelper;

public class EstatisticasHeaderFragment extends Fragment implements View.OnClickListener {

    private View modalityView;
    private View universityView;
    private View athleteView;
    private TextView modalityText;
    private TextView universityText;
    private TextView athleteText;
    /**
     * Theme colour used for the header background and for the text of the selected button.
     */
    private int backgroundColor;
    /**
     * Text colour for unselected buttons; onCreateView sets it to white.
     */
    private int inactiveColor;

    // Selected Athlete
    private JogadorBusca selectedAthlete;

    /**
     * Arguments are set only when a bundle is given. A "jogador" entry in it preselects an
     * athlete.
     */
    public static EstatisticasHeaderFragment newInstance(Bundle bundle) {

        final EstatisticasHeaderFragment fragment = new EstatisticasHeaderFragment();

        if (bundle != null) {

            // set the arguments on the fragment
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.estatistica_fragment, container, false);
        String color = AppSettings.getSelectedColor(getActivity().getApplicationContext());
        // Uses the same fallback colour as the athlete fragment when no colour was saved.
        backgroundColor = ColorUtils.parseColorOrDefault(TextUtils.isEmpty(color) ? "#2F3D4D" : color);
        inactiveColor = Color.WHITE;
        rootView.findViewById(R.id.estatistica_header).setBackgroundColor(backgroundColor);
        modalityView = rootView.findViewById(R.id.header_modalidade);
        universityView = rootView.findViewById(R.id.header_universidade);
        athleteView = rootView.findViewById(R.id.header_atleta);

        // The athlete and university buttons are hidden when their feature is off in AppInfo; the
        // modality button is never hidden.
        if(!AppInfo.isAthleteStatsEnabled()){
           athleteView.setVisibility(View.GONE);
        }

        if(!AppInfo.isUniversityStatsEnabled()){
           universityView.setVisibility(View.GONE);
        }

        modalityText = (TextView) modalityView.findViewById(R.id.header_txt_modalidade);

        // Changes the menu label depending if the app has options
        ModalidadeHelper modLoader = ModalidadeHelper.getInstance();
        // Uses the default ModalidadeHelper instance, while the athlete fragment asks the
        // CALENDARIO-mode one whether to show its tabs.
        if (!modLoader.hasOptions(false)) {

            modalityText.setText(R.string.estatistica_header_competicao);
        }

        universityText = (TextView) universityView.findViewById(R.id.header_txt_universidade);
        athleteText = (TextView) athleteView.findViewById(R.id.header_txt_atleta);

        // All three buttons route to onClick below, which tells them apart by view id.
        athleteView.setOnClickListener(this);
        universityView.setOnClickListener(this);
        modalityView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        if (getActivity() != null && !getActivity().isFinishing()) {

            // Hides the keyboard on any header tap, such as one left open by the athlete search.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Each case selects one button, gives its text the theme colour and the other two white,
        // then shows its fragment. Each case has its own block so that ft can be declared again.
        switch (v.getId()) {

            case R.id.header_atleta:
                athleteView.setSelected(true);
                universityView.setSelected(false);
                modalityView.setSelected(false);
                modalityText.setTextColor(inactiveColor);
                universityText.setTextColor(inactiveColor);
                athleteText.setTextColor(backgroundColor);

            {
                // Check if fragment already exists
                Fragment athleteFragment = getChildFragmentManager().findFragmentByTag(EstatisticasAtletaFragment.TAG);

                // Only a newly created athlete fragment receives selectedAthlete; a reused one
                // keeps the state it already has.
                if (athleteFragment == null) {

                    athleteFragment = EstatisticasAtletaFragment.newInstance();
                    //pass the selected athlete to the listFragment
                    ((EstatisticasAtletaFragment) athleteFragment).setPendingAthlete(selectedAthlete);
                }

                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Puts this fragment into the frame under its TAG, which the lookup above uses.
                // commit runs asynchronously.
                ft.replace(R.id.content_frame, athleteFragment, EstatisticasAtletaFragment.TAG);
                ft.commit();
            }
            break;

            case R.id.header_universidade:
                athleteView.setSelected(false);
                universityView.setSelected(true);
                modalityView.setSelected(false);
                modalityText.setTextColor(inactiveColor);
                universityText.setTextColor(backgroundColor);
                athleteText.setTextColor(inactiveColor);

            {
                // Check if fragment already exists
                Fragment uniFragment = getChildFragmentManager().findFragmentByTag(EstatisticasUniFragment.TAG);

                if (uniFragment == null) {

                    uniFragment = EstatisticasUniFragment.newInstance();
                }

                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, uniFragment, EstatisticasUniFragment.TAG);
                ft.commit();
            }
            break;

            case R.id.header_modalidade:
                athleteView.setSelected(false);
                universityView.setSelected(false);
                modalityView.setSelected(true);
                modalityText.setTextColor(backgroundColor);
                universityText.setTextColor(inactiveColor);
                athleteText.setTextColor(inactiveColor);

            {
                // Check if fragment already exists
                Fragment modalidadeFragment = getChildFragmentManager().findFragmentByTag(EstatisticasGeraisFragment.TAG);

                if (modalidadeFragment == null) {

                    modalidadeFragment = EstatisticasGeraisFragment.newInstance(null);
                }

                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, modalidadeFragment, EstatisticasGeraisFragment.TAG);
                ft.commit();
            }
            break;

            default:
                break;

        } // end switch
    }

    /**
     * Picks the first view once the activity exists. The early return stops the modality default
     * from replacing the athlete view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //get Athlete information if available...
        final Bundle athlete = getArguments();

        if (athlete != null) {

            // Expects the athlete as a Serializable under "jogador". Without it, selectedAthlete
            // stays null and the code falls through to the modality view.
            selectedAthlete = (JogadorBusca) athlete.getSerializable("jogador");

            if (selectedAthlete != null && athleteView != null) {

                // dispatch a click on athlete button to init the athlete browser.
                athleteView.callOnClick();
                return;
            }

        }

        // DEFAULT: simulate modality select.
        if (modalityView != null) {

            // Opens the modality view when no athlete was passed in.
            modalityView.callOnClick();
        }
    }
}
