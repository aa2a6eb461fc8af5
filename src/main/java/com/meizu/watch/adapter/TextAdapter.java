package com.meizu.watch.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meizu.watch.R;

/**
 * One text row per entry of a SparseArray whose values are string resource ids, in key order.
 * Position i is the entry at index i, so keyAt(position) gives back the caller's key.
 */
public class TextAdapter extends BaseAdapter {
    private final Context context;
    private final SparseArray<Integer> items;

    public TextAdapter(Context context, SparseArray<Integer> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Integer getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_text_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(items.valueAt(position));
        return convertView;
    }
}
