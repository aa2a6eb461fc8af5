/*
 * Provides a debug screen for a paired watch. Most buttons read the form fields, check them and
 * post a RequestEvent wrapped in a WrapEvent on EventBus, while replies arrive as StateEvent and
 * ResultEvent through the onEventMainThread methods, which update labels or show toasts. A static
 * table of six notification kinds feeds NotifyAdapter, whose switches flip bits of the shared
 * notifyMask; the mask is sent only when the set-notify button is clicked. onCreate must build the
 * adapter before onViewInflated attaches it to the list, and TextWatchers reset out-of-range
 * numbers in the input fields as they are typed.
 */
package com.meizu.watch.bindwatch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.RefreshEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.StateEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.ByteUtils;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.lib.widget.SwitchItemHolder;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.AlarmClockView;

public class TestFragment extends BaseFragment {
    /**
     * Used both as the log tag and as the page name given to AnalyticsAgent in onResume and
     * onPause.
     */
    public static final String TAG = TestFragment.class.getSimpleName();

    /**
     * One row of the notification list. iconRes and nameRes are resource ids for display, and id
     * is the bit of notifyMask that the row's switch reads and writes; the send-notify click also
     * uses id.
     */
    private static class NotifyItem {
        int iconRes;
        int nameRes;
        int id;

