/*
 * Binds each String to the title of a radio-style row and checks the row whose position equals
 * selected. The list is held by reference, so the caller's edits appear after the next
 * notifyDataSetChanged, such as the one setSelected triggers.
 */
package com.meizu.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meizu.watch.R;

import java.util.List;

/**
 * Single choice among text rows; the chosen row is marked.
 */
public class SingleChoiceAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;
    /**
     * For example, with three strings, 2 checks the last row, while 3 or -1 checks none.
     */
    private int selected;

    /**
     * The boolean is passed by the callers (false); the rows look the same either way.
     */
    public SingleChoiceAdapter(Context context, List<String> items, int selected, boolean unused) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    /**
     * There is no range check, because the value is only compared in getView; an out-of-range
     * position just clears the check.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the title and the check box are set below, so other views in this layout keep
            // their inflated state.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_radio_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(items.get(position));
        ((CompoundButton) convertView.findViewById(R.id.checkBox)).setChecked(position == selected);
        return convertView;
    }
}
