/*
 * Backs a list view with one row per IconItem, reading the item's icon, label and selected flag
 * again on every getView call. The list belongs to the caller and is shared with it, so a flag
 * change made by toggleItem is visible in the caller's own items. That change reaches the screen
 * through the following notifyDataSetChanged.
 */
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
import com.meizu.watch.health.IconItem;

import java.util.List;

/**
 * Rows of an icon, a label and a check box that shows the item's selected flag. toggleItem flips
 * the flag in the caller's item; nothing else is stored.
 */
public class CheckboxAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so items the caller adds or removes appear after the next
     * notifyDataSetChanged.
     */
    private final List<IconItem> items;

    public CheckboxAdapter(Context context, List<IconItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * position must lie in 0..getCount()-1, otherwise List.get throws IndexOutOfBoundsException.
     */
    public void toggleItem(int position) {
        IconItem item = items.get(position);
        item.setSelected(!item.isSelected());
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
        // The id is only the position, so it moves with the item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous item, so every view below is set again on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_check_item, parent, false);
        }
        IconItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(item.getIcon());
        // Visibility is set on each bind, because a recycled row may have been hidden for an
        // earlier item with no icon.
        icon.setVisibility(item.getIcon() == null ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getLabel());
        ((CompoundButton) convertView.findViewById(R.id.checkBox)).setChecked(item.isSelected());
        return convertView;
    }
}