        public NotifyItem(int iconRes, int nameRes, int id) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.id = id;
        }
    }

    /**
     * The keys 0 to 5 are contiguous, so valueAt(i) and key i name the same item. NotifyAdapter,
     * the send-notify click and the mNotifyIdx watcher all rely on this to use a list position or
     * a typed index directly.
     */
    private static SparseArray<NotifyItem> notifyItems;

    static {
        notifyItems = new SparseArray<NotifyItem>(16);
        // Row order follows the keys, while id picks the mask bit. The first three rows use bits
        // 10 to 12 and the last three use 0, 1 and 8, so list order is not bit order. All six rows
        // share one icon.
        notifyItems.put(0, new NotifyItem(R.drawable.device_detail_internet,
                R.string.notify_switch_call, 10));
        notifyItems.put(1, new NotifyItem(R.drawable.device_detail_internet,
                R.string.notify_switch_sms, 11));
        notifyItems.put(2, new NotifyItem(R.drawable.device_detail_internet,
                R.string.notify_switch_missed_call, 12));
        notifyItems.put(3, new NotifyItem(R.drawable.device_detail_internet,
                R.string.notify_switch_qq, 0));
        notifyItems.put(4, new NotifyItem(R.drawable.device_detail_internet,
                R.string.notify_switch_wechat, 1));
        notifyItems.put(5, new NotifyItem(R.drawable.device_detail_internet,
                R.string.notify_switch_dingtalk, 8));
    }

    @Bind(R.id.bindMac) TextView mBindMac;
    @Bind(R.id.conStatus) TextView mConStatus;
    @Bind(R.id.listView1) ListView mList;
    @Bind(R.id.handHour) EditText mHour;
    @Bind(R.id.handMinute) EditText mMinute;
    @Bind(R.id.notifyIdx) EditText mNotifyIdx;
    @Bind(R.id.notifyName) TextView mNotifyName;
    @Bind(R.id.switchButton) SwitchButton mSwitchButton;
    @Bind(R.id.startHour) EditText mStartHour;
    @Bind(R.id.startMinute) EditText mStartMinute;
    @Bind(R.id.endHour) EditText mEndHour;
    @Bind(R.id.endMinute) EditText mEndMinute;
    @Bind(R.id.name) EditText mName;
    @Bind(R.id.target) EditText mTarget;
    @Bind(R.id.powerMode) EditText mPowerMode;
    @Bind(R.id.handMode) EditText mHandMode;
    @Bind(R.id.alarmIdx) EditText mAlarmIdx;
    @Bind(R.id.alarmClock) AlarmClockView mAlarmClock;
    @Bind(R.id.version) TextView mVersion;
    @Bind(R.id.power) TextView mPower;

    // 各通知开关的位掩码
    private int notifyMask = 7427;

    /**
     * Created once in onCreate and attached to mList in onViewInflated. It reads notifyMask only
     * when it is constructed; after that, CheckedChangeListener keeps the adapter and the mask in
     * step by writing both.
     */
    private NotifyAdapter adapter;

    /**
     * Shows one switch row per entry of notifyItems and keeps two records of each row's state.
     * checkedStates, indexed by position, is used to redraw rows, and the matching bit of
     * notifyMask is what gets sent to the watch.
     */
    private class NotifyAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * One flag per list position. The array is sized from notifyItems at construction, so the
         * table must not grow after an adapter exists.
         */
        private boolean[] checkedStates;

        public NotifyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            checkedStates = new boolean[notifyItems.size()];
            for (int i = 0; i < notifyItems.size(); i++) {
                NotifyItem item = getEntry(i);
                // Shift binds tighter than &, so this tests bit item.id of the mask. For example,
                // with a mask of 0b1010 and id 1, (0b1010 >> 1) & 1 is 1 and the switch starts on,
                // while id 2 gives 0 and the switch starts off.
                checkedStates[i] = (notifyMask >> item.id & 0x01) == 0x01;
                // getString belongs to the fragment, so the adapter must be built while the
                // fragment is attached, as it is in onCreate.
                Logger.logger1.warn(TAG, "position = " + i + ", id = " + item.id + ", title = " + getString(item.nameRes));
            }
        }

        public NotifyItem getEntry(int position) {
            // position is an index into the sparse array, not a key. It equals the key only
            // because the keys run from 0 to 5 with no gaps.
            return notifyItems.valueAt(position);
        }

        @Override
        public int getCount() {
            return notifyItems.size();
        }

        @Override
        public Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns the key, which for this table is the same number as the position.
            return notifyItems.keyAt(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup view) {
            SwitchItemHolder holder;
            // Rows are recycled. A new row is inflated only when the list offers none, and its
            // SwitchItemHolder is stored as the tag so that later calls reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_switchbtn, view, false);
                holder = new SwitchItemHolder(convertView, 33, 1);
                convertView.setTag(holder);
            } else {
                holder = (SwitchItemHolder) convertView.getTag();
            }

            Resources res = getResources();
            NotifyItem item = getEntry(position);
            Logger.logger1.warn(TAG, "position = " + position + ", id = " + item.id);
            Drawable icon = res.getDrawable(item.iconRes);
            String title = res.getString(item.nameRes);
            holder.icon.setImageDrawable(icon);
            holder.title.setText(title);
            // The switch state is taken from checkedStates rather than from the view, because a
            // recycled row may still show the state of the row it held before.
            holder.toggle.setCheckedUpdate(checkedStates[position]);
            // A new listener is attached on every call, so a recycled row writes to its current
            // position and not to the one it was first built for.
            holder.toggle.setOnCheckedChangeListener(new CheckedChangeListener(position));
            return convertView;
        }

        /**
         * Tied to one list position. Each change updates both checkedStates and notifyMask, so a
         * redraw and the next set-notify request agree.
         */
        class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
            private int position;

            public CheckedChangeListener(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates[position] = isChecked;

                NotifyItem item = getEntry(position);
                // The mask changes only locally here. Nothing reaches the watch until the
                // set-notify button posts WATCH_SET_NOTIFY with the current value.
                notifyMask = CommandHelper.withBit(notifyMask, item.id, isChecked);
            }
        }
    }

    /**
     * Maps the watch's GATT state to a status label; a state not listed in the switch leaves the
     * label as it was. Called once when the view is inflated and again on each StateEvent.
     */
    private void updateConnectionStatus() {
        switch (WatchManager.getInstance().getGattState()) {
            case DISCONNECTED:
                mConStatus.setText("未连接");
                break;
            case DISCONNECTING:
                mConStatus.setText("正在断开连接...");
                break;
            case CONNECTING:
                mConStatus.setText("正在连接...");
                break;
            case CONNECTED:
                mConStatus.setText("已连接");
                break;
            case AUTHED:
                mConStatus.setText("已授权");
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_test, parent, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Event registration is switched on before any view exists; the onEventMainThread methods
        // below are the receivers for StateEvent and ResultEvent.
        setAutoRegisterEvent(true);

        // Built here, before onViewInflated, which passes this field to mList and would otherwise
        // pass null.
        adapter = new NotifyAdapter(getActivity());
    }

    /**
     * Holds no state and dispatches on the clicked view's id, so every button gets the same
     * behaviour whichever instance it was given. Inputs are read at click time. Invalid text
     * produces a toast and nothing is posted.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.unbindBtn: {
                    // The unbind screen replaces this one: the host activity is finished right
                    // after the new one is started.
                    startActivity(new Intent(getActivity(), UnbindActivity.class));
                    getActivity().finish();
                    break;
                }
                case R.id.reConnect: {
                    // Reconnection is requested with a bare FlagEvent rather than a RequestEvent.
                    EventBus.post(new FlagEvent());
                    break;
                }
                case R.id.getPowerBtn: { // 强制刷新电量
                    // One request fetches both values: the WATCH_GET_POWER_RESP handler reads the
                    // version and the battery level from the same reply.
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_POWER)));
                    break;
                }
                case R.id.setNotifySwitchBtn: { // 设置新消息通知开关
                    // Sends the whole notifyMask as the single argument, as the list's switches
                    // left it.
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_NOTIFY, new int[]{notifyMask})));
                    break;
                }
                case R.id.setDNDSTModeBtn: { // 设置勿扰模式(Do Not Disturb)
                    // All four time fields must be numeric. Their watchers have already reset any
                    // hour above 23 or minute above 59 to 0.
                    String startHour = mStartHour.getText().toString();
                    String startMinute = mStartMinute.getText().toString();
                    String endHour = mEndHour.getText().toString();
                    String endMinute = mEndMinute.getText().toString();
                    if (ByteUtils2.isNumeric(startHour) && ByteUtils2.isNumeric(startMinute)
                            && ByteUtils2.isNumeric(endHour) && ByteUtils2.isNumeric(endMinute)) {
                        // The last argument encodes the switch: 1 when checked, 2 when not. The
                        // four times are still read and sent when the switch is off and the fields
                        // are disabled.
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_DNDST_MODE,
                                Integer.parseInt(startHour), Integer.parseInt(startMinute), Integer.parseInt(endHour),  Integer.parseInt(endMinute),
                                mSwitchButton.isChecked() ? 1 : 2)));
                    } else {
                        ToastUtils.showToast(getActivity(), "请输入正确时间！");
                    }
                    break;
                }
                case R.id.setAlarmClockBtn: { // 设置闹钟功能
                    // A null result posts nothing. Otherwise the first six values become the
                    // request arguments, so a non-null array must hold at least six.
                    int data[] = mAlarmClock.getAlarmClockInfo();
                    if (data != null) {
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK,
                                data[0], data[1], data[2], data[3], data[4], data[5])));
                    }
                    break;
                }
                case R.id.getAlarmClockBtn: { // 查询闹钟功能 idx 1~10
                    String idx = mAlarmIdx.getText().toString();
                    // The range is checked again here because the watcher acts only on numeric
                    // text. Empty text reaches this point and gets the same toast as 0 or 11.
                    if (ByteUtils2.isNumeric(idx)) {
                        int value = Integer.parseInt(idx);
                        if (value < 1 || value > 10) {
                            ToastUtils.showToast(getActivity(), "请输入1~10之间的整数！");
                        } else {
                            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_ALARM_CLOCK, new int[]{value})));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "请输入1~10之间的整数！");
                    }
                    break;
                }
                case R.id.setNameBtn: { // 设置手表名称
                    String name = mName.getText().toString();
                    // Only an empty name is rejected; any other text is posted as a String.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showToast(getActivity(), "名字不能为空！");
                    } else {
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_NAME, name)));
                    }
                    break;
                }
                case R.id.getNameBtn: { // 查询手表名称
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_NAME)));
                    break;
                }
                case R.id.setModeBtn: { // 设置功耗和小指针模式
                    String power = mPowerMode.getText().toString();
                    String hand = mHandMode.getText().toString();
                    // Both modes must be numeric. Their watchers reset anything above 1 to 0, so a
                    // typed value above 1 never reaches this point.
                    if (ByteUtils2.isNumeric(power) && ByteUtils2.isNumeric(hand)) {
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_MODE, Integer.parseInt(power), Integer.parseInt(hand))));
                    } else {
                        ToastUtils.showToast(getActivity(), "模式不能为空！");
                    }
                    break;
                }
                case R.id.setTargetBtn: { // 设置目标步数
                    String target = mTarget.getText().toString();
                    // This only checks that the text is numeric; no lower or upper limit is
                    // applied to the step target.
                    if (ByteUtils2.isNumeric(target)) {
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[]{Integer.parseInt(target)})));
                    } else {
                        ToastUtils.showToast(getActivity(), "目标步数不能为空！");
                    }
                    break;
                }
                case R.id.getTargetBtn: { // 获取目标步数
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_TARGET)));
                    break;
                }
                case R.id.syncTimeBtn:  // 手机同步时间
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_DATE)));
                    break;
                case R.id.startTimingBtn: // 开始校时
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_TIMING_START_TIMING)));
                    break;
                case R.id.timingBtn: // 校时
                {
                    // Hour and minute are limited only by their watchers, which reset hours above
                    // 11 and minutes above 59 to 0. For example, typing 12 into mHour leaves 0 in
                    // the field, and 0 is what gets sent.
                    String hourStr = mHour.getText().toString();
                    String minuteStr = mMinute.getText().toString();
                    Logger.logger1.warn(TAG, "timing hour = " + hourStr + ", minute = " + minuteStr);
                    if (ByteUtils2.isNumeric(hourStr) && ByteUtils2.isNumeric(minuteStr)) {
                        int hour = Integer.parseInt(hourStr);
                        int minute = Integer.parseInt(minuteStr);
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_TIMING_SET_TIME, hour, minute)));
                    } else {
                        ToastUtils.showToast(getActivity(), "请输入正确时间！");
                    }
                    break;
                }
                case R.id.endTimingBtn: // 停止校时
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_TIMING_STOP_TIMING)));
                    break;
                case R.id.syncDataBtn: // 从手表请求同步数据
                    // Starts a sync; the reply handlers report the start, the finish and the flash
                    // clear as separate replies.
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET)));
                    break;
                case R.id.startSendRealStep: // 手机开始请求发送手表的实时计步数据
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_START_SEND_REAL_STEP)));
                    break;
                case R.id.stopSendRealStep: // 手机请求停止发送手表的实时计步数据
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_STOP_SEND_REAL_STEP)));
                    break;
                case R.id.sendNotifyBtn: { // 手机发送通知到手表
                    String idxStr = mNotifyIdx.getText().toString();
                    if (ByteUtils2.isNumeric(idxStr)) {
                        int idx = Integer.parseInt(idxStr);
                        // The index is a list position from 0 to 5. valueAt turns it into a
                        // NotifyItem, and the request carries CommandHelper.bitMask of that item's
                        // id rather than the index; for example, index 3 sends the value built
                        // from id 0.
                        if (idx < 0 || idx > 5) {
                            ToastUtils.showToast(getActivity(), "请输入0~5之间的整数！");
                        } else {
                            NotifyItem notify = notifyItems.valueAt(idx);
                            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SEND_NOTIFY, new int[]{CommandHelper.bitMask(notify.id)})));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "请输入0~5之间的整数！");
                    }
                    break;
                }
                case R.id.getCompassStateBtn: { // 获取指南针状态
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE)));
                    break;
                }
                case R.id.startCompassCalibrateBtn: { // 开始校准指南针
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_START_COMPASS_CALIBRATE)));
                    break;
                }
                case R.id.stopCompassCalibrateBtn: { // 停止校准指南针
                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE)));
                    break;
                }
                case R.id.otaBtn: { // ota
                    // OTA is started with a RefreshEvent, not a RequestEvent.
                    EventBus.post(new RefreshEvent());
                    break;
                }
            }
        }
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);

        // The bound device string is shown only when AppSettings has one; otherwise the label
        // keeps its text from the layout.
        if (AppSettings.getInstance().getBoundDevice() != null) {
            mBindMac.setText(AppSettings.getInstance().getBoundDevice());
        }
        // Shows the state at the moment the view appears; later changes arrive through StateEvent.
        updateConnectionStatus();

        // 重新连接
        view.findViewById(R.id.reConnect).setOnClickListener(new ClickHandler());
        // 获取电量及版本号
        view.findViewById(R.id.getPowerBtn).setOnClickListener(new ClickHandler());
        // 设置新消息通知开关
        view.findViewById(R.id.setNotifySwitchBtn).setOnClickListener(new ClickHandler());
        // 设置勿扰模式
        view.findViewById(R.id.setDNDSTModeBtn).setOnClickListener(new ClickHandler());
        // 设置闹钟
        view.findViewById(R.id.setAlarmClockBtn).setOnClickListener(new ClickHandler());
        // 获取闹钟
        view.findViewById(R.id.getAlarmClockBtn).setOnClickListener(new ClickHandler());
        // 设置手表名称
        view.findViewById(R.id.setNameBtn).setOnClickListener(new ClickHandler());
        // 获取手表名称
        view.findViewById(R.id.getNameBtn).setOnClickListener(new ClickHandler());
        // 设置功耗和小指针模式
        view.findViewById(R.id.setModeBtn).setOnClickListener(new ClickHandler());
        // 设置目标步数
        view.findViewById(R.id.setTargetBtn).setOnClickListener(new ClickHandler());
        // 获取目标步数
        view.findViewById(R.id.getTargetBtn).setOnClickListener(new ClickHandler());
        // 开始拨表
        view.findViewById(R.id.startTimingBtn).setOnClickListener(new ClickHandler());
        // 设置时间
        view.findViewById(R.id.timingBtn).setOnClickListener(new ClickHandler());
        // 同步手机的时间
        view.findViewById(R.id.syncTimeBtn).setOnClickListener(new ClickHandler());
        // 结束拨表
        view.findViewById(R.id.endTimingBtn).setOnClickListener(new ClickHandler());
        // 同步数据
        view.findViewById(R.id.syncDataBtn).setOnClickListener(new ClickHandler());
        // 开始发送实时的计步数据
        view.findViewById(R.id.startSendRealStep).setOnClickListener(new ClickHandler());
        // 停止发送实时的计步数据
        view.findViewById(R.id.stopSendRealStep).setOnClickListener(new ClickHandler());
        // 发送通知
        view.findViewById(R.id.sendNotifyBtn).setOnClickListener(new ClickHandler());
        // OTA 升级
        view.findViewById(R.id.otaBtn).setOnClickListener(new ClickHandler());

        // 解除绑定
        view.findViewById(R.id.unbindBtn).setOnClickListener(new ClickHandler());
        // 获取指南针状态 测试
        view.findViewById(R.id.getCompassStateBtn).setOnClickListener(new ClickHandler());
        // 开始校准指南针
        view.findViewById(R.id.startCompassCalibrateBtn).setOnClickListener(new ClickHandler());
        // 停止校准指南针
        view.findViewById(R.id.stopCompassCalibrateBtn).setOnClickListener(new ClickHandler());

        // Resets the field to 0 once the typed number exceeds 11. The setText call fires this
        // watcher again with 0, which is in range, so the reset does not loop. Non-numeric text,
        // including empty text, is left alone.
        mHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int v = Integer.parseInt(value);
                    if (v > 11) {
                        mHour.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same pattern as mHour, with 59 as the limit.
        mMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int v = Integer.parseInt(value);
                    if (v > 59) {
                        mMinute.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Keeps mNotifyName in step with the typed index. A value from 0 to 5 shows that item's
        // name, and a value outside that range is reset to 0, so the repeated call then shows the
        // first item's name. Non-numeric text, including empty text, clears the name.
        mNotifyIdx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int v = Integer.parseInt(value);
                    if (v < 0 || v > 5) {
                        mNotifyIdx.setText("0");
                    } else {
                        NotifyItem notify = notifyItems.valueAt(v);
                        // setText with an int treats nameRes as a string resource id.
                        mNotifyName.setText(notify.nameRes);
                    }
                } else {
                    mNotifyName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Start and end hours are capped at 23, unlike mHour at 11; a larger value resets the
        // field to 0. The two minute fields below are capped at 59.
        mStartHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int hour = Integer.parseInt(value);
                    if (hour > 23) {
                        mStartHour.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mStartMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int minute = Integer.parseInt(value);
                    if (minute > 59) {
                        mStartMinute.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mEndHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int hour = Integer.parseInt(value);
                    if (hour > 23) {
                        mEndHour.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mEndMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int minute = Integer.parseInt(value);
                    if (minute > 59) {
                        mEndMinute.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Enables the four time fields only while the switch is on. Until the switch first
        // changes, the fields keep the enabled state set in the layout.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mStartHour.setEnabled(true);
                    mStartMinute.setEnabled(true);
                    mEndHour.setEnabled(true);
                    mEndMinute.setEnabled(true);
                } else {
                    mStartHour.setEnabled(false);
                    mStartMinute.setEnabled(false);
                    mEndHour.setEnabled(false);
                    mEndMinute.setEnabled(false);
                }
            }
        });
        // Out-of-range alarm indexes reset to 1 rather than 0, because 0 is itself rejected by
        // this check; for example, typing 11 leaves 1.
        mAlarmIdx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int idx = Integer.parseInt(value);
                    if (idx > 10 || idx == 0) {
                        mAlarmIdx.setText("1");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The power and hand modes accept only 0 or 1 as typed values; anything larger resets to
        // 0.
        mPowerMode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int value1 = Integer.parseInt(value);
                    if (value1 > 1) {
                        mPowerMode.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mHandMode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String value = charSequence.toString();
                if (ByteUtils2.isNumeric(value)) {
                    int value1 = Integer.parseInt(value);
                    if (value1 > 1) {
                        mHandMode.setText("0");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The adapter was built in onCreate, so the switches start from notifyMask as it stood
        // then.
        mList.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Only calls through to the superclass; no view references are cleared here.
        super.onDestroyView();
    }

    /**
     * The event's contents are not read; the label is rebuilt from WatchManager's current state.
     */
    public void onEventMainThread(StateEvent event) {
        updateConnectionStatus();
    }

    /**
     * Most replies only show a toast. A few read event.data, and for each of those the byte
     * offsets below fix the layout of the reply.
     */
    public void onEventMainThread(ResultEvent event) {
        switch (event.result) {
            case WATCH_SET_NOTIFY_RESP:
            {
                ToastUtils.showToast(getContext(), "设置通知开关成功!");
                break;
            }
            case WATCH_SET_DATE_RESP:
            {
                ToastUtils.showToast(getContext(), "开始同步手机日期时间!");
                break;
            }
            case WATCH_TIMING_START_TIMING_RESP:
            {
                ToastUtils.showToast(getContext(), "开始校时!");
                break;
            }
            case WATCH_TIMING_STOP_TIMING_RESP:
            {
                ToastUtils.showToast(getContext(), "停止校时!");
                break;
            }
            case WATCH_TIMING_SECOND_CLOCKWISE_TIMING:
            {
                ToastUtils.showToast(getContext(), "秒针顺时针校时!");
                break;
            }
            case WATCH_TIMING_SECOND_ANTCLOCK_TIMING:
            {
                ToastUtils.showToast(getContext(), "秒针逆时针校时!");
                break;
            }
            case WATCH_TIMING_SET_TIME_RESP:
            {
                ToastUtils.showToast(getContext(), "正在校准时间!");
                break;
            }
            case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
            {
                ToastUtils.showToast(getContext(), "开始同步数据!");
                break;
            }
            case WATCH_SYNC_GET_DATA_FINISH_RESP:
            {
                // Only this reply removes its event from EventBus before the toast is shown.
                EventBus.remove(event);
                ToastUtils.showToast(getContext(), "同步数据完成");
                break;
            }
            case WATCH_SYNC_CLEAR_FLASH_RESP:
            {
                ToastUtils.showToast(getContext(), "同步完成清除手表数据!");
                break;
            }
            case WATCH_OTA_SEND_CHECKSUM_RESP:
            {
                ToastUtils.showToast(getContext(), "OTA发送数据校验值!");
                break;
            }
            case WATCH_OTA_SEND_DATA_LENGTH:
            {
                ToastUtils.showToast(getContext(), "OTA发送数据长度!");
                break;
            }
            case WATCH_GET_POWER_RESP: {
                // The first six bytes hold the version text and byte 6 holds the battery level.
                // The toast reads both again from the same bytes, so it matches the labels.
                String version = ByteUtils2.decode(ByteUtils.copyRange(event.data, 0, 6));
                mVersion.setText("版本号：" + version);
                int power = ByteUtils.readIntAt(event.data, 6, 1);
                mPower.setText("电量：" + power);
                ToastUtils.showToast(getContext(), "固件版本号为:" + ByteUtils2.decode(ByteUtils.copyRange(event.data, 0, 6)) + "\n 电量为:" + ByteUtils.readIntAt(event.data, 6, 1) + "%");
                break;
            }
            case WATCH_ACCESS_SUCCESS://认证成功
            {
                int power = 0;
                // event.data may be null on this path; the labels then keep their old text and
                // only the toast appears. Here the version starts at byte 2 and the battery at
                // byte 8, two bytes later than in WATCH_GET_POWER_RESP.
                if (event.data != null) {
                    // 版本号
                    String version = ByteUtils2.decode(ByteUtils.copyRange(event.data, 2, 6));
                    mVersion.setText("版本号：" + version);
                    // 电量
                    power = ByteUtils.readIntAt(event.data, 8, 1);
                    mPower.setText("电量：" + power);
                }
                ToastUtils.showToast(getContext(), "授权成功!");
                break;
            }
            case WATCH_ACCESS_FAIL:
                ToastUtils.showToast(getContext(), "授权失败!");
                break;
            case WATCH_OTA_START_UPDATE:
                ToastUtils.showToast(getContext(), "开始OTA升级!");
                break;
            case WATCH_OTA_SEND_STOP_UPDATE:
                ToastUtils.showToast(getContext(), "停止OTA升级!");
                break;
            case WATCH_SET_ALARM_CLOCK_RESP:
                ToastUtils.showToast(getContext(), "设置闹钟成功!");
                break;
            case WATCH_GET_ALARM_CLOCK_RESP:
                ToastUtils.showToast(getContext(), "查询闹钟成功!");
                break;
            case WATCH_SET_NAME_RESP:
                ToastUtils.showToast(getContext(), "设置手表名称成功!");
                break;
            case WATCH_SET_MODE_RESP:
                ToastUtils.showToast(getContext(), "设置功耗模式/小指针模式成功!");
                break;
            case WATCH_SET_TARGET_RESP:
                ToastUtils.showToast(getContext(), "设置运动目标成功！");
                break;
            case WATCH_SEND_REJECT:
                ToastUtils.showToast(getContext(), "拒绝接听电话!");
                break;
            case WATCH_SEND_FIND_PHONE:
                ToastUtils.showToast(getContext(), "查找手机!");
                break;
            case WATCH_SET_DNDST_MODE_RESP: // 设置勿扰模式
                ToastUtils.showToast(getContext(), "设置勿扰模式成功!");
                break;
            case WATCH_SET_HAND_POSITION_RESP: // 设置指针位置
                ToastUtils.showToast(getContext(), "设置指针位置!");
                break;
            case WATCH_GET_COMPASS_CALIBRATE_STATE_RESP:
                // Any nonzero state is treated as not yet calibrated.
                int state = ByteUtils.readIntAt(event.data, 0, 1); // 校准状态，0:已校准
                if (state == 0) {
                    ToastUtils.showToast(getContext(), "恭喜，指南针已校准！");
                } else {
                    ToastUtils.showToast(getContext(), "指南针还没有校准，请进行校准!");
                }
                break;
            case WATCH_START_COMPASS_CALIBRATE_RESP:
                ToastUtils.showToast(getContext(), "开始校准指南针!");
                break;
            case WATCH_STOP_COMPASS_CALIBRATE_RESP:
                ToastUtils.showToast(getContext(), "停止校准指南针!");
                break;
            case WATCH_GET_ALARM_CLOCK:
            {
                // This case is WATCH_GET_ALARM_CLOCK and shows args[0]. The
                // WATCH_GET_ALARM_CLOCK_RESP case above shows a fixed message instead.
                ToastUtils.showToast(getContext(), event.args[0]);
                break;
            }
            // The name bytes are shown decoded into text.
            case WATCH_GET_NAME_RESP:
            {
                // 解析名字
                ToastUtils.showToast(getContext(), "手表名字为：" + ByteUtils2.decode(event.data));
                break;
            }
            case WATCH_GET_TARGET_RESP:
            {
                // 解析目标步数
                int step = ByteUtils.readIntAt(event.data, 0, 4);
                // 功耗模式 0：普通模式 1：低功耗模式
                int powerModel = ByteUtils.readIntAt(event.data, 4, 1);
                // Any value other than 1 is shown as normal mode, including values outside 0 and
                // 1; the hand mode below is handled the same way.
                String powerString = powerModel == 1 ? "低功耗模式" : "普通功耗模式";
                // 小指针模式 0：查询模式 1：轮询模式
                int handModel = ByteUtils.readIntAt(event.data, 5, 1);
                String handString = handModel == 1 ? "轮询模式" : "查询模式";
                ToastUtils.showToast(getContext(), "目标步数为：" + step + ", 功耗模式 = " + powerString + ", 小指针模式 = " + handString);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG.
        AnalyticsAgent.onPageStart(TAG);

        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(64);
        titleBar.setTitleGravity(8192);
        titleBar.setTitleText("接口调试");

        // 更新版本号和电量
        mVersion.setText("版本号：" + AppSettings.getInstance().getFirmwareVersion());
        // Like the version line above, the battery label is refilled from AppSettings on every
        // resume, replacing whatever a reply wrote before the pause.
        mPower.setText("电量：" + AppSettings.getInstance().getBatteryLevel());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(TAG);
    }
}
