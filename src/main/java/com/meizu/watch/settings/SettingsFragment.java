/*
 * Top-level settings screen: a list of three fixed rows that open find-phone settings, open help,
 * or clear the account and return to login. The rows live in a static SparseArray keyed by fixed
 * ids. The adapter maps list positions to those entries and exposes each key as the item id, and
 * the click listener switches on that id. The adapter is created in onCreate, attached in
 * onViewInflated and invalidated on every onResume.
 */
package com.meizu.watch.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.user.AccountLoginActivity;
import com.meizu.watch.user.HelpActivity;

public class SettingsFragment extends BaseFragment {

    public static final String TAG = SettingsFragment.class.getSimpleName();
    @Bind(R.id.topInfo)
    LinearLayout mTopInfo;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.listView)
    ListView mList;

    private SettingsAdapter adapter;
    /**
     * Static and filled once when the class loads, so every instance shares the same rows;
     * SparseArray keeps keys ascending, so positions 0, 1 and 2 hold -87162880, -87162879 and
     * -87162878, and row order follows the keys rather than insertion order.
     */
    private static SparseArray<SettingsItem> settingsItems;

    /**
     * One row: a title string resource, optional info text (null hides the info line) and whether
     * the arrow shows.
     */
    private static class SettingsItem {
        int titleResId;
        String info;
        boolean showArrow;

        public SettingsItem(int title, String info, boolean showArrow) {
            this.titleResId = title;
            this.info = info;
            this.showArrow = showArrow;
        }

        public SettingsItem(int title, boolean showArrow) {
            this(title, null, showArrow);
        }
    }

    static {
        settingsItems = new SparseArray<SettingsItem>(3);
        settingsItems.put(-87162880, new SettingsItem(R.string.settings_find_phone, true));
        settingsItems.put(-87162879, new SettingsItem(R.string.help_setting, true));
        settingsItems.put(-87162878, new SettingsItem(R.string.str_router_system_exit, true));
    }

    private class SettingsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public SettingsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * position runs from 0 to getCount()-1, and valueAt reads the entry at that sorted
         * position.
         */
        public SettingsItem itemAt(int position) {
            return settingsItems.valueAt(position);
        }

        /**
         * Uses notifyDataSetInvalidated, rather than notifyDataSetChanged, to tell the list its
         * current data is no longer valid.
         */
        public void refresh() {
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return settingsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The key becomes the item id so the click handler can switch on it; the int cast
            // there loses nothing because the keys are ints.
            return settingsItems.keyAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row caches its child views in a ViewHolder stored as its tag, and a recycled
            // row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_watch_settings, parent, false);
                convertView.setTag(holder);
                holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.infoView = (TextView) convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SettingsItem item = itemAt(position);
            holder.titleView.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
            holder.infoView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
            holder.titleView.invalidate();
            holder.infoView.invalidate();
            holder.arrowImg.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
            holder.titleView.setText(item.titleResId);
            // Every current row is built without info, so this line is hidden for all three.
            if (item.info != null) {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(item.info);
            } else {
                holder.infoView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView arrowImg;
        public TextView titleView;
        public TextView infoView;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so it exists before onViewInflated attaches it and onResume refreshes it.
        adapter = new SettingsAdapter(getActivity());
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dispatching on the row's key keeps each action tied to its item whatever its
                // position.
                switch ((int) adapter.getItemId(i)) {
                    case -87162880: {
                        // The four animations are enter, exit, pop-enter and pop-exit, and
                        // addToBackStack lets Back return to this list.
                        getFragmentManager().beginTransaction().setCustomAnimations(
                                R.anim.in_from_right,
                                R.anim.out_from_left,
                                R.anim.in_from_left,
                                R.anim.out_from_right)
                                .replace(R.id.fragment_container, new FindPhoneFragment())
                                .addToBackStack(FindPhoneFragment.TAG).commit();
                        break;
                    }
                    case -87162879: {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HelpActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case -87162878: {
                        // Clears the account, opens login and finishes this activity, so the
                        // settings screen closes after sign-out.
                        AccountManager.getInstance().clearAccount();
                        startActivity(new Intent(getActivity(), AccountLoginActivity.class));
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        AnalyticsAgent.onPageStart(TAG);
        mTitleBar.setTitle(getString(R.string.sliding_menu_settings), true);
        mTitleBar.refresh();
        if (Logger.debugEnabled) Logger.logger1.warn(TAG, "onResume");
        mTopInfo.invalidate();
        // Invalidates the list on every onResume so the rows are rebuilt.
        adapter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(TAG);
    }
}
