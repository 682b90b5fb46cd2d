/*
 * Shows a tournament table as a tabbed pager of phases for the modality picked in a collapsible
 * filter panel. onCreateView snapshots the current filter indexes, binds the panel and starts a
 * FaseBuildTask with this fragment as its FasesListener. onFasesLoaded then either rebuilds the
 * pager adapter, links the tabs and picks a starting page, or shows the empty view. Filter picks
 * write straight into the shared helper singletons, so cancel must write the snapshot from
 * captureFilters back, while accept takes a new snapshot, reloads the table and refreshes the
 * drawer title. The loading, empty, tab and pager views are switched together by showLoading and
 * showEmpty.
 */
package com.solvavik.activity.tabela;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.helpers.DivisaoHelper;
import app.helpers.ModalidadeHelper;
import app.helpers.ModalidadeHelper.ViewMode;
import app.helpers.SexoHelper;
import app.loader.FaseBuildTask;
import app.settings.AppSettings;
import app.util.ColorUtils;

import app.callbacks.FasesListener;

import com.google.android.material.tabs.TabLayout;
import com.solvavik.general.KnActivity;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Divisao;
import com.solvavik.models.Fase;
import com.solvavik.models.Modalidade;
import com.solvavik.view.TabelaFilterLayout;

import java.util.ArrayList;
import java.util.List;

public class TabelaFragment extends Fragment implements FasesListener {

    private static final String TAG = TabelaFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView and null before it, which is why connectTabs checks it.
     */
    public ViewPager viewPager;

    private FasePagerAdapter pagerAdapter;
    /**
     * Most recent phase-loading task, kept so the next load can cancel it before starting its own.
     */
    private FaseBuildTask faseTask;
    /**
     * Phases behind the pager; replaced as a whole by setupAdapter and read by currentPageIndex to
     * choose the starting tab.
     */
    private List<Fase> fases = new ArrayList<Fase>();
    private TabLayout tabLayout;

    /**
     * Collapsible filter panel; its visibility is the open or closed state that toggleFilter and
     * isFilterVisible read.
     */
    private View filterRoot;
    /**
     * Filter selections as of the last captureFilters call, at view creation or on accept; cancel
     * writes these three back into the helpers.
     */
    private int savedSexoIndex;
    private int savedDivisaoIndex;
    private int savedModalidadeIndex;

    /**
     * No arguments are set; all state comes later from AppSettings and the helper singletons.
     */
    public static TabelaFragment newInstance() {
        Log.d(TAG, "Creating instance..");

        TabelaFragment instance = new TabelaFragment();
        return instance;
    }

    /**
     * Builds a fresh adapter on the child fragment manager, so the page fragments are nested in
     * this fragment. A detached fragment or a null list returns early and leaves the previous
     * adapter and list in place.
     */
    private void setupAdapter(List<Fase> fases) {

        if(getActivity() == null || fases == null)
            return;

        Log.d(TAG, "buildFases : " + fases.size());

        this.fases = fases;

        pagerAdapter = new FasePagerAdapter(getChildFragmentManager(), this.fases, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.getAdapter().notifyDataSetChanged();

        pagerAdapter.refreshFragments();
    }

    /**
     * Must run after setupAdapter, because setupWithViewPager builds the tabs from whatever
     * adapter the pager holds at that moment; the starting page is chosen only once tabs exist.
     */
    private void connectTabs() {
        if(viewPager == null || pagerAdapter == null || tabLayout == null)
            return;

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentPageIndex());
    }

    /**
     * Counts the phases that have finished or are of group type, and returns that count minus one.
     * When such phases lead the list, this is the index of the last one. Example: a group phase
     * and two finished knockout phases give a count of 3, so page index 2.
     */
    private int currentPageIndex() {
        int lastFinishedPage = -1;
        if(fases != null) {
            for(Fase fase: fases) {
                if(fase.hasFinished() || fase.mType == Fase.FaseType.GRUPO) //takes starting group too
                    lastFinishedPage++;
            }
        }
        // When fases is null the counter stays at -1, so the first test short-circuits before
        // fases.size() is reached. No matching phase likewise leaves -1, which falls back to page
        // 0.
        if(lastFinishedPage == -1 || lastFinishedPage > fases.size()) {
            lastFinishedPage = 0;
        }
        return lastFinishedPage;
    }

