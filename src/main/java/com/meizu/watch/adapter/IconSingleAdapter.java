package com.meizu.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.watch.R;
import com.meizu.watch.health.SelectItem;

/**
 * Single choice among rows of an icon and a text; the chosen row is marked. A selected index
 * outside the rows (such as -1) marks none.
 */
public class IconSingleAdapter extends BaseAdapter {
    private final Context context;
    private final SelectItem[] items;
    private int selected;

    /**
     * The boolean is passed by the callers (false); the rows look the same either way.
     */
    public IconSingleAdapter(Context context, SelectItem[] items, int selected, boolean unused) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public SelectItem getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_radio_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(items[position].getIconRes());
        icon.setVisibility(View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.title)).setText(items[position].getTextRes());
        ((CompoundButton) convertView.findViewById(R.id.checkBox)).setChecked(position == selected);
        return convertView;
    }
}
