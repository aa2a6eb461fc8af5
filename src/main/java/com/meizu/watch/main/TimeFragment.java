/*
 * Shows an analog clock and a digital clock above a list of three watch alarms, fading the clocks
 * and a gray backdrop as the sticky header is dragged, and lets each alarm be switched on or off.
 * Alarm settings are kept as packed longs in AppSettings under ids 1 to 3, and loadAlarms unpacks
 * them into parallel arrays indexed 0 to 2 that the adapter renders. Flipping a switch repacks the
 * stored value with a new on/off byte, shows a loading dialog and posts a set request on the
 * EventBus. The result event then reloads the arrays, redraws the list and closes the dialog.
 * onResume reloads local data and asks the watch for its alarms, and state events gray the views
 * out when the watch is not authenticated.
 */
package com.meizu.watch.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.meizu.watch.R;
import com.meizu.watch.alarm.SetAlarmActivity;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.ErrorEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.StateEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.StickyLayout;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.AnalogClockView;
import com.meizu.watch.widget.DigitalClockView;

import java.util.HashMap;

public class TimeFragment extends BaseFragment implements StickyLayout.OnHeaderHeightChangedListener {
    @Bind(R.id.watchView)
    AnalogClockView mWatchView;

    @Bind(R.id.digitalClockView)
    DigitalClockView mDigitalClockView;
    @Bind(R.id.listView)
    ListView mListView;

    @Bind(R.id.stickyLayout)
    StickyLayout mStickyLayout;
    @Bind(R.id.stickyBgContent)
    FrameLayout mContentLayout;

    @Bind(R.id.listViewShadowDown)
    ImageView mListViewShadowDownImage;
    @Bind(R.id.listViewShadowUp)
    ImageView mListViewShadowUpImage;

    private final String tag = TimeFragment.class.getSimpleName();

    /**
     * Margin that moves each fade's 0 or 255 end point away from the midpoint, so the alpha does
     * not jump at the limits. Set in onCreate, once the fragment has its activity.
     */
    private int marginPx;
    /**
     * Alpha for a fully opaque clock, and the ceiling of the backdrop fade.
     */
    private final int fullAlpha = 255;
    private final int initialFlag = 0;
    /**
     * Intent extra key under which the 1-based alarm id is passed to SetAlarmActivity.
     */
    private final String extraIdKey = "ID";

    /**
     * Parallel per-alarm arrays: slot i holds alarm id i+1. loadAlarms fills them, the adapter
     * reads them, and their length of 3 matches getCount.
     */
    private int[] alarmHours = new int[3];
    private int[] alarmMinutes = new int[3];
    private int[] alarmRepeatBits = new int[3];
    private int[] alarmExtra = new int[3];
    private boolean[] alarmEnabled = new boolean[3];
    private String[] alarmNames = new String[3];
    /**
     * Switch state as last loaded from settings, keyed by slot; the switch listener compares
     * against it, so only a real change posts a request.
     */
    private HashMap<Integer, Boolean> alarmEnabledMap = new HashMap<Integer, Boolean>();

