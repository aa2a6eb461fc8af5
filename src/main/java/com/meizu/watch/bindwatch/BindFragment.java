/*
 * Drives the bind-in-progress screen for one watch address. When the view is inflated it clears
 * stale sticky results, shows the address and plays the vibrate animation. Once that animation's
 * total length has passed, a BindConfirmEvent is posted, and this fragment receives it to swap in
 * the confirm animation and reveal the no-vibrate option. A successful ResultEvent, a
 * BindFailedEvent, or a device already bound at start each open BindResultActivity with the
 * matching outcome and finish this screen.
 */
package com.meizu.watch.bindwatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.event.BindConfirmEvent;
import com.meizu.watch.event.BindFailedEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.util.DialogUtils;

public class BindFragment extends BaseFragment {
    public static final String TAG                      = BindFragment.class.getSimpleName();

    @Bind(R.id.watchVibrate)
    ImageView                                           mWatchVibrate;

    @Bind(R.id.bindConfirm)
    ImageView                                           mBindConfirm;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout                                      mTitleBar;

    @Bind(R.id.watchMac)
    TextView                                            mWatchMac;

    @Bind(R.id.noVibrate)
    RelativeLayout                                      mNoVibrate;

    /**
     * Holds whichever frame animation is playing: first the vibrate one, then the confirm one, so
     * the confirm handler can stop the first.
     */
    private AnimationDrawable                           animation;
    /**
     * Watch address set by newInstance, shown in the label and posted as a sticky ValueEvent.
     */
    private String                                      mac;

    /**
     * The vibrate ImageView's drawable must be an AnimationDrawable or the cast throws. The
     * confirm step is delayed by one full pass, the sum of every frame's duration: for example,
     * frames of 100, 150 and 250 ms give a 500 ms delay.
     */
    private void startVibrateAnimation() {
        animation = (AnimationDrawable) mWatchVibrate.getDrawable();
        animation.start();

        int duration = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }

        // once the vibrate animation has played through, ask the user to confirm
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                EventBus.post(new BindConfirmEvent());
            }
        }, duration);
    }

    public static BindFragment newInstance(String mac) {
        BindFragment fragment = new BindFragment();
        fragment.mac = mac;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_bind, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Enables the base class's automatic event registration, which the onEventMainThread
        // handlers below need in order to be called.
        setAutoRegisterEvent(true);
        // Posted sticky so a subscriber that registers later still receives the address.
        EventBus.postSticky(new ValueEvent(mac));
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        // Drops results and confirm events left sticky by an earlier attempt, so they are not
        // replayed into this screen's handlers.
        EventBus.removeStickyEvents(ResultEvent.class);
        EventBus.removeStickyEvents(BindConfirmEvent.class);

        // INVISIBLE keeps the option's space in the layout, so nothing shifts when the confirm
        // step shows it.
        mNoVibrate.setVisibility(View.INVISIBLE);
        mWatchMac.setText(getString(R.string.bind_watch_mac, mac));

        mNoVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showRebindDialog(getActivity(), R.string.bind_watch_err_tip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Negative posts a sticky FlagEvent(true) and then closes every
                                // activity tracked by MainApp; positive only finishes this
                                // activity; any other button does nothing.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    FlagEvent event = new FlagEvent(true);
                                    EventBus.postSticky(event);
                                    MainApp.getInstance2().finishAllActivities();
                                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                    getActivity().finish();
                                }
                            }
                        });
            }
        });

        startVibrateAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsAgent.onPageStart(TAG);

        mTitleBar.setTitle(getString(R.string.bind_watch), true);
        mTitleBar.refresh();

        // A device already stored as bound skips the flow: the success result opens at once. This
        // check runs on every onStart, including a return to this screen.
        if (AppSettings.getInstance().getBoundDevice() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BindResultActivity.class);
            intent.putExtra("bindResult", true);
            startActivity(intent);

            getActivity().finish();
        }
    }




    @Override
    public void onStop() {
        super.onStop();

        AnalyticsAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * The sticky event is removed first so it is not delivered again. The result screen then opens
     * with bindResult false and this activity finishes.
     */
    public void onEventMainThread(BindFailedEvent bindFailedEvent) {
        EventBus.removeStickyEvent(bindFailedEvent);

        Intent intent = new Intent();
        intent.setClass(getActivity(), BindResultActivity.class);
        intent.putExtra("bindResult", false);
        startActivity(intent);

        getActivity().finish();
    }

    public void onEventMainThread(ResultEvent result) {
        EventBus.removeStickyEvent(result);

        // Only WATCH_ACCESS_SUCCESS leads anywhere; any other result has already been removed
        // above and is ignored.
        switch (result.result) {
            case WATCH_ACCESS_SUCCESS: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BindResultActivity.class);
                intent.putExtra("bindResult", true);
                startActivity(intent);

                getActivity().finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reached through the delayed post in startVibrateAnimation. Stops the vibrate animation if it
     * is still running, fades in the no-vibrate option, then plays the confirm drawable and stores
     * it in the field.
     */
    public void onEventMainThread(BindConfirmEvent bindConfirmEvent) {
        EventBus.removeStickyEvent(bindConfirmEvent);

        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        mNoVibrate.setVisibility(View.VISIBLE);

        // This local shadows the field, which is why the drawable below is written through
        // this.animation.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mNoVibrate.startAnimation(animation);

        mBindConfirm.setVisibility(View.VISIBLE);
        this.animation = (AnimationDrawable) mBindConfirm.getDrawable();
        this.animation.start();
    }
}
