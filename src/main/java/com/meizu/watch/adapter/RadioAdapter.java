/*
 * Maps list positions onto a SparseArray of Option entries: position i reads the i-th entry in
 * ascending key order. The selected field holds a position, not a key, and both setSelected and
 * getSelected work in positions. getView asks WatchManager for the authentication state on every
 * call, so the colours only follow a state change when the list redraws, which invalidate or
 * setSelected triggers.
 */
package com.meizu.watch.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;

/**
 * Single choice among watch modes, each a title over a tip, in key order; the chosen row is
 * marked. The texts are greyed while the watch is not authenticated, as read on each redraw;
 * invalidate redraws the rows after the watch state changes.
 */
public class RadioAdapter extends BaseAdapter {

    /**
     * A mode's title and tip, as string resource ids.
     */
    public static class Option {
        final int titleRes;
        final int tipRes;

        public Option(int titleRes, int tipRes) {
            this.titleRes = titleRes;
            this.tipRes = tipRes;
        }
    }

    private final Context context;
    /**
     * For example, keys 3 and 7 give positions 0 and 1, and getItemId(1) returns 7.
     */
    private final SparseArray<Option> items;
    /**
     * A value outside 0..getCount()-1, such as -1, leaves every row unchecked, since getView only
     * compares it with ==.
     */
    private int selected;

    public RadioAdapter(Context context, SparseArray<Option> items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public void invalidate() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Option getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_radio_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView tip = (TextView) convertView.findViewById(R.id.info);
        title.setText(items.valueAt(position).titleRes);
        tip.setText(items.valueAt(position).tipRes);
        tip.setVisibility(View.VISIBLE);
        // Queried once per row, so rows bound at different moments during a state change can
        // differ until the next redraw.
        if (WatchManager.getInstance().isAuthenticated()) {
            title.setTextColor(context.getResources().getColor(R.color.my_watch_title_text_color));
            tip.setTextColor(context.getResources().getColor(R.color.my_watch_info_text_color));
        } else {
            title.setTextColor(context.getResources().getColor(R.color.my_watch_disable_text_color));
            tip.setTextColor(context.getResources().getColor(R.color.my_watch_disable_text_color));
        }
        ((CompoundButton) convertView.findViewById(R.id.checkBox)).setChecked(position == selected);
        return convertView;
    }
}
