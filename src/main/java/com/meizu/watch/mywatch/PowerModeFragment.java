/*
 * Lets the user pick one of two watch power modes from a radio list. The list starts on the first
 * option when the stored power mode is 0 and on the second otherwise. A tap while the watch is
 * authenticated moves the selection. If the new position differs from the stored mode, the tap
 * also posts a WATCH_SET_MODE request carrying the position and the stored power mode flag. A
 * NewStateEvent redraws the list, and resume and pause bracket the analytics page.
 */
package com.meizu.watch.mywatch;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.adapter.RadioAdapter;
import com.meizu.watch.event.NewStateEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.util.WatchCommand;

/**
 * 手表电量模式设置
 */
public class PowerModeFragment extends BaseFragment{

    public static final String logTag = PowerModeFragment.class.getSimpleName();

    /**
     * Shared by all instances; SparseArray keeps its keys sorted, so the smaller key sits at index
     * 0, making the normal option position 0 and the low option position 1.
     */
    private static SparseArray<RadioAdapter.Option> modeItems;

    static{
        modeItems = new SparseArray<RadioAdapter.Option>(2);
        modeItems.put(-70385664,new RadioAdapter.Option(R.string.power_mode_normal,R.string.power_mode_normal_tip));
        modeItems.put(-70385663,new RadioAdapter.Option(R.string.power_mode_low,R.string.power_mode_low_tip));
    }

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.listView)
    ListView mList;

    private RadioAdapter modeAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dial_mode,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // Any stored mode other than 0 selects position 1; for example, a stored 2 also shows the
        // second option.
        modeAdapter = new RadioAdapter(getActivity(),modeItems, AppSettings.getInstance().getPowerMode() == 0?0:1);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        mList.setAdapter(modeAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without authentication the tap is ignored entirely and the selection stays as it
                // was.
                if(WatchManager.getInstance().isAuthenticated()) {
                    modeAdapter.setSelected(position);
                    // The stored mode is compared with the list position, so tapping the option
                    // already stored posts nothing.
                    if(AppSettings.getInstance().getPowerMode() != modeAdapter.getSelected()){
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_MODE,modeAdapter.getSelected(), AppSettings.getInstance().getPowerModeFlag())));
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if(Logger.debugEnabled)Logger.log.warn(logTag, "onStop");
    }

    public void onEventMainThread(NewStateEvent event){
        if(Logger.debugEnabled)Logger.log.warn(logTag, "onNewState: state=" + event.state);
        modeAdapter.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(logTag);
        mTitleBar.setTitle(getString(R.string.my_watch_power_mode),true);
        mTitleBar.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(logTag);
    }
}
