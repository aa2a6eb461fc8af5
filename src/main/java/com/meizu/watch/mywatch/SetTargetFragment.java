/*
 * Lets the user choose a daily step target and shows a BMI reading above the picker. When the view
 * is inflated, a BMI is computed from stored height and weight and one of five bands is
 * highlighted. The stored target is snapped down to a multiple of 1000 and clamped into 1000 to
 * 20000. Picker moves only change targetValue. The title bar's Complete button closes the screen
 * at once if the target is unchanged. For a changed target it posts WATCH_SET_TARGET behind a
 * progress dialog when the watch is authenticated. The ResultEvent reply either finishes the
 * activity or shows a failure toast.
 */
package com.meizu.watch.mywatch;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.util.DialogUtils;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.NumberSelector;

/**
 * 设置运动目标
 */
public class SetTargetFragment extends BaseFragment{

    public static final String logTag = SetTargetFragment.class.getSimpleName();

    @Bind(R.id.targetPicker)
    NumberSelector mTargetPicker;

    @Bind(R.id.topInfo)
    LinearLayout mTopInfo;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.bmi1)
    TextView mBmi1;

    @Bind(R.id.bmi2)
    TextView mBmi2;

    @Bind(R.id.bmi3)
    TextView mBmi3;

    @Bind(R.id.bmi4)
    TextView mBmi4;

    @Bind(R.id.bmi5)
    TextView mBmi5;

    @Bind(R.id.bmiTips)
    TextView mBmiTips;

    @Bind(R.id.bmiState)
    TextView mBmiState;

    /**
     * Snapped and clamped in onViewInflated, then updated from the picker; compared with the
     * stored target when Complete is pressed.
     */
    private int targetValue;
    private Dialog progressDialog = null;

    /**
     * Unrounded BMI; only the rounded copy inside showBmi is displayed.
     */
    float bmiValue;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_target,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        float meter = (float)AppSettings.getInstance().getHeight() / 100;
        float square = (float)AppSettings.getInstance().getWeight() / 2;

        bmiValue = CommonUtils.divideBySquare(meter, square);
        showBmi(bmiValue);

        targetValue = AppSettings.getInstance().getTargetSteps();
        // Snaps down, then clamps: 7350 becomes 7000, 500 becomes 0 and then 1000, and 25600
        // becomes 25000 and then 20000.
        if((targetValue % 1000) != 0){
            targetValue = targetValue - targetValue % 1000;
        }
        if(targetValue < 1000){
            targetValue = 1000;
        }else if(targetValue > 20000){
            targetValue = 20000;
        }

        // The picker's range and 1000 step match the clamp above, so setValue always receives a
        // value within the range.
        mTargetPicker.setMaxValue(20000);
        mTargetPicker.setMinValue(1000);
        mTargetPicker.setStep(1000);
        mTargetPicker.setValue(targetValue);
        mTargetPicker.setFormatter(NumberSelector.getTwoDigitFormatter());
        mTargetPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.log.warn(logTag, "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                // Nothing is sent or stored here; the value is only used when Complete is pressed.
                targetValue = newVal;
            }
        });

    }

    /**
     * Both replies dismiss the loading dialog; success closes the screen, while failure keeps it
     * open with a toast and the picker unchanged.
     */
    public void onEventMainThread(ResultEvent event){
        switch(event.result){
            case WATCH_SET_TARGET_RESP:
                DialogUtils.dismissSafely(progressDialog);
                getActivity().finish();
                break;
            case WATCH_SET_TARGET_FAILED_RESP:
                DialogUtils.dismissSafely(progressDialog);
                ToastUtils.showToast(getActivity(),R.string.set_target_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Rounds to one decimal, then picks a band: below 18.5, 18.5 to 24, above 24 to 27, above 27
     * to 30, and anything higher. For example, 24.04 rounds to 24.0 and is normal, while 24.06
     * rounds to 24.1 and falls in the third band. A NaN rounds to 0 and lands in the first band.
     * Only the chosen label is changed, which is enough because this runs once per inflated view.
     */
    private void showBmi(float bmi){
        // rounded to one decimal place
        float showBmi = Math.round(bmi * 10.0F) / 10.0F;
        if (showBmi < 18.5){
            mBmi1.setBackgroundResource(R.drawable.bmi_focus);
            mBmi1.setTextColor(getResources().getColorStateList(R.color.bmi_normal_text_color));
            mBmiState.setText(R.string.set_target_bmi_silm);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.purple_gradlient_bg));
        }else if(showBmi>=18.5 && showBmi<=24){
            mBmi2.setBackgroundResource(R.drawable.bmi_focus);
            mBmi2.setTextColor(getResources().getColorStateList(R.color.bmi_silm_text_color));
            mBmiState.setText(R.string.set_target_bmi_normal);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.green_gradlient_bg));
        }else if(showBmi>24 && showBmi<=27){
            mBmi3.setBackgroundResource(R.drawable.bmi_focus);
            mBmi3.setTextColor(getResources().getColorStateList(R.color.bmi_fat_text_color));
            mBmiState.setText(R.string.set_target_bmi_fat);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.yellow_gradlient_bg));
        }else if(showBmi>27 && showBmi<=30){
            mBmi4.setBackgroundResource(R.drawable.bmi_focus);
            mBmi4.setTextColor(getResources().getColorStateList(R.color.bmi_obesity_text_color));
            mBmiState.setText(R.string.set_target_bmi_obesity);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.orange_gradlient_bg));
        }else{
            mBmi5.setBackgroundResource(R.drawable.bmi_focus);
            mBmi5.setTextColor(getResources().getColorStateList(R.color.bmi_serve_obesity_text_color));
            mBmiState.setText(R.string.set_target_bmi_serve_obesity);
            mTopInfo.setBackground(getResources().getDrawable(R.drawable.red_gradlient_bg));
        }

        // The tip shows the rounded value, so it always matches the band chosen above.
        mBmiTips.setText(getString(R.string.set_target_bmi_tip,showBmi));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(logTag);
        mTitleBar.setTitle(getString(R.string.my_watch_set_target),false);
        mTitleBar.setTitleEndButtonText(getString(R.string.util_common_complete));
        mTitleBar.setTitleEndButtonTextColor(Color.WHITE);
        mTitleBar.setTitleEndButtonDrawable(null);
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged target just closes the screen; a changed one with no authenticated
                // watch does nothing and leaves the screen open.
                if(targetValue != AppSettings.getInstance().getTargetSteps()) {
                    if(WatchManager.getInstance().isAuthenticated()) {
                        Logger.log.warn(logTag,"WATCH_SET_TARGET mTarget = "+targetValue);
                        // The dialog stays until a ResultEvent reply dismisses it.
                        progressDialog = com.meizu.watch.lib.util.DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.set_target_setting),false);
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[]{targetValue})));
                    }
                }else{
                    getActivity().finish();
                }
            }
        });
        mTitleBar.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(logTag);
    }
}
