/*
 * Shows a list of strings as platform single-choice rows, with only the row at selectedIndex
 * checked. The index is fixed at construction, so changing the selection means building a new
 * adapter. An index outside the list leaves every row unchecked.
 */
package com.solvavik.activity.tabela;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class SingleChoiceAdapter extends ArrayAdapter<String> {

    private int selectedIndex = 0;
    private LayoutInflater inflater;

    public SingleChoiceAdapter(Context context, List<String> texts, int selectedIndex) {
        super(context, 0, texts);
        this.selectedIndex = selectedIndex;
        this.inflater = LayoutInflater.from(context);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleChoiceHolder holder;

        if (convertView == null) {
            final int layout = android.R.layout.select_dialog_singlechoice;
            convertView = inflater.inflate(layout, parent, false);
            holder = new SingleChoiceHolder();
            holder.label = convertView.findViewById(android.R.id.text1);
            // Text size is set only when a row is created; recycled rows keep it.
            holder.label.setTextSize(16.0f);
            convertView.setTag(holder);

        } else {
            holder = (SingleChoiceHolder) convertView.getTag();

        }

        // The check state is set on every bind, so a recycled row never keeps the mark of the item
        // it showed before.
        if (holder.label != null) {
            holder.label.setChecked(position == selectedIndex);
            holder.label.setText(getItem(position));
        }
        return convertView;
    }

    static class SingleChoiceHolder {
        CheckedTextView label;
    }
}
