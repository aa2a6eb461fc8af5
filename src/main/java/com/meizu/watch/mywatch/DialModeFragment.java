/*
 * Lets the user pick one of two dial modes for the watch from a radio list. The adapter's starting
 * choice comes from AppSettings. A tap selects the row when no OTA session is ready and the watch
 * is authenticated; if the choice differs from the stored mode, it shows a progress dialog and
 * posts a set-mode request. ResultEvent replies close that dialog, and a failure also moves the
 * selection back to the stored mode. NewStateEvent makes the adapter redraw.
 */
package com.meizu.watch.mywatch;

import android.app.Dialog;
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
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.util.WatchCommand;

public class DialModeFragment extends BaseFragment {
    public static final String dialModeTag = DialModeFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.listView)
    ListView mList;

    private RadioAdapter modeAdapter;
    private Dialog progressDialog = null;

    /**
     * Holds two fixed options keyed by these numbers, each with a title and a tip string; the map
     * is static, so every instance of this fragment shares it.
     */
    private static SparseArray<RadioAdapter.Option> modeItems = new SparseArray<RadioAdapter.Option>(2);

    static {
        modeItems.put(-70385664, new RadioAdapter.Option(R.string.dial_mode_query,
                R.string.dial_mode_query_tip));
        modeItems.put(-70385663, new RadioAdapter.Option(R.string.dial_mode_roll,
                R.string.dial_mode_roll_tip));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dial_mode, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);

        // A stored mode of 0 selects the first row, and any other value selects the second; for
        // example, a stored 1 or 5 both give 1.
        int selected = AppSettings.getInstance().getDialMode() == 0 ?
                0 : 1;

        modeAdapter = new RadioAdapter(getActivity(), modeItems, selected);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        mList.setAdapter(modeAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cannot set dial mode when ota is active
                if (WatchManager.getInstance().isOtaSessionReady()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                    return;
                }

                // A tap while not authenticated does nothing, and no message is shown.
                if (WatchManager.getInstance().isAuthenticated()) {
                    modeAdapter.setSelected(position);
                    // Posting only on a real change avoids a request and a dialog when the current
                    // mode is tapped again.
                    if (AppSettings.getInstance().getDialMode() != modeAdapter.getSelected()) {
                        progressDialog = com.meizu.watch.lib.util.DialogUtils.showLoadingWithStyle(
                                getActivity(),
                                getString(R.string.dial_mode_setting),
                                false
                        );
                        // The dialog opened here stays up until a WATCH_SET_MODE_RESP or
                        // WATCH_SET_MODE_FAILED_RESP result arrives.
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_MODE,
                                1,
                                modeAdapter.getSelected())
                        ));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(dialModeTag);
        mTitleBar.setTitle(getString(R.string.my_watch_dial_mode), true);
        mTitleBar.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(dialModeTag);
    }

    /**
     * Any watch state change makes the adapter redraw its rows; the state itself is only logged.
     */
    public void onEventMainThread(NewStateEvent evt) {
        if (Logger.debugEnabled) {
            Logger.instance.debug(dialModeTag, "onNewState: state=" + evt.state);
        }
        modeAdapter.invalidate();
    }

    public void onEventMainThread(ResultEvent evt) {
        switch (evt.result) {
            case WATCH_SET_MODE_RESP:
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                break;
            case WATCH_SET_MODE_FAILED_RESP:
                // Points the radio selection back at the mode read from AppSettings, undoing the
                // tapped row.
                modeAdapter.setSelected(AppSettings.getInstance().getDialMode());
                ToastUtils.showToast(getActivity(), R.string.dial_mode_set_failed);
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                break;
        }
    }
}
