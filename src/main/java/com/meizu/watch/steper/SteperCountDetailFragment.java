/*
 * Shows the user's step history in four tabs: hourly pages in a ViewPager, and day, week and month
 * totals as a bar chart. loadTab marks a tab and queries SportDataManager off the main thread with
 * the height and stride read in onCreate. It hands the result to showHourData for pages or to
 * showBarData for bars. Selecting a bar or page fills the shared summary panel through showDetail
 * and the rich sport text, and selectedData holds the model that the title bar's share button
 * sends. StepEvent and DoneEvent lock and unlock pager swiping while a single hourly reading is
 * displayed.
 */
package com.meizu.watch.steper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.meizu.watch.R;
import com.meizu.watch.event.DoneEvent;
import com.meizu.watch.event.StepEvent;
import com.meizu.watch.health.DateSteperModel;
import com.meizu.watch.health.DaySteperModel;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.health.SteperModel;
import com.meizu.watch.health.StepsSummary;
import com.meizu.watch.health.WeekStepRecord;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.util.UnitConverter;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.SportDataManager;
import com.meizu.watch.share.ShareActivity;
import com.meizu.watch.widget.CustomeBarChart;
import com.meizu.watch.widget.MyViewPager;
import com.meizu.watch.widget.RichTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SteperCountDetailFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, OnChartValueSelectedListener {
    private static final boolean DEBUG = Logger.debugEnabled;
    private static final String TAG = SteperCountDetailFragment.class.getSimpleName();
    /**
     * Captured once in onCreate, so the "today" label in showHourDetail compares against
     * that moment, not the current date.
     */
    private Calendar calendar;
    /**
     * Built in onCreate around the same list that dataList first points to, so the pager has an
     * adapter before any hourly data arrives.
     */
    private SteperCountDetailFragment.DetailPagerAdapter pagerAdapter;
    /**
     * Hourly summaries behind the pager. showHourData replaces it with each query result, and
     * onPageSelected reads from it by position.
     */
    private List<StepsSummary> dataList;
    private SportDataManager dataManager;
    /**
     * Profile values passed to every SportDataManager query and UnitConverter call.
     * loadUserProfile raises negatives to 0.
     */
    private float height, stride;
    private int age;
    /**
     * Models currently charted, in bar order. getDataAt maps a bar's x index back to its model
     * through this map.
     */
    private LinkedHashMap<String, ? extends DateSteperModel> dayDataMap;
    /**
     * Model the share button sends. Null means there is nothing to share, and the button shows a
     * toast instead.
     */
    private DateSteperModel selectedData;

    @Bind(R.id.leftText1)
    TextView leftText1;
    @Bind(R.id.leftInfoText1)
    TextView leftInfoText1;
    @Bind(R.id.rightText1)
    TextView rightText1;
    @Bind(R.id.rightInfoText1)
    TextView rightInfoText1;
    @Bind(R.id.leftText2)
    TextView leftText2;
    @Bind(R.id.leftInfoText2)
    TextView leftInfoText2;
    @Bind(R.id.rightText2)
    TextView rightText2;
    @Bind(R.id.rightInfoText2)
    TextView rightInfoText2;
    @Bind(R.id.hourLayout)
    LinearLayout hourLayout;
    @Bind(R.id.dayLayout)
    LinearLayout dayLayout;
    @Bind(R.id.weekLayout)
    LinearLayout weekLayout;
    @Bind(R.id.monthLayout)
    LinearLayout monthLayout;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.barChart)
    CustomeBarChart mBarChart;
    @Bind(R.id.viewPager)
    MyViewPager viewPager;
    @Bind(R.id.sportText)
    RichTextView sportInfoRichText;
    @Bind(R.id.hourDayText)
    TextView hourDayText;
    @Bind(R.id.hourSteperDetailText)
    TextView hourDetailText;
    @Bind(R.id.include_day_steper_count_top)
    View dayTopView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_stepercount_detail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        calendar = Calendar.getInstance();
        dataManager =  SportDataManager.getInstance();
        dataList = new ArrayList<>();
        pagerAdapter = new SteperCountDetailFragment.DetailPagerAdapter(getChildFragmentManager(), getActivity(), dataList);
        // Every loadTab query passes height and stride, so the profile must be read before any tab
        // loads. All of this runs before the view is inflated, since onViewInflated uses it.
        loadUserProfile();
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.reset();
        mTitleBar.setTitleBackground(576);
        mTitleBar.setTitleGravity(8192);
        mTitleBar.setTitleText(getString(R.string.steper_record));
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonText(getString(R.string.share));
        // Share puts the selected model in the "day" extra. It therefore works only once a bar has
        // been selected or hourly data has loaded.
        mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedData != null) {
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("day", selectedData);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.share_data_is_null);
                }

            }
        });
        // The adapter is attached before loadTab so hourly results have a pager to fill. Results
        // come back through the main-thread scheduler and land after this method returns, which is
        // why setupChart can still run after loadTab.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The starting tab comes from newInstance's index argument; without that argument the day
        // tab (1) opens.
        loadTab(getArguments().getInt("index",1));
        setupChart(mBarChart);

    }

    /**
     * Reads age, height and stride from AppSettings. Height is divided by 100 and the stored
     * weight is halved to give stride; for example, 175 gives 1.75 and 60 gives 30. Zero or
     * negative results become 0.
     */
    private void loadUserProfile() {
        age = AppSettings.getInstance().getAge();
        height = AppSettings.getInstance().getHeight() / 100.0f;
        stride = AppSettings.getInstance().getWeight() / 2.0f;
        if (age <= 0) {
            age = 0;
        }
        if (height <= 0) {
            height = 0;
        }
        if (stride <= 0) {
            stride = 0;
        }
    }

    /**
     * Sets the four figures to 0 and restores the kilometre and hour labels, so a cleared or empty
     * selection shows no figures from a previous model.
     */
    private void resetInfoTexts() {
        leftText1.setText("0");
        leftText2.setText("0");
        rightText1.setText("0");
        rightText2.setText("0");
        rightInfoText2.setText(getString(R.string.steper_detail_walk_distance,
                getString(R.string.steper_detail_walk_kilometre)));
        leftInfoText2.setText(getString(R.string.steper_detail_walk_time,
                getString(R.string.steper_detail_hour)));
    }

    /**
     * Walks dayDataMap in insertion order, which is the order showBarData used to assign x
     * indexes, and returns the model at the entry's x index. For example, x index 2 gives the
     * third entry. An index past the end returns null.
     */
    private DateSteperModel getDataAt(Entry entry) {
        int index = 0;
        for (Map.Entry<String, ? extends DateSteperModel> entryChange : dayDataMap.entrySet()) {
            if (index == entry.getXIndex()) {
                return entryChange.getValue();
            }
            index++;
        }
        return null;
    }

    /**
     * Fills the four-cell panel from one model. Distance stays in metres up to 1000; for example,
     * 1000 shows "1000" with the metre label. Above 1000 it is recalculated in kilometres from
     * steperCount and height rather than converted from walkMeter.
     */
    private void showDetail(DateSteperModel data) {
        leftText1.setText(String.valueOf(data.averageDayWalk));
        // A DaySteperModel is labelled as a plain step count, while any other model type gets the
        // daily-average label.
        if (data instanceof DaySteperModel) {
            leftInfoText1.setText(R.string.steper_detail_walk_count);
        } else {
            leftInfoText1.setText(R.string.steper_detail_day_average_walk_count);
        }
        rightText1.setText(String.valueOf(data.calorie));
        rightInfoText1.setText(R.string.steper_detail_cost_caleriou);
        if (data.walkMeter > 1000) {
            float distance = UnitConverter.calcDistanceKm(data.steperCount, height);
            rightText2.setText(String.valueOf(distance));
            rightInfoText2.setText(getString(R.string.steper_detail_walk_distance,
                    getString(R.string.steper_detail_walk_kilometre)));
        } else {
            rightText2.setText(String.valueOf(data.walkMeter));
            rightInfoText2.setText(getString(R.string.steper_detail_walk_distance,
                    getString(R.string.steper_detail_walk_metre)));
        }
        // From 60 upward, active time goes through toMinutes (which divides by 60) and gets the
        // hour label. Below 60 it is shown unconverted with the minute label.
        if(data.walkMinutes >= 60) {
            leftText2.setText(String.valueOf(UnitConverter.toMinutes(data.walkMinutes)));
            leftInfoText2.setText(getString(R.string.steper_detail_walk_time,
                    getString(R.string.steper_detail_hour)));
        } else {
            leftText2.setText(String.valueOf(data.walkMinutes));
            leftInfoText2.setText(getString(R.string.steper_detail_walk_time,
                    getString(R.string.steper_detail_minute)));
        }

    }

    /**
     * Shows the date line and rich step text for one hourly page. The time text is cleared here
     * and is filled again only by a StepEvent. A null today model leaves the other texts as they
     * were.
     */
    private void showHourDetail(StepsSummary stepsSummary) {
        hourDayText.setVisibility(View.VISIBLE);
        hourDetailText.setVisibility(View.VISIBLE);
        hourDetailText.setText("");
        DaySteperModel model = stepsSummary.today;
        if (model != null) {
            // model.month is compared with Calendar.MONTH, which counts from 0, and displayed plus
            // one. A model month of 2 therefore shows as 3.
            if (calendar.get(Calendar.MONTH) == model.month
                    && calendar.get(Calendar.DAY_OF_MONTH) == model.dayOfMonth) {
                hourDayText.setText(R.string.steper_detail_today);
            } else {
                hourDayText.setText(getString(R.string.steper_detail_date, model.month + 1,
                        model.dayOfMonth));
            }
            // Same threshold as showDetail: more than 1000 m switches to the kilometre string,
            // with distance computed from steps and height.
            if (model.walkMeter > 1000) {
                float distance = UnitConverter.calcDistanceKm(model.steperCount,
                        height);
                sportInfoRichText.setMixedText(
                        getString(R.string.steper_count_data_km, model.steperCount, distance, String.valueOf(model.calorie)),
                        CommonUtils.spToPx(getActivity(), 18),
                        CommonUtils.spToPx(getActivity(), 12),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white));
            } else {
                sportInfoRichText.setMixedText(
                        getString(R.string.steper_count_data_m, model.steperCount, model.walkMeter, String.valueOf(model.calorie)),
                        CommonUtils.spToPx(getActivity(), 18),
                        CommonUtils.spToPx(getActivity(), 12),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Reduces the chart to bars over a bottom x axis: no zoom, no y axes, no grid lines and no
     * legend. Registering the fragment as listener routes bar taps to onValueSelected.
     */
    private void setupChart(CustomeBarChart barChart) {
        barChart.setScaleEnabled(false);
        barChart.setDescription("");

        barChart.setPinchZoom(false);

        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.step_detail_bottom_line_text));

        xAxis.setAxisLineColor(getResources().getColor(R.color.step_detail_bottom_line));
        xAxis.setAxisLineWidth(1);
        barChart.getLegend().setEnabled(false);

        barChart.setOnChartValueSelectedListener(this);
    }

    // fewer bars get a larger share of empty space between them
    private float getBarSpacePercent(int count) {
        // Worked values: 1 or 2 bars give 80, 3 give 70, and each further bar takes 10 less down
        // to 40 at six; seven or more give 30. An empty map returns before this is called.
        float percent = 0;
        switch (count){
            case 1:
            case 2:
                percent = 20*4;
                break;
            case 3:
                percent = 70;
                break;
            case 4:
                percent = 60;
                break;
            case 5:
                percent = 50;
                break;
            case 6:
                percent = 40;
                break;
            default :
                percent = 30;
                break;
        }
        return percent;
    }

    /**
     * Replaces the pager with one bar per map entry, taking the label from the key and the height
     * from steperCount, in map order. The panel is zeroed and dayTopView hidden first, then the
     * newest bar is selected, which fills them again.
     */
    private void showBarData(LinkedHashMap<String, ? extends DateSteperModel> dataMap) {
        hourDayText.setVisibility(View.GONE);
        hourDetailText.setVisibility(View.GONE);
        dayTopView.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.GONE);
        resetInfoTexts();
        // Stored before the empty check so getDataAt always reads the map that is now charted,
        // even an empty one.
        dayDataMap = dataMap;
        mBarChart.setVisibility(View.VISIBLE);
        mBarChart.resetChart();
        mBarChart.setDescription("");
        mBarChart.setNoDataText("Loading Data");
        mBarChart.setNoDataTextDescription("");
        // A period with no steps keeps the cleared chart and the zeroed panel, with nothing to
        // select or share.
        if (dataMap.isEmpty()) {
            selectedData = null;
            return;
        }

        LinkedList<BarEntry> yVals = new LinkedList<>();
        LinkedList<String> xVals = new LinkedList<>();
        int index = 0;
        for (Map.Entry<String, ? extends DateSteperModel> entry: dataMap.entrySet()) {
            String date = entry.getKey();
            DateSteperModel data = entry.getValue();
            yVals.add(new BarEntry(data.steperCount, index));
            xVals.add(date);
            index++;
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals, null);
        set1.setColor(getResources().getColor(R.color.step_detail_histogram_default));
        set1.setBarSpacePercent(getBarSpacePercent(dataMap.size()));
        set1.setHighLightColor(Color.WHITE);
        set1.setHighLightAlpha(255);
        set1.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        mBarChart.setData(data);
        // At most seven bars are visible at once, and the chart scrolls for the rest. For example,
        // 10 entries show 7 bars, the view moves to the end and index 9 is highlighted.
        if(dataMap.size() > 7) {
            mBarChart.setVisibleXRange(7, 7);
        }else{
            mBarChart.setVisibleXRange(dataMap.size(), dataMap.size());
        }
        mBarChart.moveViewToX(xVals.size());
        mBarChart.highlightValue(xVals.size()-1, 0);
        // Called directly so that selectedData and the panel follow the newest bar. The null
        // Highlight has no effect because onValueSelected does not read it.
        onValueSelected(yVals.getLast(),0,null);
        mBarChart.notifyDataSetChanged();
        mBarChart.invalidate();
    }

    /**
     * Switches to the pager, loads the hourly summaries and opens on the last page. That page's
     * today model becomes selectedData and fills both the date line and the panel. A null or empty
     * result still hides the chart and replaces dataList, but leaves the adapter's pages
     * unchanged.
     */
    private void showHourData(List<StepsSummary> dataList) {
        viewPager.setVisibility(View.VISIBLE);
        mBarChart.setVisibility(View.GONE);
        this.dataList = dataList;
        if (dataList != null && dataList.size() > 0) {
            // setData copies into the adapter's own list, the one created in onCreate. The adapter
            // keeps that list object while dataList points at the latest result.
            pagerAdapter.setData(dataList);
            pagerAdapter.notifyDataSetChanged();
            int index = this.dataList.size() - 1;
            viewPager.setCurrentItem(index);
            selectedData = this.dataList.get(index).today;
            showHourDetail(this.dataList.get(index));
            showDetail(selectedData);
        }
    }

    /**
     * The index picks the starting tab: 0 hour, 1 day, 2 week, 3 month, as loadTab handles them.
     */
    public static SteperCountDetailFragment newInstance(int index) {
        SteperCountDetailFragment fragment = new SteperCountDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter's list and dataList are separate objects, so this bound stops a page
        // position from reading past the end of dataList.
        if(position < dataList.size()) {
            showDetail(dataList.get(position).today);
            showHourDetail(dataList.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @OnClick(R.id.hourLayout)
    void showHour() {
        loadTab(0);
    }

    @OnClick(R.id.dayLayout)
    void showDay() {
        loadTab(1);
    }

    @OnClick(R.id.weekLayout)
    void showWeek() {
        loadTab(2);
    }

    @OnClick(R.id.monthLayout)
    void showMonth() {
        loadTab(3);
    }

    /**
     * Marks the chosen tab's background, clears the other three, and runs that tab's query on the
     * io scheduler with results delivered on the main thread. Hour results go to showHourData;
     * day, week and month maps go to showBarData unless they are null. A failing query reaches an
     * empty error action, so the view keeps what it showed. Indexes outside 0 to 3 change nothing.
     */
    public void loadTab(int index){
        switch (index) {
            case 0: {
                hourLayout.setBackgroundResource(R.drawable.bg_sport02);
                dayLayout.setBackground(null);
                weekLayout.setBackground(null);
                monthLayout.setBackground(null);
                // show hour steper data.
                dataManager
                        .getHourSteps(height, stride)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<StepsSummary>>() {
                            @Override
                            public void call(List<StepsSummary> summaries) {
                                showHourData(summaries);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });

                break;
            }
            case 1: {
                dayLayout.setBackgroundResource(R.drawable.bg_sport02);
                hourLayout.setBackground(null);
                weekLayout.setBackground(null);
                monthLayout.setBackground(null);
                // show day steper data
                dataManager
                        .getDaySteps(height, stride)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LinkedHashMap<String, DaySteperModel>>() {
                            @Override
                            public void call(LinkedHashMap<String, DaySteperModel> dayAverageSteperModelLinkedHashMap) {
                                if(dayAverageSteperModelLinkedHashMap != null){
                                    showBarData(dayAverageSteperModelLinkedHashMap);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
                break;
            }
            case 2: {
                weekLayout.setBackgroundResource(R.drawable.bg_sport02);
                hourLayout.setBackground(null);
                dayLayout.setBackground(null);
                monthLayout.setBackground(null);
                // show week steper data
                dataManager
                        .getWeekSteps(height, stride)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LinkedHashMap<String, WeekStepRecord>>() {
                            @Override
                            public void call(LinkedHashMap<String, WeekStepRecord> weeklySteperModelLinkedHashMap) {
                                if(weeklySteperModelLinkedHashMap != null){
                                    showBarData(weeklySteperModelLinkedHashMap);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
                break;
            }
            case 3: {
                monthLayout.setBackgroundResource(R.drawable.bg_sport02);
                hourLayout.setBackground(null);
                dayLayout.setBackground(null);
                weekLayout.setBackground(null);
                // show month steper data
                dataManager
                        .getMonthSteps(height, stride)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LinkedHashMap<String, SteperModel>>() {
                            @Override
                            public void call(LinkedHashMap<String, SteperModel> monthSteperModelLinkedHashMap) {
                                if(monthSteperModelLinkedHashMap != null){
                                    showBarData(monthSteperModelLinkedHashMap);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
                break;
            }
            default: break;
        }
    }


    /**
     * Shows one hourly reading: swiping is turned off, the start hour and minute are written
     * joined by a colon, and distance and calories are computed from the steps with height and
     * stride. Above 1000 m the kilometre string is used. A null source only locks the pager.
     */
    public void onEventMainThread(StepEvent event) {
        viewPager.setNoScroll(true);
        HourStepData hourStepData = event.source;
        if (hourStepData != null) {
            hourDetailText.setText(CommonUtils.formatCount(hourStepData.startHour) + ":"
                    + CommonUtils.formatCount(hourStepData.startMinute));
            int distance = UnitConverter.calcDistance(hourStepData.steps, height);
            float calorie = UnitConverter.calcEnergy(hourStepData.steps, stride);
            if (distance > 1000) {
                float kilometre = UnitConverter.calcDistanceKm(hourStepData.steps, height);
                sportInfoRichText.setMixedText(getString(R.string.steper_count_data_km, hourStepData.steps,
                                kilometre, String.valueOf(calorie)),
                        CommonUtils.spToPx(getActivity(), 18),
                        CommonUtils.spToPx(getActivity(), 12),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white));
            } else {
                sportInfoRichText.setMixedText(
                        getString(R.string.steper_count_data_m, hourStepData.steps, distance,
                                String.valueOf(calorie)),
                        CommonUtils.spToPx(getActivity(), 18),
                        CommonUtils.spToPx(getActivity(), 12),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Ends the reading that StepEvent started: swiping is allowed again and the time text is
     * cleared, while the rich text keeps the last reading.
     */
    public void onEventMainThread(DoneEvent event) {
        viewPager.setNoScroll(false);
        hourDetailText.setText("");
    }

    /**
     * Runs on a bar tap and also from showBarData. It shows dayTopView, hides the hourly texts and
     * resolves the bar to its model. If no model matches, selectedData becomes null and the panel
     * keeps its previous figures.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        dayTopView.setVisibility(View.VISIBLE);
        hourDayText.setVisibility(View.GONE);
        hourDetailText.setVisibility(View.GONE);
        selectedData = getDataAt(e);
        if(selectedData != null) {
            if (selectedData.walkMeter > 1000) {
                float distance = UnitConverter.calcDistanceKm(selectedData.steperCount, height);
                sportInfoRichText.setMixedText(
                        getString(R.string.steper_count_data_km, selectedData.steperCount, distance, String.valueOf(selectedData.calorie)),
                        CommonUtils.spToPx(getActivity(), 18),
                        CommonUtils.spToPx(getActivity(), 12),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white));
            } else {
                sportInfoRichText.setMixedText(
                        getString(R.string.steper_count_data_m, selectedData.steperCount, selectedData.walkMeter, String.valueOf(selectedData.calorie)),
                        CommonUtils.spToPx(getActivity(), 18),
                        CommonUtils.spToPx(getActivity(), 12),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white));
            }

            showDetail(selectedData);
        }
    }

    /**
     * Hides the summary header and the hourly texts, and zeroes the panel figures.
     */
    @Override
    public void onNothingSelected() {
        dayTopView.setVisibility(View.INVISIBLE);
        hourDayText.setVisibility(View.GONE);
        hourDetailText.setVisibility(View.GONE);
        resetInfoTexts();
    }

    /**
     * Supplies one HourFragment page per StepsSummary, taken from the list passed in at
     * construction.
     */
    private static class DetailPagerAdapter extends FragmentPagerAdapter {
        Context context;
        List<StepsSummary> data;
        FragmentManager fragmentManager;

        public DetailPagerAdapter(FragmentManager fm, Context context,
                                  List<StepsSummary> data) {
            super(fm);
            fragmentManager = fm;
            this.context = context;
            this.data = data;
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged treat all current
         * pages as removed and instantiate them again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return HourFragment.newInstance(data.get(position));
        }

        @Override
        public int getCount() {
            if(data != null){
                return data.size();
            }else{
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Copies into the existing list when there is one, so anyone holding that list sees the
         * new contents. A null list is simply replaced by the argument.
         */
        public void setData(List<StepsSummary> data) {
            if (this.data != null) {
                this.data.clear();
                this.data.addAll(data);
            } else {
                this.data = data;
            }
        }
    }
}
