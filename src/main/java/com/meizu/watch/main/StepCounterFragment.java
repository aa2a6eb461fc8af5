/*
 * Shows today's step count: a collapsible header with a progress ring toward the step target, a
 * comparison with another day's total, and a list of hourly step records. Stored data come from
 * SportDataManager observables that run on the IO scheduler and deliver on the main thread.
 * Syncing with the watch goes through a bound StepCountService, whose reference only exists after
 * the asynchronous connection callback. Event-bus events drive redraws for sync progress,
 * completion, realtime steps, target-setting replies and Bluetooth changes. The stepCounts array
 * and the stepItems list are shared across these paths, and onResume re-reads settings before
 * anything is drawn.
 */
package com.meizu.watch.main;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.watch.R;
import com.meizu.watch.event.CodeEvent;
import com.meizu.watch.event.LoadEvent;
import com.meizu.watch.event.NotifyEvent;
import com.meizu.watch.event.RangeEvent;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.ResumeEvent;
import com.meizu.watch.event.ScanEvent;
import com.meizu.watch.event.StateEvent;
import com.meizu.watch.event.TimeoutEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.bindwatch.WatchInitActivity;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.health.ReasonEvent;
import com.meizu.watch.health.StatusEvent;
import com.meizu.watch.lib.base.BaseFlagHolder;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseService;
import com.meizu.watch.lib.event.BluetoothStateEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DateUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.util.UnitConverter;
import com.meizu.watch.lib.widget.StickyLayout;
import com.meizu.watch.service.StepCountService;
import com.meizu.watch.steper.SteperCountDetailActivity;
import com.meizu.watch.user.PersonalInfoActivity;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.CircleProgressView;
import com.meizu.watch.widget.RichTextView;
import com.meizu.watch.widget.XCustomeListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements three listener roles: header height changes fade the ring and background,
 * pull-to-refresh starts a watch sync, and item taps open setup, body-info or detail screens.
 */
public class StepCounterFragment extends BaseFragment implements StickyLayout.OnHeaderHeightChangedListener, XCustomeListView.XListViewListener, AdapterView.OnItemClickListener {
    private static final String TAG = StepCounterFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    private SportDataManager stepDataManager;
    private WatchManager deviceManager;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every use checks
     * for null first.
     */
    private StepCountService stepCountService;
    /**
     * Set as soon as bindService is called, even before the connection arrives, so onDestroy
     * unbinds whenever a bind was requested.
     */
    private boolean isServiceBound;

    /**
     * True when settings hold a non-empty bound watch address; it is recomputed in onResume and
     * onRefresh.
     */
    private boolean isWatchBound;
    /**
     * True from onCreate until the first resume that finds a bound watch and enabled Bluetooth;
     * that resume syncs, and later resumes load from the database.
     */
    private boolean isInitialLoad;
    /**
     * Written by onHeaderHeightChanged when the header is fully collapsed or the ring content is
     * nearly transparent; setShadowVisible then picks the collapsed ring colours.
     */
    private boolean isArcFull;
    /**
     * These three come from settings in initStepSettings and are clamped to zero or more, so
     * distance and energy are never computed from negative inputs.
     */
    private int stepTarget;
    private float strideLength;
    private float bodyWeight;

    @Bind(R.id.circleProgressView) CircleProgressView mCircleProgressView;
    @Bind(R.id.leftHeaderText) RichTextView mLeftHeaderText;
    @Bind(R.id.leftHeaderInfoText) TextView mLeftHeaderInfoText;
    @Bind(R.id.numSubAddImage) ImageView numSubAddImage;
    @Bind(R.id.rightHeaderText) RichTextView mRightHeaderText;
    @Bind(R.id.rightHeaderInfoText) TextView mRightHeaderInfoText;
    @Bind(R.id.xlistView) XCustomeListView mXListView;
    @Bind(R.id.stickyLayout) StickyLayout mStickyLayout;
    @Bind(R.id.stickyBgContent) FrameLayout mContentLayout;
    @Bind(R.id.compareImg) ImageView compareImage;
    @Bind(R.id.listViewShadowDown) ImageView mListViewShadowDownImage;
    @Bind(R.id.listViewShadowUp) ImageView mListViewShadowUpImage;
    @Bind(R.id.personal_setting_steps_edit) ImageView stepTargetEditImage;

    /**
     * The adapter holds this same list instance, so clearing or adding here and then calling
     * notifyDataSetChanged is how rows change; the field is never reassigned.
     */
    private List<BaseFlagHolder> stepItems;
    private StepCounterAdapter stepAdapter;

