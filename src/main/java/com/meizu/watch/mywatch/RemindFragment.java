/*
 * Shows the watch notification settings and persists every change in AppSettings. Two fixed
 * switches for calls and SMS set bits 10 and 11 of the stored switch flags. A master switch sets
 * bit 0, enables or disables the per-app list, and shows or hides the app selection entry.
 * reloadApps rebuilds the per-app list from AppInfoManager's list, keeping only remind-allowed
 * apps and storing each toggle under the app's key. On resume the list is rebuilt at once, or,
 * while app info is still loading, a loading dialog is shown until a HideEvent dismisses it and
 * triggers the rebuild.
 */
package com.meizu.watch.mywatch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.adapter.SwitchAdapter;
import com.meizu.watch.event.HideEvent;
import com.meizu.watch.health.IconItem;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.ble.AppInfoManager;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.DialogUtils;
import com.meizu.watch.widget.CommonListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知
 */
public class RemindFragment extends BaseFragment {

    public static final String logTag = RemindFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.dndstModeBtn)
    CommonListItem mDndstModeBtn;

    @Bind(R.id.listView1)
    ListView mListView1;

    @Bind(R.id.appTotalSwitch)
    SwitchButton mAppTotalSwitch;

    @Bind(R.id.listView2)
    ListView mListView2;

    @Bind(R.id.selectApp)
    TextView mSelectApp;

    private SwitchAdapter switchAdapter;
    /**
     * Order matters: position 0 is the call switch and position 1 the SMS switch, which the switch
     * listener maps to bits 10 and 11.
     */
    private List<IconItem> switchItems = new ArrayList<IconItem>();

    private SwitchAdapter appAdapter;
    /**
     * Refilled in place by reloadApps; the per-app listener indexes it by adapter position, so it
     * must match the adapter's contents.
     */
    private List<IconItem> appItems = new ArrayList<IconItem>();

    /**
     * Set only when onResume finds app info still loading; dismissed when the HideEvent arrives.
     */
    private Dialog progressDialog = null;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_remind,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);

        // bit 10 of the switch flags: call reminders, bit 11: SMS reminders
        switchItems.add(new IconItem(null,getString(R.string.notify_switch_call)
                , CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(), 10)
                ,null));
        switchItems.add(new IconItem(null,getString(R.string.notify_switch_sms)
                , CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(), 11)
                ,null));

        switchAdapter = new SwitchAdapter(getActivity(),switchItems, true, new SwitchAdapter.OnItemSwitchListener() {
            @Override
            public void onItemSwitched(int position, boolean isChecked) {
                // Flags are re-read on each toggle so other bits survive; for example, flags 1025
                // (bits 0 and 10) with the call switch turned off give 1. Only the stored value
                // changes, and no request is posted to the watch here.
                int switchFlag = 0;
                if(position == 0){
                    switchFlag = CommandHelper.withBit(AppSettings.getInstance().getSwitchFlags(), 10, isChecked);
                }else{
                    switchFlag = CommandHelper.withBit(AppSettings.getInstance().getSwitchFlags(), 11, isChecked);
                }
                if(Logger.debugEnabled)Logger.log.warn(logTag,"onCheckboxChange switchFlag = "+switchFlag);
                AppSettings.getInstance().setSwitchFlags(switchFlag);
            }
        });
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        mDndstModeBtn.setArrowDisplay(true);
        mDndstModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this screen for the do-not-disturb fragment in the shared container and
                // adds it to the back stack, so Back returns here with the reverse animation.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                        .replace(R.id.fragment_container, new DndstModeFragment())
                        .addToBackStack(DndstModeFragment.TAG)
                        .commit();
            }
        });

        mListView1.setAdapter(switchAdapter);
        // Runs after setAdapter because the height is sized from the adapter's items.
        CommonUtils.setListViewHeightByChildren(mListView1);

        mAppTotalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // bit 0 of the switch flags: app notifications
                int switchFlag = CommandHelper.withBit(AppSettings.getInstance().getSwitchFlags(),
                        0, isChecked);
                AppSettings.getInstance().setSwitchFlags(switchFlag);
                appAdapter.setEnabled(isChecked);
                if(isChecked){
                    mSelectApp.setVisibility(View.VISIBLE);
                    // The permission dialog is offered only when turning the switch on, only on
                    // API 18 and above, and only if notification listener access is not yet
                    // granted; the master bit is stored either way.
                    if(!CommonUtils.isNotificationListenerEnabled(MainApp.getInstance()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                        DialogUtils.showCustomDialog(getActivity(), getString(R.string.util_common_notify_read_title)
                                , getString(R.string.util_common_notify_read_tips)
                                , null, getString(R.string.util_common_ok)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button opens the system notification
                                        // listener settings page.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                            startActivity(intent);
                                        }
                                    }
                                }
                        );
                    }
                }else{
                    mSelectApp.setVisibility(View.GONE);
                }
            }
        });

        mSelectApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the per-app selection screen; returning here runs onResume, which rebuilds
                // the list with the current choices.
                Intent intent = new Intent();
                intent.setClass(getActivity() ,AppRemindActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(logTag);
        mTitleBar.setTitle(getString(R.string.my_watch_notify),true);
        mTitleBar.refresh();

        // The row shows the formatted do-not-disturb range when that mode is on, otherwise the
        // switched-off hint; it is refreshed on every resume, so changes made in DndstModeFragment
        // appear on return.
        mDndstModeBtn.setTitleAndInfo(getString(R.string.set_remind_dndst_title), CommandHelper.getDndstSwitch()
                ? CommandHelper.formatDndstRange() : getString(R.string.set_remind_dndst_switch_off_tip));
        // While app info is loading the list is not built here; the HideEvent handler builds it
        // once loading ends.
        if(!AppInfoManager.getInstance().isLoading()){
            reloadApps();
        }else{
            progressDialog = com.meizu.watch.lib.util.DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.set_remind_getting_app_info),false);
        }
        if(Logger.debugEnabled)Logger.log.warn(logTag, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(logTag);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onEventMainThread(HideEvent event){
        // The sticky event is removed first so it is handled once and not delivered again on a
        // later registration.
        EventBus.removeStickyEvent(event);
        DialogUtils.dismissSafely(progressDialog);
        reloadApps();
    }

    private void reloadApps(){
        // Only apps allowed for reminders are listed, each marked with its stored checked state;
        // apps not allowed are left out entirely.
        List<IconItem> tmpList = AppInfoManager.getInstance().getAppInfoList();
        appItems.clear();
        for(IconItem item:tmpList){
            if(AppSettings.getInstance().isRemindAllowed(item.getKey())){
                item.setSelected(AppSettings.getInstance().isRemindChecked(item.getKey()));
                appItems.add(item);
            }
        }

        // Bit 0 drives the master switch, whether the per-app rows are enabled and whether the
        // selection entry shows, so all three agree after each rebuild.
        boolean switchChecked = CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(),0);
        // A new adapter is built on every reload; its listener stores each toggle under the app's
        // key, looking the item up by position.
        appAdapter = new SwitchAdapter(getActivity(),appItems,switchChecked,new SwitchAdapter.OnItemSwitchListener() {
            @Override
            public void onItemSwitched(int position, boolean isChecked) {
                AppSettings.getInstance().setRemindChecked(appItems.get(position).getKey(),isChecked);
            }
        });
        mListView2.setAdapter(appAdapter);
        CommonUtils.setListViewHeightByChildren(mListView2);
        mAppTotalSwitch.setCheckedUpdate(switchChecked);
        appAdapter.setEnabled(switchChecked);

        if(switchChecked){
            mSelectApp.setVisibility(View.VISIBLE);
        }else{
            mSelectApp.setVisibility(View.GONE);
        }
    }
}
