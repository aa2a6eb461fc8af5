/*
 * Shows the outcome of a bind attempt, chosen by the flag given to newInstance. On success it may
 * start two backup service actions, labels the main button for either time adjustment or
 * completion, and closes all tracked activities when that button is pressed. On failure it posts a
 * sticky FlagEvent(true) and offers a rebind that returns to ScanActivity. The underlined unbind
 * link opens MainActivity in both cases, and the title follows the same flag.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.AdjustTimeActivity;
import com.meizu.watch.main.MainActivity;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.service.BackUpDataService;

public class BindResultFragment extends BaseFragment {
    public static final String TAG                      = BindResultFragment.class.getSimpleName();

    @Bind(R.id.bindSuccessView)
    LinearLayout                                        mBindSuccessView;

    @Bind(R.id.bindFailedView)
    LinearLayout                                        mBindFailedView;

    @Bind(R.id.bindSuccess)
    ImageView                                           mBindSuccess;

    @Bind(R.id.bindFailed)
    ImageView                                           mBindFailed;

    @Bind(R.id.complete)
    Button                                              mComplete;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout                                      mTitleBar;

    @Bind(R.id.unbind)
    TextView                                            mUnbind;

    @Bind(R.id.reBind)
    Button                                              mReBind;

    /**
     * Outcome from the caller; onViewInflated and onStart both read it to pick the views and the
     * title.
     */
    private boolean                                     bindSuccess;
    /**
     * Copy of the setting taken in onViewInflated; the complete button's handler reads this copy,
     * not the live setting.
     */
    private boolean                                     needAdjustTime;


    /**
     * Starts BackUpDataService with the action code in the "doAction" extra. The intent is built
     * on the application object but started through the hosting activity, so the fragment must be
     * attached.
     */
    private void sendBackUpAction(int action) {
        final Intent serviceIntent = new Intent(MainApp.getInstance2(), BackUpDataService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("doAction", action);
        serviceIntent.putExtras(bundle);
        getActivity().startService(serviceIntent);
    }

    public static BindResultFragment newInstance(boolean result) {
        BindResultFragment fragment = new BindResultFragment();
        fragment.bindSuccess = result;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_bind_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        needAdjustTime = AppSettings.getInstance().isNeedAdjustTime();

        // setFlags replaces every paint flag with the underline flag, which drops anti-aliasing,
        // so the next line turns it back on.
        mUnbind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUnbind.getPaint().setAntiAlias(true);

        if (bindSuccess) {
            // Skipped when the stored backup id is null or empty.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getBackupId())) {
                // saved backup data exists: send both backup service actions
                sendBackUpAction(538313508);
                sendBackUpAction(538313507);
            }
            mBindSuccessView.setVisibility(View.VISIBLE);
            mBindFailedView.setVisibility(View.GONE);

            if (needAdjustTime) {
                mComplete.setText(R.string.bind_enter_adjust_time);
            } else {
                mComplete.setText(R.string.bind_bind_complete);
            }

            mComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When adjustment is needed, the time adjust screen is started first; in both
                    // cases every activity tracked by MainApp is then finished.
                    if (needAdjustTime) {
                        Intent adjustTimeIntent = new Intent(getActivity(), AdjustTimeActivity.class);
                        startActivity(adjustTimeIntent);
                    }
                    MainApp.getInstance2().finishAllActivities();
                }
            });
        } else {
            // Same sticky FlagEvent(true) that the bind screen's rebind dialog posts from its
            // negative button.
            FlagEvent event = new FlagEvent(true);
            EventBus.postSticky(event);

            mBindSuccessView.setVisibility(View.GONE);
            mBindFailedView.setVisibility(View.VISIBLE);

            mReBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebind goes back to the scan screen and finishes this result screen.
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    startActivity(intent);

                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsAgent.onPageStart(TAG);

        if (bindSuccess) {
            mTitleBar.setTitle(getString(R.string.bind_bind_success), true);
        } else {
            mTitleBar.setTitle(getString(R.string.bind_bind_failed), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsAgent.onPageEnd(TAG);
    }

    /**
     * Runs on a click of the unbind link through the view binder; unlike the complete button, it
     * finishes only this activity.
     */
    @OnClick(R.id.unbind)
    void gotoMainView() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);

        getActivity().finish();
    }
}
