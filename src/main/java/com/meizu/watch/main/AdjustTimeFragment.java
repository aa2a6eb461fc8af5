/*
 * Lets the user drag the watch hands on a clock widget, then sends the chosen time to the watch in
 * two steps over the event bus. A tap on the button while idle moves the screen to syncing and
 * sends a start-timing request. When the start response arrives, the hour and minute from the
 * clock are sent in a set-time request. When the set-time response arrives, the screen is marked
 * done and the activity is finished. Either failure response returns the screen to idle so the
 * user can try again. The state field, which is changed only through updateButtonState, is read by
 * the click handler to block a second request while one is running.
 */
package com.meizu.watch.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import butterknife.Bind;

import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.AdjustTimeClock;
import com.meizu.watch.widget.RichTextView;

import java.util.Locale;

public class AdjustTimeFragment extends BaseFragment {

    public static final String TAG = AdjustTimeFragment.class.getSimpleName();

    // Button
    @Bind(R.id.adjust_time_button)
    Button btnAdjustTime;
    @Bind(R.id.adjust_time_clock)
    AdjustTimeClock clockView;
    /**
     * The three values are the only states updateButtonState accepts. The done state differs from
     * idle only in that the button stays disabled.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_SYNCING = 1;
    private final int STATE_DONE = 2;
    // 0: 未开始自动校准; 1：自动校准中; 2：自动校准结束。
    private int state = STATE_IDLE;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout titleBarLayout;
    @Bind(R.id.adjustTimeTip)
    RichTextView mAdjustTimeTip;
    private WatchManager deviceManager;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_adjust_time, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabled here so that onEventMainThread below receives the watch's command results.
        setAutoRegisterEvent(true);
        deviceManager = WatchManager.getInstance();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        showTip(R.string.adjust_time_tip);
        // The hands of AdjustTimeClock can be dragged only once adjusting is enabled.
        clockView.setAdjustEnable(true);
        titleBarLayout.setTitle(getString(R.string.adjust_hour_hand_title), false);
        titleBarLayout.refresh();
        btnAdjustTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps in the syncing or done state are ignored. The button is also disabled in
                // both of those states.
                if (state == STATE_IDLE) {
                    startTiming();
                }
            }
        });
        // Zero is STATE_IDLE, so the screen starts with the button enabled.
        updateButtonState(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles the four timing results. Any other result falls through the switch and changes
     * nothing.
     */
    public void onEventMainThread(ResultEvent event) {
        switch (event.result) {
            case WATCH_TIMING_START_TIMING_RESP:
                //发送set时间命令
                int hour = clockView.getTimeHour();
                int minute = clockView.getTimeMinute();
                EventBus.send(new WrapEvent(new RequestEvent(WatchCommand.WATCH_TIMING_SET_TIME, hour, minute)));
                break;

            case WATCH_TIMING_START_TIMING_FAIL_RESP:
                // A failure here means no set-time request was sent. Going back to idle re-enables
                // the button for a retry.
                Logger.logger10.log(TAG, "The command is timeout : WATCH_TIMING_START_TIMING");
                updateButtonState(STATE_IDLE);
                break;

            case WATCH_TIMING_SET_TIME_RESP:
                updateButtonState(STATE_DONE);
                ToastUtils.showToast(getActivity().getBaseContext(), R.string.adjust_time_sync_success);

                // On first use, MainActivity is opened before this activity finishes. Otherwise
                // finishing returns to whatever screen was below.
                if (AppSettings.getInstance().isFirstUse()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
                break;

            case WATCH_TIMING_SET_TIME_FAIL_RESP:
                Logger.logger10.log(TAG, "The command is timeout : WATCH_TIMING_SET_TIME");
                ToastUtils.showToast(getActivity().getBaseContext(), R.string.adjust_time_sync_failed);
                updateButtonState(STATE_IDLE);
                break;
        }
    }

    /**
     * 发送开始校准命令
     */
    private void startTiming() {
        // Sends the start request that begins the exchange. The state becomes syncing before the
        // request is sent, so a second tap, or a start response arriving early, finds the button
        // already disabled.
        updateButtonState(STATE_SYNCING);
        //发送 时间校准请求命令
        EventBus.send(new WrapEvent(new RequestEvent(WatchCommand.WATCH_TIMING_START_TIMING)));
    }

    /**
     * Sets the state field together with the button's enabled flag and text. A value outside 0 to
     * 2 leaves both the state and the button unchanged.
     */
    private void updateButtonState(int i) {
        switch (i) {
            case STATE_IDLE:
                state = STATE_IDLE;
                btnAdjustTime.setEnabled(true);
                btnAdjustTime.setText(R.string.adjust_time_complete);
                break;

            case STATE_SYNCING:
                state = STATE_SYNCING;
                btnAdjustTime.setEnabled(false);
                btnAdjustTime.setText(R.string.adjust_time_syncing_time);
                break;

            case STATE_DONE:
                state = STATE_DONE;
                btnAdjustTime.setEnabled(false);
                btnAdjustTime.setText(R.string.adjust_time_complete);
                break;
        }
    }

    /**
     * Shows a tip that fades in. Under a Chinese locale the text is drawn with alternating normal
     * and highlight colours and sizes; under any other locale it is set as plain text.
     */
    private void showTip(int text) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        int NormalColor = getResources().getColor(R.color.common_tips_normal_color);
        int HighLightColor = getResources().getColor(R.color.common_tips_highlight_color);
        float NormalTextSize = getResources().getDimension(R.dimen.tip_normal_text_size);
        float HighLightTextSize = getResources().getDimension(R.dimen.tip_highlight_text_size);
        String mCurrentLanguage = Locale.getDefault().getLanguage();
        // getLanguage returns only the language code, so every Chinese region variant takes the
        // styled branch.
        if (mCurrentLanguage.equals("zh")) {
            mAdjustTimeTip.setAlternatingText(getString(text), NormalColor, NormalTextSize, HighLightColor, HighLightTextSize);
        } else { //加载降级的多语言
            mAdjustTimeTip.setText(getString(text));
        }
        mAdjustTimeTip.setVisibility(View.VISIBLE);
        mAdjustTimeTip.startAnimation(animation);
    }

}
