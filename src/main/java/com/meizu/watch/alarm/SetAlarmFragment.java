/*
 * Edits one of three stored alarms and sends it to the watch. onViewInflated loads the packed
 * alarm from AppSettings, fills the hour and minute selectors and the repeat text, and wires the
 * title bar and name field. Results come back through EventBus: a TextEvent carries a new name,
 * which is stored at once, a CountEvent carries a repeat mask from the repeat dialogs, and a
 * ResultEvent reports the watch's answer to a save. setAlarmId must run before inflation, since
 * loading reads alarmId.
 */
package com.meizu.watch.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.watch.R;
import com.meizu.watch.event.CountEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.TextEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.NumberSelector;

public class SetAlarmFragment extends BaseFragment {
    private static final String logTag = SetAlarmFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    @Bind(R.id.set_alarm_name)
    TextView nameView;
    @Bind(R.id.hourSelector)
    NumberSelector hourSelector;
    @Bind(R.id.minuteSelector)
    NumberSelector minuteSelector;
    @Bind(R.id.repeatModeText)
    TextView repeatView;

    private AppSettings alarmStore;
    private int alarmId = 0;
    /**
     * Six bytes unpacked by loadAlarm: byte 0 is the hour, byte 1 the minute and byte 2 the repeat
     * mask; buildAlarmData copies byte 5 back unchanged.
     */
    private int[] alarmFields;
    private int hour;
    private int minute;
    /**
     * Current repeat mask using bits 1 to 7; it starts from stored byte 2 and is replaced by each
     * CountEvent.
     */
    private int repeatBits;
    /**
     * Per-day flags derived from repeatBits by refreshRepeatText and read by buildAlarmData; index
     * 0 is never set, and all entries stay null until refreshRepeatText first runs.
     */
    private Boolean[] repeatDays = new Boolean[8];

    /**
     * Set by either selector or by a repeat change, but not by renaming; it decides whether the
     * back button asks to save.
     */
    private boolean hasChanged = false;
    private Dialog progressDialog;

    /**
     * Indexed by day bit minus one in refreshRepeatText, so bit 1 shows alarm_six and bit 7 shows
     * alarm_seven.
     */
    private int[] repeatLabelIds = new int[]{
            R.string.alarm_six,
            R.string.alarm_five,
            R.string.alarm_four,
            R.string.alarm_three,
            R.string.alarm_two,
            R.string.alarm_one,
            R.string.alarm_seven};

    /**
     * Unpacks the low six bytes of the stored long, lowest byte first, into alarmFields, which
     * onViewInflated allocates beforehand. Java binds the shift before the mask, so field i is bits 8*i
     * to 8*i+7. For example, 0x7C1E07 gives hour 7, minute 30 and repeat bits 0x7C.
     */
    private void loadAlarm() {
        long alarmData = alarmStore.getAlarm(alarmId);
        for (int i = 0; i < 6; i++) {
            alarmFields[i] = (int) (alarmData >> i * 8 & 0xFF);
        }
        repeatBits = alarmFields[2];
    }

    //小时
    private int getStoredHour() {
        return alarmFields[0];
    }

    //分钟
    private int getStoredMinute() {
        return alarmFields[1];
    }

    private int getRepeatBits() {
        return repeatBits;
    }

    /**
     * Packs the edited state for the watch request: bytes 0 and 1 from the selectors, byte 2
     * rebuilt from repeatDays, byte 3 a repeat flag and byte 4 the alarm id. It depends on
     * refreshRepeatText having filled repeatDays, which onViewInflated and every CountEvent
     * ensure.
     */
    private int[] buildAlarmData() {
        int[] data = new int[6];
        data[0] = hour;
        data[1] = minute;
        data[2] = 0;
        // With repeatDays 2 through 6 true and the rest false, data[2] becomes 0x7C and data[3]
        // becomes 1.
        for (int i = 1; i < 8; i++) {
            if (repeatDays[i]) {
                data[2] |= 0x1 << i;
            } else {
                data[2] &= ~(0x1 << i);
            }
        }
        if (data[2] == 0) {
            //单次
            data[3] = 0;
        } else {
            //重复
            data[3] = 1;
        }
        data[4] = alarmId;
        data[5] = alarmFields[5];
        return data;
    }

