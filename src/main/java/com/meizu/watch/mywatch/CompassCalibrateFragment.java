/*
 * Drives compass calibration on the watch from one tip text and one button. A tap posts a
 * start-calibration request on the EventBus and disables the button. ResultEvent replies then
 * re-enable the button on stop or failure, or show progress 0 on start, and IndexEvent values
 * update the progress text. onResume rebuilds the same states from WatchManager, so the screen
 * matches a calibration already in progress when it is shown again.
 */
package com.meizu.watch.mywatch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.IndexEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.util.WatchCommand;

public class CompassCalibrateFragment extends BaseFragment {

    public static final String compassCalibrateTag = CompassCalibrateFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.compassTip)
    TextView mCompassTip;
    @Bind(R.id.calibrateBtn)
    Button mCalibrateBtn;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_compass_calibrate, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        mCalibrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a stop or failure reply re-enables it, which
                // blocks a second start request while one is pending.
                EventBus.post(
                        new WrapEvent(new RequestEvent(WatchCommand.WATCH_START_COMPASS_CALIBRATE)));
                mCompassTip.setText(R.string.my_watch_calibrate_compass_tip_2);
                mCalibrateBtn.setEnabled(false);
                mCalibrateBtn.setText(getString(R.string.my_watch_wait_start_calibrate_compass));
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
        AnalyticsAgent.onPageStart(compassCalibrateTag);
        mTitleBar.setTitle(getString(R.string.my_watch_calibrate_compass), false);
        mTitleBar.refresh();

        // State is read back from WatchManager rather than kept here, so returning to the screen
        // mid-calibration shows the waiting tip and the current progress value on the button.
        if (WatchManager.getInstance().isCalibrating()) {
            mCompassTip.setText(R.string.my_watch_calibrate_compass_tip_2);
            mCalibrateBtn.setEnabled(false);
            mCalibrateBtn.setText(
                    getString(R.string.my_watch_calibrate_compass_progress,
                            WatchManager.getInstance().getCalibrateProgress()));
        } else {
            mCompassTip.setText(R.string.my_watch_calibrate_compass_tip_1);
            mCalibrateBtn.setEnabled(true);
            mCalibrateBtn.setText(R.string.my_watch_start_calibrate_compass);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(compassCalibrateTag);
    }

    /**
     * Each handled reply sets the tip, the enabled state and the button text together; any other
     * result leaves the screen as it is.
     */
    public void onEventMainThread(ResultEvent event) {
        switch (event.result) {
            case WATCH_STOP_COMPASS_CALIBRATE_RESP: {
                mCompassTip.setText(R.string.my_watch_calibrate_compass_tip_1);
                mCalibrateBtn.setEnabled(true);
                mCalibrateBtn.setText(R.string.my_watch_start_calibrate_compass);
                break;
            }

            case WATCH_START_COMPASS_CALIBRATE_RESP: {
                mCompassTip.setText(R.string.my_watch_calibrate_compass_tip_2);
                mCalibrateBtn.setEnabled(false);
                mCalibrateBtn.setText(
                        getString(R.string.my_watch_calibrate_compass_progress, 0)
                );
                break;
            }

            // On failure the user sees a toast, and the screen returns to its idle, tappable
            // state.
            case WATCH_START_COMPASS_CALIBRATE_FAIL_RESP:
                ToastUtils.showToast(getActivity(), getString(R.string.my_watch_calibrate_compass_failed));
                mCompassTip.setText(R.string.my_watch_calibrate_compass_tip_1);
                mCalibrateBtn.setEnabled(true);
                mCalibrateBtn.setText(R.string.my_watch_start_calibrate_compass);
                break;
        }
    }

    public void onEventMainThread(IndexEvent event) {
        // Only progress values from 0 to 100 are shown; for example, 42 becomes the progress text
        // with 42, while -1 or 101 leaves the button text unchanged.
        if (event.index >= 0 && event.index <= 100) {
            mCalibrateBtn.setText(
                    getString(R.string.my_watch_calibrate_compass_progress, event.index));
        }
    }
}