    /**
     * Looks up the stored id (default "-1") in the TABELA helper. An unknown id falls back to the
     * helper's first modality. Only when that is also missing is the raw stored value returned
     * unchanged.
     */
    private String selectedModalidadeId() {
        String modalidadeId = AppSettings.getString("settings_mod_tabela_selected", "-1");
        Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeById(modalidadeId);

        if(modalidade == null) {
            modalidade = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getFirstModalidade();
            if(modalidade == null)
                return modalidadeId;
        }

        modalidadeId = modalidade.mId;
        return modalidadeId;
    }

    /**
     * Colors the panel, wires the menu triggers and the cancel and accept buttons, fills the
     * modality and division labels, and hides filter rows the helpers report no choice for. The
     * option listeners call it again after each pick, so labels and row visibility follow the
     * helpers. setOnClickListener replaces earlier listeners rather than adding more.
     */
    private void bindFilterViews(View view) {

        if(view == null) {
            return;
        }

        filterRoot = view.findViewById(R.id.tabela_filter_root);
        if(filterRoot != null) {
            filterRoot.setBackgroundColor(ColorUtils.getPrimaryColor());
        }

        View separator = view.findViewById(R.id.tabela_filter_div);
        if(separator != null) {
            separator.setBackgroundColor(ColorUtils.getAccentColor());
        }

        View divisaoListOptions = view.findViewById(R.id.tabela_filter_divisao_options_list);
        if(divisaoListOptions != null) {
            divisaoListOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDivisaoMenu();
                }
            });
        }

        View modalidadeOptions = view.findViewById(R.id.tabela_filter_mod_options);
        if(modalidadeOptions != null) {
            modalidadeOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModalidadeMenu();
                }
            });
        }

        Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());

        TextView selectedModalidadeText = (TextView)view.findViewById(R.id.tabela_filter_mod_selected);
        if(selectedModalidadeText != null) {
            if(modalidade != null)
                selectedModalidadeText.setText(modalidade.mNome);
            else
                selectedModalidadeText.setText(R.string.sem_modalidade);
        }

        // If no division matches the selected index, the division label keeps its current text.
        int selectedDiv = DivisaoHelper.getInstance().getSelectedIndex(true);
        Divisao divisao = DivisaoHelper.getInstance().getDivisaoByIndex(selectedDiv);

        TextView selectedDivisaoText = (TextView)view.findViewById(R.id.tabela_filter_div_selected);
        if(selectedDivisaoText != null && divisao != null) {
            selectedDivisaoText.setText(divisao.mNome);
        }

        // Cancel rolls the helpers back to the captured indexes before collapsing, undoing picks
        // made while the panel was open.
        View cancelButton = view.findViewById(R.id.tabela_filter_cancel);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restoreSavedFilters();
                    collapseView(filterRoot);
                }
            });
        }

        View acceptButton = view.findViewById(R.id.tabela_filter_accept);
        if(acceptButton != null) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // captureFilters runs first so the picks just accepted become the baseline
                    // that a later cancel restores. The table then reloads for the resolved
                    // modality id, and the title follows.
                    captureFilters();
                    saveFilterPreference();
                    collapseView(filterRoot);
                    loadTabela(selectedModalidadeId());
                    updateTitle();
                }
            });
        }
        View divisaoFilter = view.findViewById(R.id.tabela_filter_divisao);
        if(divisaoFilter != null) {
            divisaoFilter.setVisibility(DivisaoHelper.getInstance().hasOptions(false) ? View.VISIBLE : View.GONE);

            View divisaoOptions = divisaoFilter.findViewById(R.id.tabela_filter_divisao_options);
            View divisaoOptionsList = divisaoFilter.findViewById(R.id.tabela_filter_divisao_options_list);

            // Two or fewer divisions appear as inline buttons; more switch to the list row whose
            // click opens showDivisaoMenu. Example: 3 divisions hide the buttons and show the
            // list; 2 do the reverse.
            int divisaoSize = DivisaoHelper.getInstance().getDivisoes().size();

            divisaoOptions.setVisibility(divisaoSize > 2 ? View.GONE : View.VISIBLE);
            divisaoOptionsList.setVisibility(divisaoSize > 2 ? View.VISIBLE : View.GONE);
        }

        View modalidadeFilter = view.findViewById(R.id.tabela_filter_modalidade);
        if(modalidadeFilter != null) {
            // The modality row is hidden when the TABELA helper reports no options, and the sex
            // row below is hidden unless SexoHelper reports more than one sex.
            modalidadeFilter.setVisibility(ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).hasOptions(false) ? View.VISIBLE : View.GONE);
        }

        View sexoFilter = view.findViewById(R.id.tabela_filter_sexo);
        if(sexoFilter != null) {
            sexoFilter.setVisibility(SexoHelper.getInstance().hasMultiple() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pop-up of division names anchored on the division arrow. The picked title is mapped back to
     * its index with indexOf, so duplicate names always resolve to the first match.
     */
    private void showDivisaoMenu() {
        if(getView() == null)
            return;

        View button = getView().findViewById(R.id.tabela_filter_div_arrow);
        PopupMenu popup = new PopupMenu(getContext(), button);

        final List<String> divisaoNomes = DivisaoHelper.getInstance().getDivisaoNomes();
        if(divisaoNomes != null) {
            for(String divisaoNome : divisaoNomes) {
                popup.getMenu().add(divisaoNome);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // After storing the division, the helper is asked to realign the modality to it.
                // The selection is then read back, so the label and the accept button show
                // whatever the helper chose, or sem_modalidade when it chose nothing.
                if(divisaoNomes != null) {
                    int sel = divisaoNomes.indexOf(item.getTitle().toString());
                    DivisaoHelper.getInstance().saveSelectedDivisao(sel, true);
                    Modalidade selected = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());

                    ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).selectModalidadeByDivisao(selected);

                    setDivisaoText(item.getTitle().toString());
                    Modalidade newly = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());
                    updateModalidadeLabel(newly);
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Also enables the accept button only when a modality exists, so an empty choice cannot be
     * applied.
     */
    private void updateModalidadeLabel(Modalidade mod) {
        setModalidadeText(mod != null ? mod.mNome : getString(R.string.sem_modalidade));
        updateAcceptButton(mod);
    }

    /**
     * Without a view or with null text the label is left unchanged; setModalidadeText below
     * follows the same rule.
     */
    private void setDivisaoText(String text) {
        View view = getView();
        if(view == null)
            return;

        TextView selectedDivisaoText = (TextView)view.findViewById(R.id.tabela_filter_div_selected);
        if(selectedDivisaoText != null && text != null) {
            selectedDivisaoText.setText(text);
        }
    }

    private void setModalidadeText(String text) {
        View view = getView();
        if(view == null)
            return;

        TextView selectedModalidadeText = (TextView)view.findViewById(R.id.tabela_filter_mod_selected);
        if(selectedModalidadeText != null && text != null) {
            selectedModalidadeText.setText(text);
        }
    }

    /**
     * Same pattern as showDivisaoMenu, but a pick only stores the modality index and sets the
     * label text. It does not realign other filters or touch the accept button.
     */
    private void showModalidadeMenu() {
        if(getView() == null)
            return;

        View button = getView().findViewById(R.id.tabela_filter_mod_arrow);
        PopupMenu popup = new PopupMenu(getContext(), button);

        final List<String> modalidadeNomes = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeNomes();
        if(modalidadeNomes != null) {
            for(String modalidadeNome : modalidadeNomes) {
                popup.getMenu().add(modalidadeNome);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(modalidadeNomes != null) {
                    int sel = modalidadeNomes.indexOf(item.getTitle().toString());
                    ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).saveSelectedModalidade(sel);

                    setModalidadeText(item.getTitle().toString());
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Hides the empty view, shows the spinner and runs a new FaseBuildTask on the shared thread
     * pool. The task is given this fragment as its FasesListener.
     */
    private void loadTabela(String modalidadeId) {
        Log.d(TAG, "Task : " + modalidadeId);

        setEmptyVisibility(View.GONE);

        showLoading(View.VISIBLE);

        // Only the latest choice's phases are shown
        if (faseTask != null) {
            // cancel(false) does not interrupt a background step that is already running; it only
            // marks the task as cancelled.
            faseTask.cancel(false);
        }
        faseTask = new FaseBuildTask(this, modalidadeId);
        faseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * captureFilters must run before the panel is bound, so that a cancel in this first session
     * has a baseline to restore.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.tabela_fragment, container, false);

        viewPager = (ViewPager) root.findViewById(R.id.tabela_view_pager);
        // Keeps up to three pages on each side of the current page alive, so nearby phases are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);

        final int textColor = AppSettings.getSelectedTextColor(getActivity());
        tabLayout = (TabLayout) root.findViewById(R.id.sliding_tabs);
        tabLayout.setBackgroundColor(ColorUtils.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(textColor);
        // Unselected tabs use the whiteDisabled color and the selected tab uses the chosen text
        // color, matching the indicator.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.whiteDisabled), textColor);

        captureFilters();

        bindFilterViews(root);
        bindFilterListeners(root);

        loadTabela(selectedModalidadeId());

        updateTitle();

        return root;
    }

    /**
     * Entry point for the host to open or close the panel; the current visibility decides which
     * way it goes.
     */
    public void toggleFilter() {
        if(filterRoot != null) {
            if(filterRoot.getVisibility() == View.VISIBLE)
                collapseView(filterRoot);
            else
                expandView(filterRoot);
        }
    }

    public boolean isFilterVisible() {
        return filterRoot != null && filterRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Shrinks the height linearly from the measured height toward zero and sets the view to GONE
     * on the last frame. On that frame the height is not written, so it keeps its last partial
     * value until expandView overwrites it.
     */
    private void collapseView(final View view) {

        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                } else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        anim.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * Measures the view at the parent's exact width with unbounded height to get its full height,
     * so the parent must already be laid out. The height then grows in proportion to time and
     * switches to WRAP_CONTENT on the last frame, so later content changes can still resize the
     * panel.
     */
    private void expandView(final View view) {

        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration in ms equals the height in dp, for example 300 px at density 2.0 gives 150 ms.
        anim.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Builds the drawer_tabela text, then appends ": " and the modality name, plus the sex display
     * name only when more than one sex exists. It does nothing unless the host is a KnActivity.
     */
    private void updateTitle() {
        if(getActivity() instanceof KnActivity) {
            StringBuilder title = new StringBuilder();
            title.append(getString(R.string.drawer_tabela));

            Modalidade modalidade = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());

            if(modalidade != null) {
                title.append(": ");
                title.append(modalidade.mNome);

                if(SexoHelper.getInstance().hasMultiple()) {
                    title.append(" ");
                    title.append(modalidade.mSexo.mNomeExibicao);
                }
            }

            ((KnActivity)getActivity()).setDrawerTitle(title.toString());
        }
    }

    /**
     * Results that arrive after the fragment is detached or while it is being removed are dropped.
     * For a non-empty list, the adapter is rebuilt before the tabs are linked, because connectTabs
     * needs the new adapter.
     */
    @Override
    public void onFasesLoaded(List<Fase> fases) {

        if(!isAdded() || isRemoving()) {
            return;
        }

        if(fases != null && !fases.isEmpty()) {
            setupAdapter(fases);
            connectTabs();
            showLoading(View.GONE);
        }
        else {
            showLoading(View.GONE);
            showEmpty(View.VISIBLE);
        }
    }

    /**
     * VISIBLE shows the spinner and hides the tabs, pager and info view; GONE does the reverse.
     * Without a view nothing changes.
     */
    private void showLoading(int visibility) {
        if(getView() != null) {

            View loading = getView().findViewById(R.id.tabela_loading);
            if(loading != null){
                loading.setVisibility(visibility);
            }

            View tabs = getView().findViewById(R.id.sliding_tabs);
            if(tabs != null){
                tabs.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            View tabPager = getView().findViewById(R.id.tabela_view_pager);
            if(tabPager != null) {
                tabPager.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            View info = getView().findViewById(R.id.tabela_fragment_info);
            if(info != null) {
                info.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Searches the whole activity hierarchy rather than this fragment's view.
     */
    private void setEmptyVisibility(int visibility) {
        if(getActivity() != null) {
            View tabelaEmpty = getActivity().findViewById(R.id.tabela_empty);
            if(tabelaEmpty != null) {
                tabelaEmpty.setVisibility(visibility);
            }
        }
    }

    /**
     * Only the empty view follows the argument; the tabs and pager are always hidden.
     */
    private void showEmpty(int visibility) {
        if(getView() == null) {
            return;
        }

        View tabelaEmpty = getView().findViewById(R.id.tabela_empty);
        if(tabelaEmpty != null) {
            tabelaEmpty.setVisibility(visibility);
        }

        View tabs = getView().findViewById(R.id.sliding_tabs);
        if(tabs != null) {
            tabs.setVisibility(View.GONE);
        }

        View tabPager = getView().findViewById(R.id.tabela_view_pager);
        if(tabPager != null) {
            tabPager.setVisibility(View.GONE);
        }
    }

    /**
     * After a pick, the division and sex button groups both realign the modality through the
     * helper and refresh the label and accept state. They then rebind the whole panel, so row
     * visibility and labels match the helpers.
     */
    private void bindFilterListeners(View root) {

        if(root == null) {
            return;
        }

        TabelaFilterLayout divisaoOptions = (TabelaFilterLayout)root.findViewById(R.id.tabela_filter_divisao_options);
        if(divisaoOptions != null) {
            divisaoOptions.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Modalidade selected = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());

                    ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).selectModalidadeByDivisao(selected);

                    Modalidade newly = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());
                    updateModalidadeLabel(newly);

                    bindFilterViews(getView());
                }
            });
        }

        TabelaFilterLayout sexoOptions = (TabelaFilterLayout)root.findViewById(R.id.tabela_filter_sexo_options);
        if(sexoOptions != null) {
            sexoOptions.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Modalidade selected = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());

                    ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).selectModalidadeBySexo(selected);

                    Modalidade newly = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId());
                    updateModalidadeLabel(newly);

                    bindFilterViews(getView());
                }
            });
        }
    }

    /**
     * The helpers are rolled back before the view check, so the rollback happens even when no view
     * exists. Buttons and the modality label are refreshed only when there is a view.
     */
    private void restoreSavedFilters() {
        DivisaoHelper.getInstance().saveSelectedDivisao(savedDivisaoIndex, true);
        SexoHelper.getInstance().setSelected(savedSexoIndex, true);
        ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).saveSelectedModalidade(savedModalidadeIndex);

        if(getView() == null)
            return;

        TabelaFilterLayout divisaoOptions = (TabelaFilterLayout)getView().findViewById(R.id.tabela_filter_divisao_options);
        if(divisaoOptions != null) {
            divisaoOptions.selectButton(savedDivisaoIndex);
        }
        TabelaFilterLayout sexoOptions = (TabelaFilterLayout)getView().findViewById(R.id.tabela_filter_sexo_options);
        if(sexoOptions != null) {
            sexoOptions.selectButton(savedSexoIndex);
        }

        updateModalidadeLabel(ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getModalidadeByDbId(selectedModalidadeId()));
    }

    /**
     * Only marks setup as done in AppSettings; it stores none of the filter picks itself.
     */
    private void saveFilterPreference() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        AppSettings.setSetupDone(activity.getApplicationContext(), true);
    }

    /**
     * With no modality the button is disabled and drawn at half opacity (alpha 0.5).
     */
    private void updateAcceptButton(Modalidade modalidade) {
        View root = getView();
        if(root == null) {
            return;
        }

        View acceptButton = root.findViewById(R.id.tabela_filter_accept);
        if(acceptButton == null) {
            return;
        }

        boolean validModality = modalidade != null;
        acceptButton.setEnabled(validModality);
        acceptButton.setAlpha(validModality ? 1f : 0.5f);
    }

    /**
     * Takes the baseline for restoreSavedFilters; called at view creation and on accept.
     */
    private void captureFilters() {
        savedSexoIndex = SexoHelper.getInstance().getSelectedIndex(true);
        savedDivisaoIndex = DivisaoHelper.getInstance().getSelectedIndex(true);
        savedModalidadeIndex = ModalidadeHelper.getInstanceForMode(ViewMode.TABELA).getSelectedIndex();
    }
}