    private boolean isRepeatDay(int day) {
        return (getRepeatBits() & (0x1 << day)) != 0x00;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_alarm, container, false);
    }

    /**
     * Refreshes repeatDays before building the text, so buildAlarmData always sees the latest
     * mask.
     */
    public void refreshRepeatText() {
        // parse repeat days
        for (int i = 1; i < 8; i++) {
            repeatDays[i] = isRepeatDay(i);
        }
        String repeatText;
        // Masks 0, 0xFE and 0x7C get fixed labels, matching rows 0, 2 and 1 of the repeat dialog.
        // Any other mask gets alarm_week followed by one label per set day from bit 7 down to bit
        // 1, so 0x82 appends alarm_seven and then alarm_six.
        if (repeatBits == 0x00) {
            repeatText = getString(R.string.alarm_only_once);
        } else if (repeatBits == 0xFE) {
            repeatText = getString(R.string.alarm_everyday);
        } else if (repeatBits == 0x7C) {
            repeatText = getString(R.string.alarm_weekday);
        } else {
            repeatText = getString(R.string.alarm_week);
            for (int i = 7; i > 0; i--) {
                if (isRepeatDay(i)) {
                    repeatText += getString(repeatLabelIds[i - 1]);
                }
            }
        }
        repeatView.setText(repeatText);
    }

    /**
     * Only the first five bytes are sent, plus the constant 129, inside a WrapEvent. The progress
     * dialog stays up until onEventMainThread(ResultEvent) or onStop dismisses it.
     */
    public void saveAlarm(Context context) {
        int[] data = buildAlarmData();
        if (data != null) {
            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, data[0], data[1], data[2], data[3], data[4], 129)));
            progressDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.alarm_setting), false);
        } else {
            ToastUtils.showToast(context, getString(R.string.set_alarm_failure));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        alarmStore = AppSettings.getInstance();
        // Must be allocated before loadAlarm writes into it.
        alarmFields = new int[6];
        loadAlarm();
        //兼容4.4版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //名称
        String alarmName = alarmStore.getAlarmName(alarmId);
        // A null or empty stored name keeps the layout's default text.
        if (alarmName != null && !alarmName.isEmpty()) {
            nameView.setText(alarmName);
        }
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.meizu.watch.util.DialogUtils.showInputDialog(getActivity(), getString(R.string.set_alarm_name),
                        alarmStore.getAlarmName(alarmId),
                        getString(R.string.alarm_name_max_length),
                        new com.meizu.watch.util.DialogUtils.OnTextConfirmListener() {
                            @Override
                            public void onTextConfirmed(CharSequence text) {
                                String alarmName = text.toString();
                                // Nothing is stored here; onEventMainThread(TextEvent) stores the
                                // name and updates the view.
                                EventBus.post(new TextEvent(alarmName));
                            }
                        }
                );
            }
        });

        final TitleBarLayout titleBarLayout = getTitleBar();
        //标题
        titleBarLayout.setTitleText(getString(R.string.set_alarm_title));
        //完成
        titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
        titleBarLayout.setTitleEndButtonTextColor(getResources().getColor(R.color.text_black));
        titleBarLayout.setTitleEndButtonText(getString(R.string.set_alarm_done_btn));
        titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm(v.getContext());
            }
        });
        titleBarLayout.setTitleBackground(0x40);
        titleBarLayout.applyStyle();

        // 事件
        titleBarLayout.setTitleStartButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits, confirming saves, and the screen closes once a success
                // result arrives, while cancelling finishes the activity without saving; with no
                // edits a simulated key event is sent instead.
                if (hasChanged) {
                    DialogUtils.showDoubleChoiceDialog(v.getContext(), getString(R.string.set_alarm_warm_tip),
                            new DialogUtils.OnConfirmListener() {
                                @Override
                                public void onConfirm(View v) {
                                    saveAlarm(v.getContext());
                                }
                            }, new DialogUtils.OnCancelListener() {
                                @Override
                                public void onCancel(View v) {
                                    getActivity().finish();
                                }
                            }
                    );
                } else {
                    CommonUtils.simulateKeyEvent(4);
                }
            }
        });
        titleBarLayout.setTitleStartButtonVisibility(View.VISIBLE);

        hourSelector.setMaxValue(23);
        hourSelector.setMinValue(0);
        hourSelector.setStep(1);
        // This default, and the minute default below, are replaced by the stored values at the end
        // of onViewInflated.
        hourSelector.setValue(12);
        hourSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
        hourSelector.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.defaultLogger.warn(logTag, "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                hour = newVal;
                hasChanged = true;
            }
        });
        minuteSelector.setMaxValue(59);
        minuteSelector.setMinValue(0);
        minuteSelector.setStep(1);
        minuteSelector.setValue(10);
        minuteSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
        minuteSelector.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                Logger.defaultLogger.warn(logTag, "onValueChange oldVal = " + oldVal + ", newVal = " + newVal);
                minute = newVal;
                hasChanged = true;
            }
        });

        //数据
        hour = getStoredHour();
        minute = getStoredMinute();
        hourSelector.setValue(hour);
        minuteSelector.setValue(minute);

        //重复模式
        refreshRepeatText();
    }

    /**
     * Clamps the id to the three alarm slots: 0 or a negative value becomes 1, and 5 becomes 3.
     */
    public void setAlarmId(int id) {
        alarmId = id;
        if (alarmId < 1) {
            alarmId = 1;
        } else if (alarmId > 3) {
            alarmId = 3;
        }
    }

    @Override
    public void onStop() {
        // Dismisses the loading dialog if the screen stops before a result arrives.
        DialogUtils.dismissDialog(progressDialog);
        super.onStop();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TextEvent event) {
        String name = event.text;
        // The sticky event is removed before the empty check, so even an ignored empty name is
        // consumed.
        EventBus.removeStickyEvent(event);
        // Empty input keeps the old name in both the view and the store.
        if (!name.isEmpty()) {
            nameView.setText(name);
            alarmStore.setAlarmName(alarmId, name);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CountEvent event) {
        // Both repeat dialogs post this event; the mask replaces repeatBits, refreshes repeatDays
        // and the label, and marks the alarm as edited.
        repeatBits = event.count;
        refreshRepeatText();
        hasChanged = true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ResultEvent event) {
        // Success closes the screen. Failure keeps it open with a toast so the user can save
        // again.
        switch (event.result) {
            case WATCH_SET_ALARM_CLOCK_RESP:
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                getActivity().finish();
                break;
            case WATCH_SET_ALARM_CLOCK_FAILED_RESP:
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                ToastUtils.showToast(getActivity(), R.string.set_alarm_failure);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.set_alarm_weekdays_line)
    void showRepeatInfo() {
        // Passes the current mask so the dialog highlights the matching row.
        AlarmRetryTypeDialogFragment.newInstance(repeatBits).show(getFragmentManager(), "AlarmRetryTypeDialogFragment");
    }
}
