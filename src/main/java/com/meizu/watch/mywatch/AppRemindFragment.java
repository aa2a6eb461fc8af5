/*
 * Shows a checkbox list of apps from AppInfoManager and saves which apps should raise reminders.
 * Once the view is inflated, the list is built at once, or, while AppInfoManager is still loading,
 * only after a loading dialog and a HideEvent. Each item's checked state starts from AppSettings,
 * and taps toggle items through the adapter. The OK view starts a background save of every item's
 * state and closes the activity on success. The progressDialog field is shared by the loading and
 * saving paths, and saveSubscription is cancelled along with the view.
 */
package com.meizu.watch.mywatch;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.adapter.CheckboxAdapter;
import com.meizu.watch.ble.AppInfoManager;
import com.meizu.watch.event.HideEvent;
import com.meizu.watch.health.IconItem;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppRemindFragment extends BaseFragment {
    public static final String appRemindTag = AppRemindFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.ok)
    TextView mOk;

    /**
     * Stays null until loadAppList runs; saveSettings reads every item in it.
     */
    List<IconItem> appList;
    private CheckboxAdapter appAdapter;
    /**
     * One field serves both the loading dialog and the saving dialog; each path dismisses whatever
     * dialog it currently holds.
     */
    private Dialog progressDialog = null;
    private Subscription saveSubscription;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_app_remind, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // When app info is already loaded, the list is filled now; otherwise the loading dialog
        // stays up until the HideEvent handler fills the list.
        if (!AppInfoManager.getInstance().isLoading()) {
            loadAppList();
        } else {
            progressDialog = com.meizu.watch.lib.util.DialogUtils.showLoadingWithStyle(
                    getActivity(),
                    getString(R.string.set_remind_getting_app_info),
                    false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending save keeps its callbacks from dismissing the dialog or finishing
        // the activity after the view is gone.
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(appRemindTag);
        mTitleBar.setTitle(getString(R.string.set_remind_select_app), true);
        mTitleBar.refresh();
        if (Logger.debugEnabled) {
            Logger.instance.debug(appRemindTag, "onResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(appRemindTag);
    }

    /**
     * Writes every item's selected state on a new thread, then returns to the main thread to
     * dismiss the dialog. On success it finishes the activity; on failure it shows an error toast
     * and the screen stays open.
     */
    private void saveSettings() {
        progressDialog = com.meizu.watch.lib.util.DialogUtils.showLoadingWithStyle(
                getActivity(),
                getString(R.string.set_remind_saving_app_remind_switch),
                false);
        saveSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                for (int i = 0; i < appList.size(); i++) {
                    IconItem info = appList.get(i);
                    // Each app key gets both the enabled flag and the stored switch value, set
                    // from the same selected state.
                    AppSettings.getInstance().setAppRemindEnabled(info.getKey(), info.isSelected());
                    AppSettings.getInstance().saveAppRemindSwitch(info.getKey(), info.isSelected());
                }
                // A single true is emitted only after the whole loop finishes, so an exception
                // partway through goes to the error callback, and items already written stay
                // written.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                Logger.instance.debug(appRemindTag, "save success");
                getActivity().finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                Logger.instance.debug(appRemindTag, "save failed");
                ToastUtils.showError(getActivity(), R.string.set_remind_save_app_remind_switch_failed);
            }
        });
    }

    /**
     * Runs on the main thread once app info loading ends. It removes the sticky event, closes the
     * loading dialog opened in onViewInflated, and builds the list.
     */
    public void onEventMainThread(HideEvent event) {
        EventBus.removeSticky(event);
        com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
        loadAppList();
    }

    private void loadAppList() {
        // Each item's checked flag is set from AppSettings by its key; for example, an app whose
        // key has reminders enabled starts checked, and every other app starts unchecked.
        appList = AppInfoManager.getInstance().getAppInfoList();
        for (int i = 0; i < appList.size(); i++) {
            IconItem info = appList.get(i);
            if (AppSettings.getInstance().isAppRemindEnabled(info.getKey())) {
                info.setSelected(true);
            } else {
                info.setSelected(false);
            }
            appList.set(i, info);
        }

        // The adapter and click listener are rebuilt each time the list is loaded; a tap passes
        // its row position to the adapter's toggleItem.
        appAdapter = new CheckboxAdapter(getActivity(), appList);
        mListView.setAdapter(appAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.instance.debug(appRemindTag, "setCheckbox position = " + position);
                appAdapter.toggleItem(position);
            }
        });
    }
}