    private AlarmAdapter alarmAdapter;
    /**
     * Shown while a set request is pending; the set-result and failure branches of the ResultEvent
     * handler dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * 透明度的变化有两部分，一部分为最上面到中间，透明度从0~255，另一部分从中间到最下面从255~0，分两步做减速
     */
    @Override
    public void onHeaderHeightChanged(int fingerY, int headerHeight, int middlePosition) {
        //动画1
        int relativeMiddlePosition = (middlePosition + headerHeight) / 2;
        //为防止临界值动画突变，两端alpha值为0或255的时候动画起始点分别提前（延迟）20dp
        int upLimit = relativeMiddlePosition - marginPx;
        int downLimit = relativeMiddlePosition + marginPx;

        /*------------------------指针时钟透明度变化过程------------------------*/
        if (fingerY > 0 && fingerY == middlePosition) {
            // A finger exactly at the middle shows the analog clock fully; a fingerY of 0 or less
            // leaves both clock alphas unchanged.
            mWatchView.setClockAlpha(fullAlpha);
        } else if (fingerY > 0 && fingerY <= upLimit) {
            mWatchView.setClockAlpha(0);
        } else if (fingerY > 0 && fingerY > upLimit) {
            // Ramps linearly from 0 at upLimit to 255 at middlePosition, multiplying before
            // dividing so integer division keeps precision; e.g. middlePosition 800, headerHeight
            // 200 and marginPx 60 give upLimit 440, and fingerY 620 yields 255*180/360 = 127.
            int f = fullAlpha * (fingerY - upLimit) / (middlePosition - upLimit);
            mWatchView.setClockAlpha(f);
        }

        /*------------------------数字时钟透明度变化过程------------------------*/
        if (fingerY > 0 && fingerY == headerHeight) {
            mDigitalClockView.changeSizeAndAlpha(fullAlpha);
        } else if (fingerY > 0 && fingerY <= downLimit) {
            // Falls from 255 at headerHeight to 0 at downLimit; with the numbers above, downLimit
            // is 560, so fingerY 300 gives 255*260/360 = 184 after truncation.
            int f = fullAlpha * (downLimit - fingerY) / (downLimit - headerHeight);
            mDigitalClockView.changeSizeAndAlpha(f);
        } else if (fingerY > 0 && fingerY > downLimit) {
            mDigitalClockView.changeSizeAndAlpha(0);
        }


        /*------------------------冒泡层透明度变化过程------------------------*/
        if (fingerY > 0) {
            // Measures how far the finger has come from middlePosition toward headerHeight: 0 at
            // the middle and 1 at the header height. It is clamped so that beyond either end the
            // backdrop is pinned to transparent or opaque; fingerY 620 gives 180/600 = 0.3, which
            // is alpha 76.
            float currentAlphaMultiple = (float) 1.0 * (middlePosition - fingerY) / (middlePosition - headerHeight);
            if (currentAlphaMultiple > 1.0f) {
                currentAlphaMultiple = 1.0f;
            } else if (currentAlphaMultiple < 0.0f) {
                currentAlphaMultiple = 0.0f;
            }

            // 背景透明度变化:从0-255
            int alpha = (int) (fullAlpha * currentAlphaMultiple);

            /*------------------------冒泡层背景变色渲染过程------------------------*/
            mContentLayout.setBackgroundColor(Color.argb(alpha, 230, 230, 230));

        } else {
            // Without a positive finger position the backdrop becomes fully transparent.
            mContentLayout.setBackgroundColor(Color.argb(0, 230, 230, 230));
        }
    }