    /**
     * Set when a new step target is sent to the watch, and dismissed when the success or failure
     * reply arrives.
     */
    private Dialog progressDialog = null;
    /**
     * Day totals: index 0 is today's count and index 2 is the value the header compares against.
     * loadDbData replaces the whole array with the query result.
     */
    private Integer[] stepCounts = new Integer[4];

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_stepcounter, container, false);
        return rootView;
    }

    @Override
    protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        mStickyLayout.setOnHeaderHeightChangedListener(this);
        // stepAdapter must already exist; it is created in onCreate.
        mXListView.setAdapter(stepAdapter);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mXListView.setOnItemClickListener(this);
        // Uses the last known bound state; onResume() reads it again from settings.
        mXListView.setPullRefreshEnable(isWatchBound);
    }

    /**
     * Example: a stored stride of 70 becomes 0.7f and a stored weight of 120 becomes 60f. Index 0
     * of stepCounts also takes the last realtime step count saved in settings.
     */
    private void initStepSettings() {
        stepTarget = AppSettings.getInstance().getStepTarget();
        strideLength = AppSettings.getInstance().getStrideLength()/100f;
        bodyWeight = AppSettings.getInstance().getBodyWeight()/2f;
        stepCounts[0] = AppSettings.getInstance().getRealtimeSteps();
        if (DEBUG) Logger.logger4.debug(TAG, "initNumber() stepTarget:" + stepTarget);
        // Negative or zero settings become exactly 0; refreshList later treats values below 0.1 as
        // missing body info and prompts for it.
        if (stepTarget <= 0) {
            stepTarget = 0;
        }
        if (strideLength <= 0) {
            strideLength = 0;
        }
        if (bodyWeight <= 0) {
            bodyWeight = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; onResume checks for that before asking whether Bluetooth is enabled.
        bluetoothAdapter = CommonUtils.getBluetoothLeAdapter(getActivity());
        // Asks the base fragment to handle event-bus registration; the onEventMainThread methods
        // below are the receivers.
        setAutoRegisterEvent(true);
        isInitialLoad = true;
        deviceManager = WatchManager.getInstance();
        stepDataManager = SportDataManager.getInstance();
        stepItems = new ArrayList<BaseFlagHolder>();
        // strideLength and bodyWeight are still 0 here because initStepSettings has not run yet;
        // onResume() pushes the real values into the adapter.
        stepAdapter = new StepCounterAdapter(getActivity(), stepItems, strideLength, bodyWeight);
        // The array starts with nulls; filling it with zeros lets refreshCompareHeader subtract
        // index 2 from index 0 without an unboxing NullPointerException before any data load.
        stepCounts[0] = new Integer(0);
        stepCounts[1] = new Integer(0);
        stepCounts[2] = new Integer(0);
        stepCounts[3] = new Integer(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs first because the adapter, the ring and the headers below all read stepTarget,
        // strideLength and bodyWeight.
        initStepSettings();
        stepAdapter.setStrideLength(strideLength);
        stepAdapter.setBodyWeight(bodyWeight);
        stepAdapter.notifyDataSetChanged();
        mCircleProgressView.setProgress(stepTarget, stepCounts[0]);
        mCircleProgressView.setCenterText(String.valueOf(stepCounts[0]), AppSettings.getInstance().getStepSummary());
        refreshTotalHeader();
        refreshCircleProgress();
        refreshCompareHeader();
        // Bound-watch state is taken from settings on every resume, so unbinding elsewhere is
        // reflected when the user returns.
        isWatchBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundWatchAddress());
        if (isWatchBound) {
            mXListView.setPullRefreshEnable(true);
            // Example: on the first resume with a bound watch and Bluetooth on, the pull header is
            // shown spinning and a sync is requested. Any later resume, or one with Bluetooth off,
            // shows the stored records instead.
            if (isInitialLoad && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                isInitialLoad = false;
                mXListView.startRefresh();
                requestStepData();
            }else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                loadDbData();
            } else {
                loadDbData();
            }
            // The service reference exists only after a bind, so this re-enables sync that
            // onPause() turned off.
            if (!isInitialLoad && stepCountService != null) {
                resumeStepCount();
            }
        } else {
            // Without a bound watch, any spinning refresh is stopped and the list is replaced by
            // the unbind card; tapping that card opens watch setup.
            mXListView.stopRefresh();
            showUnbindState();
        }
        // Also reapplies the online or offline colours to the header texts and ring, since the
        // connection may have changed while paused.
        setShadowVisible(true);
    }

    /**
     * Sets the pull-header text first: a syncing message when the watch is authenticated, or a
     * connect prompt otherwise. Without a service reference, the call only binds, and the
     * reference arrives later in onServiceConnected. Only with the reference already in hand does
     * it call startSync directly.
     */
    private void requestStepData() {
        if (deviceManager.isAuthenticated()) {
            mXListView.setProgressTitle(getString(R.string.steper_count_syncing_data));
        } else {
            mXListView.setProgressText(getString(R.string.steper_count_connect_watch), getString(R.string.steper_count_connect_watch_sync_data));
        }
        if (stepCountService == null) {
            if (DEBUG) {
                Logger.logger4.debug(TAG, "bindService()");
            }
            Intent serviceIntent = new Intent(getActivity(), StepCountService.class);
            serviceIntent.putExtra("doAction", 538313733);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            isServiceBound = true;
        } else {
            if (DEBUG) {
                Logger.logger4.debug(TAG, "mStepCountService.startGetStepData()");
            }
            stepCountService.startSync();
        }
    }

    /**
     * Same binding path as requestStepData, but it leaves the pull header alone. When the service
     * is already connected, it re-enables sync rather than calling startSync.
     */
    private void requestStepDataWhenIdle() {
        if (stepCountService == null) {
            if (DEBUG) {
                Logger.logger4.debug(TAG, "bindService()");
            }
            Intent serviceIntent = new Intent(getActivity(), StepCountService.class);
            serviceIntent.putExtra("doAction", 538313733);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            isServiceBound = true;
        } else {
            if (DEBUG) {
                Logger.logger4.debug(TAG, "mStepCountService.startGetStepData()");
            }
            resumeStepCount();
        }
    }

    /**
     * Stores the service reference on connect and drops it on disconnect. The cast fails with
     * ClassCastException if the service returns a binder of another type.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stepCountService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaseService.ServiceBinder binder = (BaseService.ServiceBinder) service;
            stepCountService = (StepCountService) binder.getService();
        }
    };

    /**
     * Caches each row's child views in the row's tag so recycled rows skip the findViewById calls.
     */
    private static class ListItemViewHolder {
        ImageView icon;
        ImageView arrowImage;
        RichTextView richText;
        TextView infoText;
        TextView timeText;
    }

    /**
     * Renders three kinds of entries from the shared list: StatusEvent and ReasonEvent become
     * full-width message cards, and HourStepData becomes a step, distance and energy row.
     */
    private static class StepCounterAdapter extends BaseAdapter {
        private Context context;
        private List<BaseFlagHolder> items;
        private float strideLength;
        private float bodyWeight;

        public StepCounterAdapter(Context context, List<BaseFlagHolder> items, float strideLength, float bodyWeight) {
            this.context = context;
            this.items = items;
            this.strideLength = strideLength;
            this.bodyWeight = bodyWeight;
        }

        /**
         * Delegates to List.get, so a position outside the list throws IndexOutOfBoundsException.
         */
        public BaseFlagHolder getStepItem(int position) {
            return items.get(position);
        }

        public void setStrideLength(float strideLength) {
            this.strideLength = strideLength;
        }

        public void setBodyWeight(float bodyWeight) {
            this.bodyWeight = bodyWeight;
        }

        @Override
        public int getCount() {
            // The null check keeps the list empty rather than throwing if the adapter is built
            // without a list.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getStepItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseFlagHolder stepItem = getStepItem(position);
            ListItemViewHolder viewHolder;
            // The row is inflated without a parent, so it carries no layout params from the XML;
            // card rows therefore set their height explicitly below.
            if (convertView == null) {
                viewHolder = new ListItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_step_counter, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iconImg);
                viewHolder.richText = (RichTextView) convertView.findViewById(R.id.richText);
                viewHolder.infoText = (TextView) convertView.findViewById(R.id.infoText);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrowImg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListItemViewHolder) convertView.getTag();
            }
            // Card rows hide the icon and rich text and show only the message. The card background
            // and text colour follow whether the watch is currently authenticated.
            if (stepItem instanceof StatusEvent || stepItem instanceof ReasonEvent) {
                viewHolder.richText.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.infoText.setVisibility(View.VISIBLE);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 202));//每个item的高度是202
                if (WatchManager.getInstance().isAuthenticated()) {
                    convertView.setBackgroundResource(R.drawable.list_bg_card_default);
                    viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.list_item_info_online_color));
                } else {
                    convertView.setBackgroundResource(R.drawable.list_bg_card_default_offline);
                    viewHolder.infoText.setTextColor(context.getResources().getColor(R.color.list_item_info_offline_color));
                }
            } else {
                // A recycled view may have been a card row, so visibility and background are reset
                // explicitly for hour rows.
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.richText.setVisibility(View.VISIBLE);
                viewHolder.infoText.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.list_bg_item);
            }
            // Applied to every row type, so icon and time colours switch between online and
            // offline on each redraw.
            if (WatchManager.getInstance().isAuthenticated()) {
                viewHolder.icon.setBackgroundResource(R.drawable.icon_walk);
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.step_count_time_online_item_regular_color));
            } else {
                viewHolder.icon.setBackgroundResource(R.drawable.icon_walk_offline);
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.step_count_item_regular_color));
            }
            if (stepItem instanceof StatusEvent) {
                StatusEvent event = (StatusEvent) stepItem;
                viewHolder.infoText.setText(event.message);
                // INVISIBLE rather than GONE keeps the time view's space in the card layout.
                viewHolder.timeText.setVisibility(View.INVISIBLE);
            } else if (stepItem instanceof ReasonEvent) {
                ReasonEvent event = (ReasonEvent) stepItem;
                viewHolder.infoText.setText(event.reason);
                viewHolder.timeText.setVisibility(View.INVISIBLE);
            } else if (stepItem instanceof HourStepData) {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                HourStepData hourStepData = (HourStepData) stepItem;
                // Distance in metres decides the format. Above 1000 the row uses the kilometre
                // string; exactly 1000 stays in metres here, while the ring switches at 1000 and
                // up.
                int meter = UnitConverter.calcDistance(hourStepData.steps, strideLength);
                if (meter > 1000) {
                    // 千米
                    float km = UnitConverter.calcDistanceKm(hourStepData.steps, strideLength);
                    if (WatchManager.getInstance().isAuthenticated()) {
                        // Energy is appended to an empty string so it fills a string placeholder.
                        // The text is drawn at 22 sp and 12 sp for its two parts, with online
                        // colours when authenticated.
                        viewHolder.richText.setMixedText(context.getString(R.string.steper_count_data_km,
                                hourStepData.steps, km, UnitConverter.calcEnergy(hourStepData.steps, bodyWeight) + ""), CommonUtils.spToPx(context, 22), CommonUtils.spToPx(context, 12),
                                context.getResources().getColor(R.color.step_count_online_item_regular_color), context.getResources().getColor(R.color.step_count_time_online_item_regular_color));
                    } else {
                        viewHolder.richText.setMixedText(context.getString(R.string.steper_count_data_km,
                                hourStepData.steps, km, UnitConverter.calcEnergy(hourStepData.steps, bodyWeight) + ""), CommonUtils.spToPx(context, 22), CommonUtils.spToPx(context, 12),
                                context.getResources().getColor(R.color.step_count_item_regular_color), context.getResources().getColor(R.color.step_count_item_regular_color));
                    }
                } else {
                    // 米
                    if (WatchManager.getInstance().isAuthenticated()) {
                        viewHolder.richText.setMixedText(context.getString(R.string.steper_count_data_m,
                                hourStepData.steps, meter, UnitConverter.calcEnergy(hourStepData.steps, bodyWeight) + ""), CommonUtils.spToPx(context, 22), CommonUtils.spToPx(context, 12),
                                context.getResources().getColor(R.color.step_count_online_item_regular_color), context.getResources().getColor(R.color.step_count_time_online_item_regular_color));
                    } else {
                        viewHolder.richText.setMixedText(context.getString(R.string.steper_count_data_m,
                                hourStepData.steps, meter, UnitConverter.calcEnergy(hourStepData.steps, bodyWeight) + ""), CommonUtils.spToPx(context, 22), CommonUtils.spToPx(context, 12),
                                context.getResources().getColor(R.color.step_count_item_regular_color), context.getResources().getColor(R.color.step_count_item_regular_color));
                    }
                }
                // Both the start and end times are built as hour and minute joined by a colon,
                // each part passed through formatCount.
                viewHolder.timeText.setText(context.getString(R.string.steper_count_time,
                        String.format("%s:%s", CommonUtils.formatCount(hourStepData.startHour), CommonUtils.formatCount(hourStepData.startMinute)),
                        String.format("%s:%s", CommonUtils.formatCount(hourStepData.endHour), CommonUtils.formatCount(hourStepData.endMinute))));
            }

            return convertView;
        }
    }

    /**
     * Starts two independent queries for today: day totals feed the ring and comparison header,
     * and hourly records feed the list. Calendar.MONTH is zero-based and is passed on as is. Each
     * result is handled on the main thread so it can touch views. Errors are only logged.
     */
    private void loadDbData() {

        if (DEBUG) {
            Logger.logger4.debug(TAG, "loadDBData()");
        }
        //更新顶部计步汇总信息
        Calendar c = Calendar.getInstance();
        // The first three arguments are today's year, month and day; the fourth is the Date for
        // yesterday.
        stepDataManager.getDayStatistics(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), DateUtils.yesterday(new Date()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer[]>() {
                    @Override
                    public void call(Integer[] dayRecords) {
                        if (DEBUG) {
                            Logger.logger4.debug(TAG, "countObservable()");
                        }
                        // Replaces the whole array, so the entries set earlier by onResume() or
                        // realtime events are overwritten by stored values.
                        stepCounts = dayRecords;
                        //更新顶部计步汇总信息
                        refreshCircleProgress();
                        // Runs after stepCounts is replaced, so both the ring and the comparison
                        // use the freshly loaded totals.
                        refreshCompareHeader();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DEBUG) {
                            Logger.logger4.debug(TAG, "countObservable() call(Throwable throwable)");
                        }
                    }
                });
        //更新计步Item信息
        Observable<List<HourStepData>> stepDataRecordListObservable = stepDataManager
                .getRecordList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), strideLength, bodyWeight);
        Observable<List<HourStepData>> steperDetailObservable = stepDataRecordListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        steperDetailObservable.subscribe(new Action1<List<HourStepData>>() {
            @Override
            public void call(List<HourStepData> hourStepData) {

                if (DEBUG) {
                    Logger.logger4.debug(TAG, "steperDetailObservable()");
                }
                // The list is emptied before the new rows are added. When the result is empty,
                // refreshList adds the no-data card in their place.
                stepItems.clear();
                if (hourStepData != null && hourStepData.size() > 0 && stepAdapter != null) {
                    stepItems.addAll(hourStepData);
                }
                // refreshList also stops the pull-to-refresh spinner and may insert the body-info
                // prompt above the rows.
                refreshList();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DEBUG) {
                    Logger.logger4.debug(TAG, "steperDetailObservable() call(Throwable throwable)");
                }
            }
        });
    }

    /**
     * Re-queries only today's hourly rows and redraws the list directly. Unlike loadDbData, it
     * adds no empty-state card or body-info prompt and leaves the refresh spinner as it is.
     */
    private void loadStepDetails() {

        //更新计步Item信息
        Calendar c = Calendar.getInstance();
        Observable<List<HourStepData>> stepDataRecordListObservable = stepDataManager
                .getRecordList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), strideLength, bodyWeight);
        Observable<List<HourStepData>> steperDetailObservable = stepDataRecordListObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        steperDetailObservable.subscribe(new Action1<List<HourStepData>>() {
            @Override
            public void call(List<HourStepData> hourStepData) {

                if (DEBUG) {
                    Logger.logger4.debug(TAG, "steperDetailObservable()");
                }
                stepItems.clear();
                if (hourStepData != null && hourStepData.size() > 0 && stepAdapter != null) {
                    stepItems.addAll(hourStepData);
                }
                stepAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DEBUG) {
                    Logger.logger4.debug(TAG, "steperDetailObservable() call(Throwable throwable)");
                }
            }
        });
    }

    private void refreshCompareHeader() {
        // Example: 6000 today against 4500 gives 1500, shown as 1500 with the up arrows. 3000
        // against 4500 gives -1500, shown as 1500 with the down arrows. Equal totals hide both
        // arrows.
        int crossCount = stepCounts[0] - stepCounts[2];
        // Updates the target text first so both header halves use the same online or offline
        // colours.
        refreshTotalHeader();
        if (WatchManager.getInstance().isAuthenticated()) {
            mLeftHeaderText.setMixedText(getString(R.string.steper_count_compare_last_day_result, new Object[]{Math.abs(crossCount)}),
                    CommonUtils.spToPx(getActivity(), 22), CommonUtils.spToPx(getActivity(), 18),
                    getResources().getColor(R.color.step_count_online_top_regular_color), getResources().getColor(R.color.step_count_online_top_regular_color));
            if (crossCount>0) {
                compareImage.setVisibility(View.VISIBLE);
                numSubAddImage.setVisibility(View.VISIBLE);
                compareImage.setBackgroundResource(R.drawable.arrow_more);
                numSubAddImage.setBackgroundResource(R.drawable.arrow_add_online);
            }else if (crossCount < 0){
                compareImage.setVisibility(View.VISIBLE);
                numSubAddImage.setVisibility(View.VISIBLE);
                compareImage.setBackgroundResource(R.drawable.arrow_less);
                numSubAddImage.setBackgroundResource(R.drawable.arrow_sub_online);
            }else {
                // INVISIBLE keeps the arrows' space so the header text does not shift when the
                // difference becomes zero.
                compareImage.setVisibility(View.INVISIBLE);
                numSubAddImage.setVisibility(View.INVISIBLE);
            }
            // The target edit icon shows only while authenticated, matching the authentication
            // check in changeStepCountTargetOnClick.
            stepTargetEditImage.setVisibility(View.VISIBLE);
        }else {
            stepTargetEditImage.setVisibility(View.GONE);
            mLeftHeaderText.setMixedText(getString(R.string.steper_count_compare_last_day_result, new Object[]{Math.abs(crossCount)}),
                    CommonUtils.spToPx(getActivity(), 22), CommonUtils.spToPx(getActivity(), 18),
                    getResources().getColor(R.color.step_count_top_regular_color), getResources().getColor(R.color.step_count_top_regular_color));
            if (crossCount>0) {
                compareImage.setVisibility(View.VISIBLE);
                numSubAddImage.setVisibility(View.VISIBLE);
                compareImage.setBackgroundResource(R.drawable.arrow_more_offline);
                numSubAddImage.setBackgroundResource(R.drawable.arrow_add_offline);
            }else if(crossCount < 0){
                compareImage.setVisibility(View.VISIBLE);
                numSubAddImage.setVisibility(View.VISIBLE);
                compareImage.setBackgroundResource(R.drawable.arrow_less_offline);
                numSubAddImage.setBackgroundResource(R.drawable.arrow_sub_offline);
            }else {
                compareImage.setVisibility(View.INVISIBLE);
                numSubAddImage.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Updates the ring and saves the summary text to settings so the next onResume() can show it
     * before any reload. From 1000 m upward the text is in kilometres.
     */
    private void refreshCircleProgress(){
        mCircleProgressView.setProgress(stepTarget, stepCounts[0]);
        // Distance comes from today's count and the stride; energy uses the clamped body weight,
        // so zero settings give zero energy.
        int distance = UnitConverter.calcDistance(stepCounts[0], strideLength);
        if (distance >= 1000) {
            float kmValue = UnitConverter.calcDistanceKm(stepCounts[0], strideLength);
            float energy = UnitConverter.calcEnergy(stepCounts[0], bodyWeight);
            String valueText = getString(R.string.steper_count_data_km_k, kmValue, energy);
            mCircleProgressView.setCenterText(String.valueOf(stepCounts[0]), valueText);
            AppSettings.getInstance().setStepSummary(valueText);
        } else {
            float energy = UnitConverter.calcEnergy(stepCounts[0], bodyWeight);
            String valueText = getString(R.string.steper_count_data_m_k, distance, energy);
            mCircleProgressView.setCenterText(String.valueOf(stepCounts[0]), valueText);
            AppSettings.getInstance().setStepSummary(valueText);
        }

    }

    /**
     * Ends any running pull refresh, then adds at most one extra entry: a no-data card when the
     * list is empty, or a body-info prompt at the top when rows exist but stride or weight is
     * missing.
     */
    private void refreshList() {
        if (mXListView.isRefreshing) {
            mXListView.stopRefresh();
        }
        if (stepItems == null || stepItems.size() <= 0 ) {
            if (stepAdapter != null) {
                // Built with success true, so onItemClick ignores taps on it; only the unbind
                // card, built with false, opens setup.
                StatusEvent statusEvent = new StatusEvent(true, getString(R.string.steper_count_no_data));
                stepItems.add(statusEvent);
            }
        } else if (stepAdapter != null) {
            // Float.compare below zero means the value is under 0.1. A stored stride of 0, clamped
            // to 0f, therefore triggers the prompt, and tapping the prompt opens
            // PersonalInfoActivity.
            if (Float.compare(strideLength, 0.1f) < 0 || Float.compare(bodyWeight, 0.1f) < 0) {
                //需要去提示用户设置身体信息了
                ReasonEvent reasonEvent = new ReasonEvent(getString(R.string.steper_body_info_set));
                stepItems.add(0, reasonEvent);
            }
        }
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * Called on connection-related events: it redraws rows, whose colours depend on
     * authentication, plus both headers and the shadow and ring colours.
     */
    private void refreshAll() {
        if (stepAdapter != null) {
            stepAdapter.notifyDataSetChanged();
        }
        refreshCompareHeader();
        setShadowVisible(true);
    }

    /**
     * Turns off syncing in the service; does nothing before the service is connected.
     */
    private void pauseStepCount() {
        if (stepCountService != null) {
            stepCountService.setSyncEnabled(false);
        }
    }

    /**
     * Turns service syncing back on; called from onResume and requestStepDataWhenIdle.
     */
    private void resumeStepCount() {
        if (stepCountService != null) {
            stepCountService.setSyncEnabled(true);
        }
    }

    /**
     * Disables pull-to-refresh and replaces all rows with one card built with success false, which
     * onItemClick turns into opening WatchInitActivity.
     */
    private void showUnbindState() {
        mXListView.setPullRefreshEnable(false);
        stepItems.clear();
        StatusEvent statusEvent = new StatusEvent(false, getString(R.string.unbind_watch));
        stepItems.add(statusEvent);
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * The index extra is 0 from the ring and 1 from an hourly row.
     */
    private void openStepDetail(int index) {
        Intent stepDetailIntent = new Intent(getActivity(),SteperCountDetailActivity.class);
        stepDetailIntent.putExtra("index", index);
        startActivity(stepDetailIntent);
    }

    /**
     * Returns early when the header or shadow views are null, as they are after unbind. Otherwise
     * it sets shadow visibility and then picks white online colours or blue offline colours.
     * isArcFull chooses between the collapsed and the full ring colour set.
     */
    private void setShadowVisible(boolean visible) {
        if (mLeftHeaderText == null || mRightHeaderText == null || mListViewShadowDownImage == null || mListViewShadowUpImage == null) {
            return;
        }
        if (visible) {
            mListViewShadowDownImage.setVisibility(View.VISIBLE);
            mListViewShadowUpImage.setVisibility(View.VISIBLE);
        } else {
            mListViewShadowDownImage.setVisibility(View.INVISIBLE);
            mListViewShadowUpImage.setVisibility(View.INVISIBLE);
        }
        if (deviceManager.isAuthenticated()) {
            mListViewShadowDownImage.setBackgroundResource(R.drawable.listview_online_shadow_down);
            mListViewShadowUpImage.setBackgroundResource(R.drawable.listview_online_shadow_up);
            mLeftHeaderInfoText.setTextColor(getResources().getColor(R.color.step_count_online_top_regular_color));
            mRightHeaderInfoText.setTextColor(getResources().getColor(R.color.step_count_online_top_regular_color));
            int white = getResources().getColor(R.color.white);
            if (!isArcFull){
                int circleBgCololr = getResources().getColor(R.color.step_count_online_circle_bg_color);
                mCircleProgressView.setIsDrawArg(true);
                mCircleProgressView.setColors(white, white, circleBgCololr, white, white);
            }else {
                mCircleProgressView.setIsDrawArg(false);
                mCircleProgressView.setCollapsedColors(white, white);
            }
        } else {
            mLeftHeaderInfoText.setTextColor(getResources().getColor(R.color.step_count_top_regular_color));
            mRightHeaderInfoText.setTextColor(getResources().getColor(R.color.step_count_top_regular_color));
            mListViewShadowDownImage.setBackgroundResource(R.drawable.listview_offline_shadow_down);
            mListViewShadowUpImage.setBackgroundResource(R.drawable.listview_offline_shadow_up);
            int blue = getResources().getColor(R.color.step_count_top_regular_color);
            if (!isArcFull){
                int circleBgCololr = getResources().getColor(R.color.step_count_offline_circle_bg_color);
                mCircleProgressView.setIsDrawArg(false);
                mCircleProgressView.setColors(blue, blue, blue, blue, circleBgCololr);
            }else {
                mCircleProgressView.setIsDrawArg(false);
                mCircleProgressView.setCollapsedColors(blue, blue);
            }
        }
    }

    /**
     * Wired through the view binder's debounced listener on the ring.
     */
    @OnClick(R.id.circleProgressView) void showSteperCountDetail() {
        openStepDetail(0);
    }

    @OnClick(R.id.personal_setting_steps_layout)
    void changeStepCountTargetOnClick(){
            // The dialog opens with the target currently saved in settings. Authentication is
            // checked again on confirm because the watch can disconnect while the dialog is open.
            if (WatchManager.getInstance().isAuthenticated()) {
            com.meizu.watch.util.DialogUtils.showStepDialog(getActivity(),AppSettings.getInstance().getStepTarget(),new com.meizu.watch.util.DialogUtils.OnIntValueConfirmListener() {
                @Override
                public void onIntValueConfirmed(int value) {
                    if (WatchManager.getInstance().isAuthenticated()) {
                        // Only sends the request; the local target changes when
                        // WATCH_SET_TARGET_RESP arrives and stepTarget is re-read from settings.
                        EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[]{value})));
                        progressDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.set_target_setting), false);
                    } else {
                        ToastUtils.showToast(getActivity(),getString(R.string.adjust_time_tip_connect));
                    }
                }
            });
        }
    }

    @Override
    public void onHeaderHeightChanged(int headerHeight, int minHeight, int maxHeight) {
        if (headerHeight > 0) {
            float ratio = 1f * (maxHeight-headerHeight) / (maxHeight - minHeight);
            if (ratio > 1) {
                ratio = 1;
            } else if (ratio < 0) {
                ratio = 0;
            }
            int bgOpacity = (int)(ratio * 255);
            int topOpacity = (int)Math.ceil(255 - bgOpacity * 1.5f);
            mCircleProgressView.setContentAlpha(topOpacity);
            mContentLayout.setBackgroundColor(Color.argb(bgOpacity, 230, 230, 230));
            // Counts as collapsed either at the minimum height or once the ring content is nearly
            // transparent; setShadowVisible later reads this flag.
            if (minHeight == headerHeight || topOpacity <= 1) {
                isArcFull = true;
            }else {
                isArcFull = false;
            }
            // Three colour states: fully collapsed, fully expanded, and transition colours for any
            // height between the two.
            if (minHeight == headerHeight) {
                if (deviceManager.isAuthenticated()) {
                    int white = getResources().getColor(R.color.white);
                    mCircleProgressView.setIsDrawArg(true);
                    mCircleProgressView.setCollapsedColors(white, white);
                } else {
                    int blue = getResources().getColor(R.color.step_count_top_regular_color);
                    mCircleProgressView.setIsDrawArg(false);
                    mCircleProgressView.setCollapsedColors(blue, blue);
                }
            }  else if ((maxHeight == headerHeight)) {
                if (deviceManager.isAuthenticated()) {
                    int circleBgCololr = getResources().getColor(R.color.step_count_online_circle_bg_color);
                    int white = getResources().getColor(R.color.white);
                    mCircleProgressView.setIsDrawArg(true);
                    mCircleProgressView.setColors(white, white, circleBgCololr, white, white);
                }else {
                    int blue = getResources().getColor(R.color.step_count_top_regular_color);
                    int circleBgCololr = getResources().getColor(R.color.step_count_offline_circle_bg_color);
                    mCircleProgressView.setIsDrawArg(false);
                    mCircleProgressView.setColors(blue, blue, blue, blue, circleBgCololr);
                }
            } else {
                if (deviceManager.isAuthenticated()) {
                    int circleBgCololr = getResources().getColor(R.color.step_count_online_circle_bg_color);
                    int white = getResources().getColor(R.color.white);
                    mCircleProgressView.setTransitionColors(circleBgCololr, white, white);
                }else {
                    int blue = getResources().getColor(R.color.step_count_top_regular_color);
                    int circleBgCololr = getResources().getColor(R.color.step_count_offline_circle_bg_color);
                    mCircleProgressView.setTransitionColors(blue, blue, circleBgCololr);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        isWatchBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundWatchAddress());
        if (isWatchBound) {
            if (!CommonUtils.isBluetoothEnabled()){
                ToastUtils.showError(getActivity(),R.string.bind_open_bt_tip);
                refreshList();
            }else {
                requestStepData();
            }
        } else {
            ToastUtils.showError(getActivity(),R.string.adjust_time_tip_connect);
            refreshList();
        }
    }

    @Override
    public void onLoadMore() {
        mXListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position>0) {
            BaseFlagHolder item = stepItems.get(position-1);
            if (item instanceof StatusEvent) {
                StatusEvent statusEvent = (StatusEvent) item;
                if (!statusEvent.success) {
                    Intent intent = new Intent(getActivity(), WatchInitActivity.class);
                    startActivity(intent);
                }
            } else if (item instanceof ReasonEvent) {
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
            } else if (item instanceof HourStepData) {
                openStepDetail(1);
            }
        }
    }

    /**
     * Removing the sticky event keeps it from being delivered again on the next registration. The
     * list is redrawn only if a pull refresh is running, which also stops the spinner.
     */
    public void onEventMainThread(ResumeEvent event) {
        EventBus.removeStickyEvent(event);
        refreshAll();
        if (mXListView.isRefreshing) {
            refreshList();
        }
    }

    /**
     * While the user's pull refresh is still running, it retries with the full request and its
     * progress text. Otherwise it takes the quiet path, which rebinds or re-enables sync.
     */
    public void onEventMainThread(TimeoutEvent event) {
        EventBus.removeStickyEvent(event);
        refreshAll();
        if (mXListView.isRefreshing) {
            requestStepData();
        } else {
            requestStepDataWhenIdle();
        }
    }

    /**
     * Connection-state change: redraws everything in the current colours, and enables pull refresh
     * once the watch is authenticated. This event is not removed from sticky storage.
     */
    public void onEventMainThread(StateEvent event) {
        refreshAll();
        if (deviceManager.isAuthenticated()) {
            mXListView.setPullRefreshEnable(true);
        }
    }

    /**
     * Refreshes only the target header and ends a running pull refresh.
     */
    public void onEventMainThread(CodeEvent event) {
        EventBus.removeStickyEvent(event);
        refreshTotalHeader();
        if (mXListView.isRefreshing) {
            refreshList();
        }
    }

    public void onEventMainThread(ResultEvent event) {
        switch (event.result) {
            // The realtime count is read from settings rather than from the event, so index 0
            // matches what onResume would load.
            case WATCH_REC_REALTIME_STEP:
                int steps = AppSettings.getInstance().getRealtimeSteps();
                stepCounts[0] = steps;
                refreshCircleProgress();
                refreshCompareHeader();
                break;
            case WATCH_SET_TARGET_RESP:
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                EventBus.removeStickyEvent(event);
                // Re-reads the target from settings before redrawing, so the ring percentage and
                // target text show the confirmed value.
                stepTarget = AppSettings.getInstance().getStepTarget();
                refreshCompareHeader();
                refreshCircleProgress();
                refreshTotalHeader();
                break;
            case WATCH_SET_TARGET_FAILED_RESP:
                // On failure, the loading dialog is dismissed and the old target stays in place.
                com.meizu.watch.util.DialogUtils.dismissSafely(progressDialog);
                ToastUtils.showToast(getActivity(),R.string.set_target_failed);
            default:
                break;
        }
    }

    /**
     * Only ends a running pull refresh through refreshList.
     */
    public void onEventMainThread(ScanEvent event) {
        if (DEBUG) {
            Logger.logger4.debug(TAG, "onEventMainThread(BleSyncDataFailureEvent event)");
        }
        EventBus.removeStickyEvent(event);
        if (mXListView.isRefreshing) {
            refreshList();
        }
    }

    /**
     * A finished sync reloads both the totals and the hourly rows from the database.
     */
    public void onEventMainThread(LoadEvent event) {
        if (DEBUG) {
            Logger.logger4.debug(TAG, "onEventMainThread(BleSyncDataFinishEvent event)");
        }
        EventBus.removeStickyEvent(event);
        loadDbData();
    }

    public void onEventMainThread(RangeEvent event) {
        EventBus.removeStickyEvent(event);
        int start = event.start;
        int end = event.end;
        // start is the divisor, so zero is treated as completion and loads stored data instead of
        // dividing. Example: start 40 and end 10 give 0.25, formatted as a percentage with no
        // fraction digits, as 25% in most locales.
        if (start > 0) {
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMinimumFractionDigits(0);
            String progress = percentFormat.format(end*1.0f/start);
            String progressTitle = getString(R.string.steper_count_sync_data);
            String progressMsg = getString(R.string.steper_count_sync_data_percent, progress);
            mXListView.setProgressText(progressTitle, progressMsg);
        } else {
            loadDbData();
        }
    }

    /**
     * Reloads only the hourly rows; the totals and headers keep their current values.
     */
    public void onEventMainThread(NotifyEvent event) {
        EventBus.removeStickyEvent(event);
        loadStepDetails();
    }

    public void onEventMainThread(BluetoothStateEvent event) {
        // Bluetooth off: the header is redrawn and any pull refresh ends. Bluetooth on and
        // authenticated: pull refresh is allowed. Bluetooth on but not authenticated during a
        // refresh: a disconnect toast is shown and stored data is reloaded.
        if (!CommonUtils.isBluetoothEnabled()){
            refreshTotalHeader();
            if (mXListView.isRefreshing) {
                refreshList();
            }
        } else if (deviceManager.isAuthenticated()) {
            mXListView.setPullRefreshEnable(true);
        } else if (mXListView.isRefreshing) {
            ToastUtils.showError(getActivity(), R.string.steper_disconnect_device);
            loadDbData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off service sync; onResume() turns it back on.
        pauseStepCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isServiceBound) {
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Public and called from several paths; it shows stepTarget in the right header, coloured by
     * the current authentication state.
     */
    public void refreshTotalHeader() {
        if (WatchManager.getInstance().isAuthenticated()) {
            mRightHeaderText.setMixedText(getString(R.string.steper_count, stepTarget),
                    CommonUtils.spToPx(getActivity(), 22), CommonUtils.spToPx(getActivity(), 18),
                    getResources().getColor(R.color.step_count_online_top_regular_color), getResources().getColor(R.color.step_count_online_top_regular_color));
        } else {
            mRightHeaderText.setMixedText(getString(R.string.steper_count, stepTarget),
                    CommonUtils.spToPx(getActivity(), 22), CommonUtils.spToPx(getActivity(), 18),
                    getResources().getColor(R.color.step_count_top_regular_color), getResources().getColor(R.color.step_count_top_regular_color));
        }
    }

}
