package com.meizu.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.meizu.watch.R;
import com.meizu.watch.health.IconItem;
import com.meizu.watch.lib.widget.SwitchItemHolder;

import java.util.List;

/**
 * Rows of an icon, a label and a switch that shows the item's selected flag. Flipping a switch
 * stores the new state in the item and tells the listener the row and state. While the adapter
 * is disabled the switches cannot be flipped.
 */
public class SwitchAdapter extends BaseAdapter {

    public interface OnItemSwitchListener {
        void onItemSwitched(int position, boolean isChecked);
    }

    private final Context context;
    private final List<IconItem> items;
    private boolean enabled;
    private final OnItemSwitchListener listener;

    public SwitchAdapter(Context context, List<IconItem> items, boolean enabled, OnItemSwitchListener listener) {
        this.context = context;
        this.items = items;
        this.enabled = enabled;
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IconItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwitchItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_switch_item, parent, false);
            holder = new SwitchItemHolder(convertView, 0, 0);
            convertView.setTag(holder);
        } else {
            holder = (SwitchItemHolder) convertView.getTag();
        }
        final IconItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.icon.setVisibility(item.getIcon() == null ? View.GONE : View.VISIBLE);
        holder.title.setText(item.getLabel());
        // The state is set before the row's listener, so a recycled row does not report it.
        holder.toggle.setCheckedUpdate(item.isSelected());
        holder.toggle.setEnabled(enabled);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                listener.onItemSwitched(position, isChecked);
            }
        });
        return convertView;
    }
}
