/*
 * Shows one category of locals in a list. setType stores the type in the fragment arguments, and
 * onCreateView reads it back from there. loadLocals uses the type to pick which helper supplies
 * the items, and getEmptyText uses it to word the empty-list text. The loaded list goes to
 * LocalRowAdapter together with the type and host activity, and the EmptyRecyclerView switches to
 * the empty text view when the adapter has no rows. setType must be called before the view is
 * created, because onCreateView reads the type only from the arguments.
 */
package com.solvavik.activity.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.helpers.AlojamentoHelper;
import app.helpers.FestaHelper;
import app.helpers.GinasioHelper;
import app.helpers.ParceiroHelper;
import app.ui.decoration.ListDivider;

import com.solvavik.activity.CustomLayoutManager;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Local;
import com.solvavik.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LocalListFragment extends Fragment {

    private Local.LocalTypes type;

    /**
     * The type also goes into the arguments bundle, so it is still available when the system
     * recreates the fragment from its arguments.
     */
    public void setType(Local.LocalTypes type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The field is reloaded from the arguments rather than trusted, because the field value is
        // lost when the fragment is recreated.
        this.type = (Local.LocalTypes) getArguments().getSerializable("type");
        View rootView = inflater.inflate(R.layout.local_item_fragment, container, false);
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.local_item_empty);
        emptyTextView.setText(this.getEmptyText());

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.local_item_list);
        recyclerView.setEmptyView(emptyTextView);
        List<Local> locals = this.loadLocals();
        // Passing -1 as the expanded position starts the list with every row collapsed.
        LocalRowAdapter adapter = new LocalRowAdapter(locals, this.type, this.getActivity(), -1);
        recyclerView.setAdapter(adapter);
        ListDivider.Builder dividerBuilder = ListDivider.with(this.getContext());
        dividerBuilder.size(20);
        dividerBuilder.color(0);
        dividerBuilder.build().attachTo(recyclerView);
        recyclerView.setLayoutManager(new CustomLayoutManager(this.getActivity()));
        return rootView;
    }

    /**
     * Each case copies the helper's list into a fresh List<Local>, which accepts the
     * wildcard-typed subtype lists. If the type matches none of the cases the list stays empty and
     * the empty view is shown.
     */
    private List<Local> loadLocals() {
        List<Local> fullLocals = new ArrayList<>();
        switch (this.type) {
            case JOGOS: {
                List<? extends Local> locals = GinasioHelper.getInstance().getGinasios();
                fullLocals.addAll(locals);
                break;
            }
            case ALOJAS: {
                List<? extends Local> locais = AlojamentoHelper.getInstance().getAlojamentos();
                fullLocals.addAll(locais);
                break;
            }
            case FESTAS: {
                List<? extends Local> locais = FestaHelper.getInstance().getFestas();
                fullLocals.addAll(locais);
                break;
            }
            case PARCEIROS: {
                List<? extends Local> locals = ParceiroHelper.getInstance().getParceiros();
                fullLocals.addAll(locals);
                break;
            }
        }
        return fullLocals;
    }

    private String getEmptyText() {
        // The type's title is substituted into the formatted empty-text string resource.
        return this.getString(R.string.local_empty_text, this.type.getTitle());
    }
}
