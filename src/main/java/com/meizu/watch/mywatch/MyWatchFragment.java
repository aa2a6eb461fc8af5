/*
 * Shows the status screen for the paired watch: a top banner with the battery state and a list of
 * rows whose order, ids and titles come from the static items table. The adapter draws each row
 * from that table plus live values read from AppSettings and OtaManager. The listeners set up in
 * onViewInflated send each row id to a sub-fragment, an activity, a dialog or a RequestEvent
 * posted on EventBus. The onEventMainThread handlers react to state, command result, OTA check and
 * OTA progress events by updating OtaManager, showing toasts or dialogs, and redrawing the banner
 * and list. Row actions only run while WatchManager reports the watch as authenticated.
 */
package com.meizu.watch.mywatch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.bindwatch.UnbindFragment;
import com.meizu.watch.event.DeviceEvent;
import com.meizu.watch.event.NewStateEvent;
import com.meizu.watch.event.OtaDownloadProgressEvent;
import com.meizu.watch.event.PauseEvent;
import com.meizu.watch.event.RefreshEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.SizeEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.health.IntTriple;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.FileUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.AdjustTimeActivity;
import com.meizu.watch.settings.FindPhoneFragment;
import com.meizu.watch.update.OtaInfo;
import com.meizu.watch.update.OtaManager;
import com.meizu.watch.util.DialogUtils;
import com.meizu.watch.util.WatchCommand;

public class MyWatchFragment extends BaseFragment {

    /**
     * Used both as the log tag and as the page name passed to AnalyticsAgent in onResume and
     * onPause.
     */
    public static final String TAG = MyWatchFragment.class.getSimpleName();

    /**
     * Static row table keyed by row id. SparseArray keeps its keys in ascending order, so valueAt
     * and keyAt in the adapter list rows from the smallest key (-87162880, the find-phone row) to
     * the largest (-87162867, the restore-factory row). Because it is static, every instance of
     * the fragment shares it.
     */
    private static SparseArray<InfoItem> items = new SparseArray<MyWatchFragment.InfoItem>(14);