    /**
     * Handles a flip of an alarm switch; the button's tag is the slot that getView stored on it.
     */
    private class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int index = (Integer) compoundButton.getTag();
            // Compares with the state from the last loadAlarms; if the two are equal nothing
            // changed, so no request is sent.
            boolean isOrigin = alarmEnabledMap.get(index);
            if (isOrigin != isChecked) {
                // Slots are 0-based while stored alarm ids start at 1.
                int[] alarmData = alarmAdapter.buildAlarmData(index + 1, isChecked);
                loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.alarm_setting), false);
                // Payload order is hour, minute, repeat bits, extra, id, on/off byte, as packed by
                // buildAlarmData.
                EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK,
                        alarmData[0], alarmData[1], alarmData[2], alarmData[3], alarmData[4], alarmData[5])));
            }
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private static class AlarmViewHolder {
        TextView timeText;
        ImageView separatorView;
        TextView nameText;
        TextView repeatText;
        SwitchButton switchButton;
    }

    /**
     * Renders the three alarm rows from the fragment's parallel arrays and packs switch changes
     * into request payloads.
     */
    private class AlarmAdapter extends BaseAdapter {

        private Context context;
        private boolean enabled;  // 闹钟条目可操作的/可见的

        /**
         * Tests bit "day" of the slot's repeat byte; e.g. 0x7c has bits 2 to 6 set, so days 2 to 6
         * test true and days 1 and 7 test false.
         */
        private boolean isRepeatDay(int userId, int day) {
            return (alarmRepeatBits[userId] & (1 << day)) != 0;
        }

        /**
         * The label for repeat bit i is entry i-1, so bit 1 maps to alarm_six and bit 7 to
         * alarm_seven; getView appends the labels starting from bit 7 and working down.
         */
        private int[] weekDayLabels = {
                R.string.alarm_six,
                R.string.alarm_five,
                R.string.alarm_four,
                R.string.alarm_three,
                R.string.alarm_two,
                R.string.alarm_one,
                R.string.alarm_seven
        };

        public AlarmAdapter(Context context) {
            this.context = context;
        }

        /**
         * Switches every row between operable and grayed, then redraws the list.
         */
        public void setItemsEnabled(boolean enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }

        /**
         * index is the 1-based alarm id. Each of the low six bytes of the stored long becomes one
         * entry, masked to 0..255, and then the id and on/off entries are overwritten; e.g.
         * 0x8101007c1e07 unpacks to 7, 30, 0x7c, 0, 1, 0x81.
         */
        public int[] buildAlarmData(int index, boolean isChecked) {
            int[] alarmData = new int[6];
            long alarm = AppSettings.getInstance().getAlarm(index);

            // hour minute alarmRepeat alarmExtra index onOff
            // 闹钟字段定义如下，量纲均为hex
            // 低到高八字节为：[0] 小时  [1] 分钟  [2] 重复位      [3] 额外位 [4] 闹钟ID   [5] 开关字段
            for (int i = 0; i < 6; i++) {
                alarmData[i] = (int) ((alarm >> i * 8) & 0x000000ff);
            }

            alarmData[4] = index;
            // 0x81 means on and 0x80 means off; loadAlarms treats only 0x81 as enabled.
            if (isChecked) alarmData[5] = 0x81;
            else alarmData[5] = 0x80;

            return alarmData;
        }

        @Override
        public int getCount() {
            // Fixed at three rows to match the array lengths.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup viewGroup) {
            int pos = position;
            // Clamps the position into 0..2 so the array reads stay in bounds.
            if (pos >= 3) {
                pos = 2;
            } else if (pos < 0) {
                pos = 0;
            }

            AlarmViewHolder holder;
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.list_item_alarm_info, null);
                holder = new AlarmViewHolder();
                holder.timeText = (TextView) itemView.findViewById(R.id.alarm_time);
                holder.separatorView = (ImageView) itemView.findViewById(R.id.alarm_separate_view);
                holder.nameText = (TextView) itemView.findViewById(R.id.alarm_name);
                holder.repeatText = (TextView) itemView.findViewById(R.id.alarm_repeat_mode);
                holder.switchButton = (SwitchButton) itemView.findViewById(R.id.alarm_switch);
                itemView.setTag(holder);
            } else {
                holder = (AlarmViewHolder) itemView.getTag();
            }

            // 设置闹钟具体时间点
            String time = "";
            // Both parts are zero-padded, so hour 7 and minute 5 give 07:05.
            if (alarmHours[pos] < 10) {
                time += "0" + alarmHours[pos] + ":";
            } else {
                time += alarmHours[pos] + ":";
            }
            if (alarmMinutes[pos] < 10) {
                time += "0" + alarmMinutes[pos];
            } else {
                time += alarmMinutes[pos];
            }
            holder.timeText.setText(time);

            // 设置闹钟名
            holder.nameText.setText(alarmNames[pos]);

            // 设置闹钟重复模式
            String repeatMode = null;
            // 0 maps to the once-only label, and 0xfe (bits 1 to 7) and 0x7c (bits 2 to 6) map to
            // fixed labels. Any other value gets the alarm_week prefix plus one label per set bit;
            // e.g. 0x82 appends the bit 7 label, then the bit 1 label.
            if (alarmRepeatBits[pos] == 0) {
                repeatMode = context.getString(R.string.alarm_only_once);
            } else if (alarmRepeatBits[pos] == 0xfe) {
                repeatMode = getString(R.string.alarm_everyday);
            } else if (alarmRepeatBits[pos] == 0x7c) {
                repeatMode = getString(R.string.alarm_weekday);
            } else {
                repeatMode = context.getString(R.string.alarm_week);
                for (int i = 7; i > 0; i--) {
                    if (isRepeatDay(pos, i)) {
                        repeatMode += context.getString(weekDayLabels[i - 1]);
                    }
                }
            }

            if (repeatMode != null && !repeatMode.isEmpty()) {
                holder.repeatText.setText(repeatMode);
            }

            // 设置闹钟独立启/禁用状态变化监听
            holder.switchButton.setOnCheckedChangeListener(null);
            // The old listener is removed first, so restoring the checked state of a recycled row
            // does not fire it and post a request.
            holder.switchButton.setChecked(alarmEnabled[pos]);
            // The tag tells AlarmSwitchListener which slot this switch belongs to.
            holder.switchButton.setTag(Integer.valueOf(pos));
            // 设置闹钟项是否可操作，手表未认证时不可操作
            holder.switchButton.setEnabled(enabled);
            holder.switchButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While an OTA session is ready the touch is consumed, so the switch cannot
                    // flip, and a toast is shown instead.
                    if (WatchManager.getInstance().isOtaSessionReady()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                        return true;
                    }
                    return false;
                }
            });

            // 正常情况下启/禁用切换监听和颜色渲染
            if (enabled) {
                // The listener is attached only after setChecked, so only user flips reach it.
                AlarmSwitchListener switchListener = new AlarmSwitchListener();
                holder.switchButton.setOnCheckedChangeListener(switchListener);
                holder.timeText.setTextColor(getResources().getColor(R.color.alarm_time_text_color_enable));
                holder.separatorView.setImageResource(R.drawable.alarm_separate);
                holder.nameText.setTextColor(getResources().getColor(R.color.alarm_text_color_enable));
                holder.repeatText.setTextColor(getResources().getColor(R.color.alarm_text_color_enable));
            }
            // 界面置灰禁用状态
            else {
                holder.switchButton.setOnCheckedChangeListener(null);
                holder.timeText.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
                holder.separatorView.setImageResource(R.drawable.alarm_separate_gray);
                holder.nameText.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
                holder.repeatText.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
            }

            return itemView;
        }
    }

    // 从Setting中读取所有闹钟设置，数据保存在每个闹钟细分的变量中
    private void loadAlarms() {
        // hour minute alarmRepeat alarmExtra index onOff
        // 闹钟字段定义如下，量纲均为hex
        // 低到高八字节为：[0] 小时  [1] 分钟  [2] 重复位      [3] 额外位 [4] 闹钟ID   [5] 开关字段
        int[] alarmData = new int[6];

        AppSettings settings = AppSettings.getInstance();
        alarmEnabledMap.clear();

        // Slot i reads stored alarm id i+1; alarmData is reused on every pass because all six
        // entries are rewritten each time.
        for (int i = 0; i < 3; i++) {
            // 读取本地保存的闹钟设置
            long alarm = settings.getAlarm(i + 1);

            for (int j = 0; j < 6; j++) {
                alarmData[j] = (int) ((alarm >> j * 8) & 0x000000ff);
            }

            alarmHours[i] = alarmData[0];
            // An out-of-range hour or minute falls back to 0, so the row still formats as a valid
            // time.
            if (alarmHours[i] >= 24 || alarmHours[i] < 0) {
                alarmHours[i] = 0;
            }

            alarmMinutes[i] = alarmData[1];
            if (alarmMinutes[i] >= 60 || alarmMinutes[i] < 0) {
                alarmMinutes[i] = 0;
            }

            alarmRepeatBits[i] = alarmData[2];
            alarmExtra[i] = alarmData[3];

            // 开关
            if (alarmData[5] == 0x81) {
                alarmEnabled[i] = true;
            } else {
                alarmEnabled[i] = false;
            }
            // Records the loaded state that AlarmSwitchListener compares against.
            alarmEnabledMap.put(i, alarmEnabled[i]);

            alarmNames[i] = settings.getAlarmName(i + 1);
            if (alarmNames[i] == null || alarmNames[i].isEmpty()) {
                alarmNames[i] = getString(R.string.set_alarm_name_default);
            }
        }
    }

    // 当手表未连接情况下，对相关界面元素置灰
    private void refreshClockStyle(boolean useShadow) {
        // Authentication alone decides the look: an unauthenticated watch disables the rows, grays
        // the hands and drops the analog hand shadow.
        alarmAdapter.setItemsEnabled(WatchManager.getInstance().isAuthenticated());
        mWatchView.setGrayHand(!WatchManager.getInstance().isAuthenticated());
        mWatchView.setHandShadow(WatchManager.getInstance().isAuthenticated());
        mDigitalClockView.setGrayHand(!WatchManager.getInstance().isAuthenticated());

        if (useShadow) {
            mListViewShadowDownImage.setVisibility(View.VISIBLE);
            mListViewShadowUpImage.setVisibility(View.VISIBLE);
            if (WatchManager.getInstance().isAuthenticated()) {
                // 设置闹钟界面上下边界阴影
                mListViewShadowDownImage.setBackgroundResource(R.drawable.time_shadow_down);
                mListViewShadowUpImage.setBackgroundResource(R.drawable.time_shadow_up);
            } else {
                mListViewShadowDownImage.setBackgroundResource(R.drawable.listview_offline_shadow_down);
                mListViewShadowUpImage.setBackgroundResource(R.drawable.listview_offline_shadow_up);
            }
        } else {
            // INVISIBLE hides the shadows but keeps their space in the layout.
            mListViewShadowDownImage.setVisibility(View.INVISIBLE);
            mListViewShadowUpImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_time, container, false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onUserVisible() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dp conversion needs the activity, so the margin is computed here rather than at
        // field initialization.
        marginPx = CommonUtils.dpToPx(getActivity(), 20.0F);
        // Created here, before onViewInflated attaches it to the list.
        alarmAdapter = new AlarmAdapter(getActivity());
        setAutoRegisterEvent(true);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mWatchView.setHandShadow(true);
        mWatchView.setGrayHand(false);

        mStickyLayout.setOnHeaderHeightChangedListener(this);
        mListView.setAdapter(alarmAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mWatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Time adjustment opens only for an authenticated watch; otherwise the click does
                // nothing.
                if (WatchManager.getInstance().isAuthenticated()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getBaseContext(), AdjustTimeActivity.class);
                    TimeFragment.this.startActivity(intent);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Context context = view.getContext();
                // The OTA check comes first: while a session is ready, only the toast is shown,
                // even for an authenticated watch.
                if (WatchManager.getInstance().isOtaSessionReady()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                } else if (WatchManager.getInstance().isAuthenticated()) {
                    Intent intent = new Intent();
                    // 为区分不同闹钟，传递相应ID至设置界面
                    intent.putExtra(extraIdKey, position + 1);
                    intent.setClass(context, SetAlarmActivity.class);
                    TimeFragment.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onEventMainThread(ErrorEvent e) {
        mWatchView.resetCalendar();
    }

    public void onEventMainThread(StateEvent e) {
        // A connection state change regrays or restores the clocks and the list.
        refreshClockStyle(true);
    }

    public void onEventMainThread(ResultEvent e) {
        // All three branches reload from settings and redraw, so the rows show the stored values
        // rather than where the user left the switch.
        switch (e.result) {
            case WATCH_GET_THREE_ALARM_CLOCK_RESP:
                // 查询闹钟信息结果
                loadAlarms();
                alarmAdapter.notifyDataSetChanged();
                break;
            case WATCH_SET_ALARM_CLOCK_RESP:
                // 设置闹钟结果
                loadAlarms();
                alarmAdapter.notifyDataSetChanged();
                // Closes the loading dialog that AlarmSwitchListener opened.
                com.meizu.watch.util.DialogUtils.dismissSafely(loadingDialog);
                break;
            case WATCH_SET_ALARM_CLOCK_FAILED_RESP:
                com.meizu.watch.util.DialogUtils.dismissSafely(loadingDialog);
                loadAlarms();
                alarmAdapter.notifyDataSetChanged();
                ToastUtils.showToast(getActivity(), R.string.set_alarm_failure);
                break;
            default:
                break;
        }
    }

    // 每次fragment可见时更新显示的内容
    @Override
    public void onResume() {
        super.onResume();

        // 每次fragment可见，先读取本地闹钟数据
        loadAlarms();
        // 向手表发送查询时间闹钟请求
        EventBus.post(new WrapEvent(new RequestEvent(
                WatchCommand.WATCH_GET_THREE_ALARM_CLOCK, false)));

        // Restyles for the current authentication state, then redraws with the freshly loaded
        // arrays; the watch's reply later triggers another reload.
        refreshClockStyle(true);
        alarmAdapter.notifyDataSetChanged();
    }
}
