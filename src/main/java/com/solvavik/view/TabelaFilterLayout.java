/*
 * Row of TabelaFilterButton chips for picking one entry from a list held by a shared helper,
 * chosen by the filterType attribute: 0 lists sexes by name from SexoHelper, 1 lists divisions by
 * id from DivisaoHelper, and any other value adds no buttons. Each chip is tagged with its list
 * index and starts selected if that index matches the helper's stored selection. A click marks
 * only the clicked chip, saves the new index through the matching helper and then passes the click
 * on to the listener set with setClickListener.
 */
package com.solvavik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.helpers.DivisaoHelper;
import app.helpers.SexoHelper;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Divisao;
import com.solvavik.models.Sexo;

import java.util.ArrayList;
import java.util.List;

public class TabelaFilterLayout extends LinearLayout implements View.OnClickListener {

    private List<TabelaFilterButton> filterButtons = new ArrayList<>();
    private int filterType;
    /**
     * Gets each click after the selection has been saved; may stay null.
     */
    private OnClickListener clickListener;

    public TabelaFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TabelaFilterLayout);
        if (attributes != null) {
            try {
                this.filterType = attributes.getInteger(R.styleable.TabelaFilterLayout_filterType, 0);
            } finally {
                attributes.recycle();
            }
            // Buttons are built once, here, so later changes to the helper lists do not show.
            this.populateButtons();
        } else {
            this.filterType = 0;
        }
    }

    private void populateButtons() {
        if (this.filterType == 0) {
            List<Sexo> sexos = SexoHelper.getInstance().getSexos();
            int selectedSexoIndex = SexoHelper.getInstance().getSelectedIndex(true);
            if (sexos != null) {
                for (Sexo sexo : sexos) {
                    TabelaFilterButton button = new TabelaFilterButton(this.getContext(), sexo.mNome);
                    // The Integer tag is the entry's list index, used to mark the starting
                    // selection and as the value saved on click.
                    button.setTag(sexos.indexOf(sexo));
                    button.setSelected(selectedSexoIndex == sexos.indexOf(sexo));
                    button.setOnClickListener(this);
                    this.filterButtons.add(button);
                    this.addView(button);
                }
            }
        } else if (this.filterType == 1) {
            List<Divisao> divisoes = DivisaoHelper.getInstance().getDivisoes();
            int selectedDivisaoIndex = DivisaoHelper.getInstance().getSelectedIndex(true);
            if (divisoes != null) {
                for (Divisao divisao : divisoes) {
                    TabelaFilterButton button = new TabelaFilterButton(this.getContext(), divisao.mId);
                    button.setTag(divisoes.indexOf(divisao));
                    button.setSelected(selectedDivisaoIndex == divisoes.indexOf(divisao));
                    button.setOnClickListener(this);
                    this.filterButtons.add(button);
                    this.addView(button);
                }
            }
        }
    }

    public void selectButton(int index) {
        for (TabelaFilterButton button : this.filterButtons) {
            // Selects the chip whose tag equals index and clears the rest, without saving or
            // notifying; an index no chip carries clears all of them.
            button.setSelected(button.getTag() instanceof Integer && (int) button.getTag() == index);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.filterButtons != null) {
            for (TabelaFilterButton button : this.filterButtons) {
                // Tags are compared by reference; the clicked view is one of these buttons, so its
                // own tag object matches it and no other.
                if (button.getTag() == v.getTag()) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
        }
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            if (this.filterType == 0) {
                SexoHelper.getInstance().setSelected((Integer) tag, true);
            } else if (this.filterType == 1) {
                DivisaoHelper.getInstance().saveSelectedDivisao((Integer) tag, true);
            }
        }
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