    /**
     * Assigned by MyWatchFragment$$ViewBinder, which is why these fields are not private; they are
     * null after unbind.
     */
    @Bind(R.id.power)
    TextView mPower;
    @Bind(R.id.state)
    TextView mState;
    @Bind(R.id.topInfo)
    RelativeLayout mTopInfo;
    @Bind(R.id.unbind)
    TextView mUnbind;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.listView)
    ListView mList;
    private WatchInfoAdapter adapter;

    static {
        // Nine rows; the boolean decides whether the row shows a trailing arrow. The two rows
        // without an arrow (bt_mac and device_sn) have no case in either click listener, so they
        // only display values.
        items.put(-87162880, new InfoItem(R.string.settings_find_phone, true));
        items.put(-87162879, new InfoItem(R.string.my_watch_notify, true));
        items.put(-87162878, new InfoItem(R.string.adjust_time, true));
        items.put(-87162877, new InfoItem(R.string.my_watch_dial_mode, true));
        items.put(-87162876, new InfoItem(R.string.update_watch_ota, true));
        items.put(-87162875, new InfoItem(R.string.my_watch_bt_mac, false));
        items.put(-87162874, new InfoItem(R.string.my_watch_device_sn, false));
        items.put(-87162873, new InfoItem(R.string.my_watch_find_watch, true));
        items.put(-87162867, new InfoItem(R.string.my_watch_restore_factory, true));
    }


    private Dialog dialog = null;

    /**
     * One list row: a title string resource, whether the arrow icon shows, and an optional text.
     */
    private static class InfoItem {
        int titleResId;
        boolean arrowVisible;
        String text;

        public InfoItem(int titleResId, boolean arrowVisible) {
            this(titleResId, null, arrowVisible);
        }

        public InfoItem(int titleResId, String text, boolean arrowVisible) {
            this.titleResId = titleResId;
            this.text = text;
            this.arrowVisible = arrowVisible;
        }
    }

    /**
     * 开始OTA
     */
    private boolean startOtaUpdateIfAvailable() {
        // Returns true as soon as both OTA files exist and the confirmation dialog is shown,
        // whatever the user later picks; the long-click listener uses this to mark the press
        // consumed. If an OTA session is already ready, or either file is missing, nothing is
        // shown and false is returned.
        boolean needUpdate = false;

        if (!WatchManager.getInstance().isOtaSessionReady()) {
            // Both the image file and its check file must be present under MWatch/OTA on external
            // storage; one without the other counts as no local update.
            String otaPath = CommonUtils.getExternalStoragePath() + "/MWatch/OTA/watch_ota.bin";
            String otaCheckPath = CommonUtils.getExternalStoragePath() + "/MWatch/OTA/watch_ota_check.chk";
            if (FileUtils.fileExists(otaPath) && FileUtils.fileExists(otaCheckPath)) {
                needUpdate = true;
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.update_watch_ota),getString(R.string.update_ota_start_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button posts RefreshEvent; any other button does
                        // nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ToastUtils.showToast(getActivity(), R.string.update_ota_start_tips);
                            EventBus.post(new RefreshEvent());
                        }
                    }
                });
            }
        }

        return needUpdate;
    }

    /**
     * ota版本更新确认
     */
    private void checkOtaVersion() {
        // 判断是否在OTA会话中
        if (WatchManager.getInstance().isOtaSessionReady()) {
            // An OTA session that is already ready blocks a new check with a repeat toast.
            ToastUtils.showToast(getActivity(), R.string.update_ota_repeat);
        } else {
            //检查手机OTA更新条件是否成立
            String routerdver = AppSettings.getInstance().getFirmwareVersion();
            // The stored firmware version must be a plain integer string: "21" parses to 21, while
            // a string containing a dot or a letter throws NumberFormatException and ends the
            // check with the not-formal-version toast.
            int versionNum = 0;
            try {
                versionNum = Integer.parseInt(routerdver);
            } catch (NumberFormatException e) {
                ToastUtils.showToast(getActivity(), R.string.update_ota_not_formal_version);
                return;
            }
            Logger.main.warn(TAG, "version = " + versionNum);
            // The checks run in order. A version below 21 (for example 20) is refused first, then
            // a missing network is refused, and only after both does OtaManager get asked.
            if (versionNum < 21) {
                ToastUtils.showToast(getActivity(), R.string.update_ota_version_too_low);
            } else if (!CommonUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showToast(getActivity(), R.string.settings_wan_type_failed);
            } else {
                // OtaManager.checking prevents a second check from starting while one is running;
                // in that case the user only sees the checking toast.
                if (!OtaManager.getInstance().checking) {
                    // The request carries the fixed "R20" string, the value from getBtMac, and the
                    // parsed version turned back into decimal text, so a stored "021" is sent as
                    // "21".
                    OtaManager.getInstance().checkUpdate(
                            "R20",
                            AppSettings.getInstance().getBtMac(),
                            versionNum + ""
                    );
                } else {
                    ToastUtils.showToast(getActivity(), R.string.checking_router_update);
                }
            }
        }
    }

    /**
     * 更新对话框
     */
    private void showOtaDialog(final OtaInfo updateModel) {
            // Shows the size, version and description from the OtaInfo. Confirming calls
            // OtaManager.startOta, and its boolean result picks the failure or the success toast;
            // closing the dialog without confirming starts nothing.
            DialogUtils.showRomUpdateDialog(
                    getActivity(),
                    updateModel.size,
                    updateModel.version,
                    updateModel.description,
                    R.string.update_watch_ota,
                    new DialogUtils.OnViewConfirmListener() {
                        @Override
                        public void onViewConfirmed(View view) {
                            if (!OtaManager.getInstance().startOta()) {
                                ToastUtils.showToast(getActivity(), R.string.update_failed);
                            } else {
                                ToastUtils.showToast(getActivity(), R.string.update_ota_start_success);
                            }
                        }
                    }
            ).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
    }

    /**
     * Maps the battery level to a banner background and two texts. For example, 49 gives the
     * yellow background with the replace-battery text, exactly 50 gives yellow with the low text,
     * and 51 or more gives blue with the full text. When not connected, the level is ignored and a
     * deep-blue background with grey unknown text is shown.
     */
    private void refreshPowerState(boolean connected) {
        if (connected) {
            int left = AppSettings.getInstance().getBatteryLevel();
            if (left < 50) {
                mTopInfo.setBackgroundResource(R.drawable.yellow_gradlient_bg);
                // 电量不足
                mPower.setText(R.string.my_watch_power_none);
                mState.setText(R.string.my_watch_power_replace_battery);
                mState.setTextColor(getResources().getColor(R.color.my_watch_power_left_color_yellow_bg));
            } else if (left == 50) {
                mTopInfo.setBackgroundResource(R.drawable.yellow_gradlient_bg);
                mPower.setText(R.string.my_watch_power_low);
                mState.setText(R.string.my_watch_power_left_day);
                mState.setTextColor(getResources().getColor(R.color.my_watch_power_left_color_yellow_bg));
            } else {
                mTopInfo.setBackgroundResource(R.drawable.blue_gradlient_bg);
                // 电量正常
                mPower.setText(R.string.my_watch_power_full);
                mState.setText(R.string.my_watch_power_left_day);
                mState.setTextColor(getResources().getColor(R.color.my_watch_power_left_color_blue_bg));
            }
        } else {
            mTopInfo.setBackgroundColor(getResources().getColor(R.color.window_background_color_deep_blue));
            // 未连接
            mPower.setText(R.string.my_watch_disconnect);
            mState.setText(R.string.my_watch_power_unknow);
            mState.setTextColor(getResources().getColor(R.color.my_watch_power_left_color_gray_bg));
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_watch, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自动设置注册
        setAutoRegisterEvent(true);
        // The adapter only needs a Context for its inflater, so it is built here before the list
        // view exists; onViewInflated attaches it to mList.
        adapter = new WatchInfoAdapter(getActivity());
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Sets initial texts, using the raw level with a percent sign (80 shows "80%");
        // refreshPowerState replaces both texts whenever it runs.
        mPower.setText(AppSettings.getInstance().getBatteryLevel() + "%");
        mState.setText(getString(R.string.my_watch_power_left_day));
        mList.setAdapter(adapter);

        // Long presses trigger extra actions. The adjust-time row requests the watch's system
        // time, which is displayed by the WATCH_GET_SYSTEM_TIME_RESP case, and the OTA row offers
        // an update from local files. Only the OTA case can return true; returning false leaves
        // the press unconsumed.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                boolean consumed = false;
                if (WatchManager.getInstance().isAuthenticated()) {
                    // getItemId returns the SparseArray key, so the switch matches rows by id and
                    // not by position.
                    switch ((int) adapter.getItemId(i)) {
                        case -87162878:
                            // Below isVersionAbove(55) the long press on this row does nothing.
                            if (CommonUtils.isVersionAbove(55)) {
                                EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_GET_SYSTEM_TIME)));
                            }
                            break;
                        case -87162876:
                            if (startOtaUpdateIfAvailable()) {
                                consumed = true;
                            }
                            break;
                    }
                }
                return consumed;
            }
        });
        // Every row action needs an authenticated watch; otherwise taps are ignored, which matches
        // the disabled text colour that getView uses in that state.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                if (WatchManager.getInstance().isAuthenticated()) {
                    switch ((int) adapter.getItemId(index)) {
                        case -87162880:
                            // Each sub-screen replaces fragment_container with the same slide
                            // animations and is added to the back stack, so Back returns to this
                            // list.
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                                    .replace(R.id.fragment_container, new FindPhoneFragment())
                                    .addToBackStack(FindPhoneFragment.TAG).commit();
                            break;
                        case -87162879:
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                                    .replace(R.id.fragment_container, new RemindFragment())
                                    .addToBackStack(RemindFragment.logTag).commit();
                            break;
                        case -87162878:
                            // Time adjustment opens an activity instead of a fragment, built from
                            // the activity's base context.
                            Intent intent = new Intent();
                            intent.setClass(getActivity().getBaseContext(),AdjustTimeActivity.class);
                            startActivity(intent);
                            break;
                        case -87162877:
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                                    .replace(R.id.fragment_container, new DialModeFragment())
                                    .addToBackStack(DialModeFragment.dialModeTag).commit();
                            break;
                        case -87162876:
                            // A tap checks online for an update, while the long press on this row
                            // uses files already on storage.
                            checkOtaVersion();
                            break;
                        case -87162873:
                            // Only sends the request; the WATCH_FIND_WATCH_RESP and
                            // WATCH_FIND_WATCH_FAILED_RESP cases in the ResultEvent handler toast
                            // the outcome.
                            EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_FIND_WATCH)));
                            break;
                        case -87162867: {
                            // 判断是否在OTA会话中
                            if (WatchManager.getInstance().isOtaSessionReady()) {
                                // A factory reset is refused during an OTA session, then requires
                                // isVersionAbove(28), then a confirmation; only the positive
                                // button sends the command.
                                ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                            } else if (CommonUtils.isVersionAbove(28)) {
                                DialogUtils.showConfirmDialog(getActivity(),
                                        getString(R.string.my_watch_restore_factory),
                                        getString(R.string.my_watch_restore_factory_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_RESTORE_FACTORY)));
                                                }
                                            }
                                        }
                                );
                            } else {
                                ToastUtils.showToast(getActivity(), R.string.util_common_rom_ver_too_low);
                            }
                            break;
                        }
                    }
                }
            }
        });
        // Unbinding is also blocked while an OTA session is ready; otherwise UnbindFragment is
        // pushed the same way as the other sub-screens.
        mUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是否在OTA会话中
                if (WatchManager.getInstance().isOtaSessionReady()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_unbind_error));
                } else {
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                            .replace(R.id.fragment_container, new UnbindFragment())
                            .addToBackStack(UnbindFragment.TAG).commit();
                }
            }
        });
    }

    /**
     * On a state change, the banner is recomputed from the authentication state and every row is
     * redrawn, because row colours depend on that state; event.state is only logged.
     */
    public void onEventMainThread(NewStateEvent event) {
        if (Logger.debugEnabled) {
            Logger.main.warn(TAG, "onNewState: state=" + event.state);
        }
        refreshPowerState(WatchManager.getInstance().isAuthenticated());
        mTopInfo.invalidate();
        adapter.refresh();
    }

    /**
     * Turns command results into toasts or dialogs; results not listed here are ignored.
     */
    public void onEventMainThread(ResultEvent event) {
        switch (event.result) {
            case WATCH_FIND_WATCH_RESP:
                ToastUtils.showToast(getActivity(), R.string.my_watch_find_watch_success);
                break;
            case WATCH_FIND_WATCH_FAILED_RESP:
                ToastUtils.showToast(getActivity(), R.string.my_watch_find_watch_failed);
                break;
            case WATCH_RESTORE_FACTORY_RESP:
                // On a successful reset, a FlagEvent is posted and the reset flag is stored before
                // the toast is shown.
                EventBus.post(new FlagEvent());
                AppSettings.getInstance().setFactoryReset(true);
                ToastUtils.showToast(getActivity(), R.string.my_watch_restore_factory_success);
                break;
            case WATCH_RESTORE_FACTORY_FAILED_RESP:
                ToastUtils.showToast(getActivity(), R.string.my_watch_restore_factory_failed);
                break;
            case WATCH_GET_SYSTEM_TIME_RESP:
                // data uses a fixed nine-value layout: indexes 0 to 2 are the system time fields,
                // 3 to 5 are the hand time fields, and 6 to 8 are the date fields, cast to int for
                // display. The dialog's only button does nothing beyond closing it.
                IntTriple systemTime  =new IntTriple(event.data[0] ,event.data[1] ,event.data[2]);
                IntTriple handTime  =new IntTriple(event.data[3] ,event.data[4] ,event.data[5]);
                DialogUtils.showCustomDialog(getActivity(),"手表系统时间","系统日期:" + (int) event.data[6] +"年"+(int) event.data[7]+"月"+ (int) event.data[8] +"日\n"
                        +"系统时间:"+systemTime.getFirst()+":"+systemTime.getSecond()+":"+systemTime.getThird()+"\n"
                        +"指针时间:"+handTime.getFirst()+":"+handTime.getSecond()+":"+handTime.getThird(),null,getString(R.string.util_common_ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });

        }
    }

    public void onEventMainThread(PauseEvent event) {
        // Redraws the banner and rows without recomputing the power state.
        mTopInfo.invalidate();
        adapter.refresh();
    }

    /**
     * OTA更新信息返回
     */
    public void onEventMainThread(DeviceEvent event) {
        // A null OtaInfo means the check failed; otherwise hasUpdate decides between the update
        // dialog and the no-update toast.
        Logger.update.debug(TAG, "onEventMainThread(AppUpdateEvent event)");
        Logger.main.warn(TAG, "WatchOtaUpdateModelEvent updateInfo = " + event.device);

        if (event.device == null) {
            ToastUtils.showToast(getActivity(), R.string.check_watch_update_error);
        } else {
            if (event.device.hasUpdate) {
                showOtaDialog(event.device);
            } else {
                ToastUtils.showToast(getActivity(), R.string.no_app_and_router_update);
            }
        }
    }

    /**
     * OTA升级进度
     */
    public void onEventMainThread(SizeEvent event) {
        // SizeEvent carries OTA data in its fields: height becomes the progress, and width becomes
        // the status that getView tests for 1, 2 or 4.
        Logger.ota.warn(TAG, "onEventMainThread(WatchOtaUpdateProgressModelEvent event)");
        OtaManager.getInstance().setProgress(event.height);
        OtaManager.getInstance().setOtaStatus(event.width);
        // adapter is null only before onCreate, so this guard keeps an early event from throwing.
        if (null != adapter) {
            adapter.refresh();
        }
    }

    /**
     * OTA固件下载进度: the OTA row shows the percent of the firmware file downloaded so far.
     */
    public void onEventMainThread(OtaDownloadProgressEvent event) {
        // The guard skips the progress update when totalSize is zero or negative, which avoids
        // dividing by zero; for example, 512 of 2048 stores 25. The list is refreshed either way.
        if (event.totalSize > 0) {
            OtaManager.getInstance().setProgress((int) (event.currentSize * 100 / event.totalSize));
        }
        if (null != adapter) {
            adapter.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(TAG);
        // Rebuilds the title, banner and rows from current settings each time the page resumes, so
        // changes made while another screen was on top show on return.
        mTitleBar.setTitle(getString(R.string.my_watch_title), false);
        mTitleBar.refresh();
        refreshPowerState(WatchManager.getInstance().isAuthenticated());
        if (Logger.debugEnabled) {
            Logger.main.warn(TAG, "onResume");
        }
        mTopInfo.invalidate();
        adapter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so analytics measures the span while the page is
        // visible.
        AnalyticsAgent.onPageEnd(TAG);
    }

    /**
     * Reads rows directly from the static items table by position; refresh re-runs getView for the
     * visible rows through notifyDataSetChanged.
     */
    private class WatchInfoAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public WatchInfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public InfoItem getInfo(int position) {
            // Position n maps to the entry with the n-th smallest key, so position 0 is the
            // -87162880 row.
            return items.valueAt(position);
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getInfo(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the SparseArray key widened to long; the click listeners cast it back
            // to int before switching on it.
            return items.keyAt(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row keeps its holder in its tag; a new row inflates the layout and looks
            // up its four views once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_watch_info, viewGroup, false);
                convertView.setTag(holder);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrowImg);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InfoItem item = getInfo(i);
            // Text colours follow the authentication state, so the whole list looks disabled while
            // no watch is authenticated.
            if (WatchManager.getInstance().isAuthenticated()) {
                holder.title.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
                holder.info.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
                holder.detail.setTextColor(getResources().getColor(R.color.my_watch_detail_text_color));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
                holder.info.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
                holder.detail.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
            }
            holder.title.invalidate();
            holder.info.invalidate();
            // Visibility is reset on every bind because a recycled view may carry the OTA row's
            // detail-only state into another row.
            holder.detail.setVisibility(View.GONE);
            holder.info.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(item.arrowVisible ? View.VISIBLE : View.GONE);
            // 标题是固定文本
            holder.title.setText(item.titleResId);

            // 信息内容根据当前状态决定
            String text = null;
            // Rows with no case here leave text null, which clears their info line.
            switch ((int) getItemId(i)) {
                case -87162875:
                    text = AppSettings.getInstance().getBtMac();
                    break;
                case -87162874:
                    text = AppSettings.getInstance().getSerialNumber();
                    // A null serial number falls back to the placeholder string; an empty one is
                    // shown as it is.
                    if (text == null) {
                        text = getString(R.string.my_watch_device_sn_none);
                    }
                    break;
                case -87162876:
                    // OTA status 1, 2 or 4 replaces info with detail text, and the status 1 and 2
                    // texts include the progress. Any other status shows info.
                    if (OtaManager.getInstance().getOtaStatus() == 1) {
                        holder.detail.setVisibility(View.VISIBLE);
                        holder.info.setVisibility(View.GONE);
                        holder.detail.setText(getString(R.string.update_watch_ota_downloading, OtaManager.getInstance().getProgress()));
                    } else if (OtaManager.getInstance().getOtaStatus() == 2) {
                        holder.detail.setVisibility(View.VISIBLE);
                        holder.info.setVisibility(View.GONE);
                        holder.detail.setText(getString(R.string.update_watch_ota_updating, OtaManager.getInstance().getProgress()));
                    } else if (OtaManager.getInstance().getOtaStatus() == 4) {
                        holder.detail.setVisibility(View.VISIBLE);
                        holder.info.setVisibility(View.GONE);
                        holder.detail.setText(getString(R.string.update_watch_ota_success));
                    } else {
                        holder.detail.setVisibility(View.GONE);
                        holder.info.setVisibility(View.VISIBLE);
                    }

                    // Formats the version by inserting a dot every two characters, counting from
                    // the right, then adding a V in front. "123456" becomes "V12.34.56", the
                    // odd-length "12345" becomes "V123.45", and "7" becomes "V7". Working from the
                    // end keeps the lower indexes valid, and skipping index == length avoids a
                    // trailing dot.
                    String version = AppSettings.getInstance().getFirmwareVersion();
                    StringBuffer formatVersion = new StringBuffer(version);
                    int index = version.length();
                    while(index > 1) {
                        if(index != version.length()) {
                            formatVersion.insert(index, '.');
                        }
                        index = index - 2;
                    }
                    formatVersion.insert(0, 'V');
                    text = getString(R.string.update_watch_ota_current_version, formatVersion);
                    break;
                case -87162877:
                    // Dial mode 0 shows the query text, and any other value shows the roll text.
                    if (AppSettings.getInstance().getDialMode() == 0) {
                        text = getString(R.string.dial_mode_query);
                    } else {
                        text = getString(R.string.dial_mode_roll);
                    }
                    break;
            }
            holder.info.setText(text);

            return convertView;
        }
    }

    /**
     * Holds the four views of a row in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView title;
        public TextView info;
        public TextView detail;
        public ImageView arrow;
    }
}
