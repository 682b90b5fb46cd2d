/*
 * Selectable filter chip that inflates its own layout and shows a title; its selected flag drives
 * the inner root's selected state and the title color, primary when selected and accent otherwise.
 */
package com.solvavik.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ColorUtils;

import com.solvavik.lhesp2020.R;

public class TabelaFilterButton extends LinearLayout {

    private boolean selected = false;
    private String title;

    public TabelaFilterButton(Context context, String title) {
        super(context);
        this.title = title;
        this.inflateLayout();
    }

    private void inflateLayout() {
        inflate(this.getContext(), R.layout.tabela_filter_custom_btn, this);
        this.refreshState();
    }

    private void refreshState() {
        View root = this.findViewById(R.id.tabela_filter_btn_root);
        if (root != null) {
            root.setSelected(this.selected);
            TextView titleTxt = (TextView) this.findViewById(R.id.tabela_filter_btn_title);
            if (titleTxt != null) {
                titleTxt.setText(title);
                // The color is read back from root after setting it, so it always follows the
                // stored flag.
                titleTxt.setTextColor(root.isSelected() ? ColorUtils.getPrimaryColor() : ColorUtils.getAccentColor());
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.refreshState();
    }
}
