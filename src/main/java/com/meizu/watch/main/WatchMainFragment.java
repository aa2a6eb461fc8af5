/*
 * Hosts the step counter page at position 0 and the alarm page at position 1 in a ViewPager under
 * a title bar, tinting the root background by watch connection state and current page. Both child
 * fragments are created once in onCreate and handed to the pager adapter in onViewInflated, so the
 * adapter's getItem returns those same instances. onPageSelected records currentPage, which the
 * indicator images, the title text and the authenticated background color all read. While the user
 * swipes with an authenticated watch, onPageScrolled blends the background between the two page
 * colors, and event handlers switch pages or refresh the background.
 */
package com.meizu.watch.main;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;

import com.meizu.watch.R;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.ResetEvent;
import com.meizu.watch.event.StartEvent;
import com.meizu.watch.event.StateEvent;
import com.meizu.watch.event.SyncEvent;
import com.meizu.watch.health.BleDevice;
import com.meizu.watch.lib.base.BaseFragment3;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class WatchMainFragment extends BaseFragment3 implements ViewPager.OnPageChangeListener {
    private static final String tag = WatchMainFragment.class.getSimpleName();
    private static final boolean debugEnabled = Logger.debugEnabled;
    private int currentPage; // 记录当前是计步还是闹钟界面
    private StepCounterFragment stepFragment; // 计步页面
    private TimeFragment timeFragment; // 闹钟页面
    private MainPagerAdapter pagerAdapter;
    private final View.OnClickListener titleStartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onTitleStartClick();
        }
    };

    /**
     * Interpolates each ARGB channel between two colors by the swipe fraction.
     */
    ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    @Bind(R.id.rootView1)
    FrameLayout rootViewContainer;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.stepPage)
    ImageView page1;
    @Bind(R.id.timePage)
    ImageView page2;

    @Bind(R.id.downloadViewPager)
    ViewPager mPager;

    /**
     * getItem returns the instances passed to the constructor instead of building new ones; any
     * position other than 1 returns the step counter page.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        private StepCounterFragment stepFragment;
        private TimeFragment timeFragment;

        public MainPagerAdapter(FragmentManager fm, Context ctx, StepCounterFragment stepFrag, TimeFragment timeFrag) {
            super(fm);
            context = ctx;
            stepFragment = stepFrag;
            timeFragment = timeFrag;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return timeFragment;
            } else {
                return stepFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position mapping as getItem.
            if (position == 1)
                return context.getString(R.string.main_time);
            else
                return context.getString(R.string.main_step_counter);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_main_home, container, false);
    }

    private void updatePageImages() {
        // Swaps the drawables of the two indicator images so the one for the current page shows
        // pic_page01; any other page value leaves them unchanged.
        switch (currentPage) {
            case 0:
                page1.setBackgroundResource(R.drawable.pic_page01);
                page2.setBackgroundResource(R.drawable.pic_page02);
                break;
            case 1:
                page1.setBackgroundResource(R.drawable.pic_page02);
                page2.setBackgroundResource(R.drawable.pic_page01);
                break;
            default:
                break;
        }
    }

    private void updateBackground() {
        // Every state other than AUTHED gets the same dark color, and only AUTHED picks a color by
        // page; each listed state refreshes the indicators first.
        switch (WatchManager.getInstance().getGattState()) {
            case DISCONNECTED:
                updatePageImages();
                rootViewContainer.setBackgroundColor(0xff424559);
                break;
            case CONNECTING:
            case CONNECTED:
                updatePageImages();
                rootViewContainer.setBackgroundColor(0xff424559);
                break;
            case AUTHED:
                updatePageImages();
                if (currentPage == 0) {
                    rootViewContainer.setBackgroundColor(getResources().getColor(R.color.main_step_count_connect_start_color));
                } else {
                    rootViewContainer.setBackgroundColor(getResources().getColor(R.color.blue_gradlient_start));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only an authenticated watch gets the animated blend; otherwise the swipe keeps the dark
        // color.
        if (WatchManager.getInstance().getGattState() == BleDevice.ConnectionState.AUTHED) {
            // 从计步页面转至闹钟页，向左滑动，颜色渐变方向：橙色->蓝色
            int start, end;
            int offsetAbsolute;
            if (position == 0) {
                start = 0xfff19300;
                end = 0xff4678e9;
                rootViewContainer.setBackgroundColor(start);
                // positionOffset runs from 0 to 1 while swiping from page 0 toward page 1, so the
                // color moves from the start value at 0 to the end value at 1.
                offsetAbsolute = (int) colorEvaluator.evaluate(positionOffset, start, end);
                rootViewContainer.setBackgroundColor(offsetAbsolute);
            }
            // 闹钟页面左滑
            else {
                // With two pages, position 1 is reported only when resting on the alarm page,
                // where the offset is 0 and the start color shows.
                start = 0xff4678e9;
                end = 0xfff19300;
                rootViewContainer.setBackgroundColor(start);
                offsetAbsolute = (int) colorEvaluator.evaluate(positionOffset, start, end);
                rootViewContainer.setBackgroundColor(offsetAbsolute);
            }
        } else {
            rootViewContainer.setBackgroundColor(0xff424559);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // 标题栏设置及起始按钮监听
        mTitleBar.setTitleBackground(0x00000100);
        mTitleBar.setTitleGravity(0x00002000);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleStartButtonDrawable(getResources().getDrawable(R.drawable.my_btn));
        mTitleBar.setTitleStartButtonOnClickListener(titleStartClickListener);

        // Relies on onCreate having created both fragments first.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), getActivity(), stepFragment, timeFragment);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores callbacks that arrive before the fragments or the title bar exist.
        if (stepFragment == null || mTitleBar == null)
            return;

        currentPage = position;
        updatePageImages();

        if (position == 0) {
            mTitleBar.setTitleText(getString(R.string.main_step_counter));
        } else {
            mTitleBar.setTitleText(getString(R.string.main_time));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // Created once per fragment instance and reused by the adapter.
        stepFragment = new StepCounterFragment();
        timeFragment = new TimeFragment();
    }

    /**
     * The title's start button opens the left menu through the host activity.
     */
    private void onTitleStartClick() {
        popHostFragments();
    }

    public void onEventMainThread(SyncEvent e) {
        // A sync event triggers the same action as tapping the title's start button.
        onTitleStartClick();
    }

    public void onEventMainThread(ResetEvent e) {
        mPager.setCurrentItem(0); // 跳转至主页面
    }

    public void onEventMainThread(StartEvent e) {
        // Switches to the alarm page.
        mPager.setCurrentItem(1);
    }

    public void onEventMainThread(StateEvent e) {
        // Reapplies the background for the new GATT state.
        updateBackground();
    }


    // 每次fragment可见时更新显示的内容
    @Override
    public void onResume() {
        super.onResume();
        // Restores the indicators and title for the remembered page before recoloring, since the
        // AUTHED color in updateBackground also depends on currentPage.
        updatePageImages();

        if (currentPage == 0) {
            mTitleBar.setTitleText(getString(R.string.main_step_counter));
        } else {
            mTitleBar.setTitleText(getString(R.string.main_time));
        }
        updateBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
