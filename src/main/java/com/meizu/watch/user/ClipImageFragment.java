/*
 * Lets the user crop a picture to a square and save it as the avatar. When the view is inflated,
 * the image at the path given to newInstance is decoded on a new thread while a loading dialog
 * shows, then handed to mCipSquareIV on the main thread. Pressing ok takes the clipped bitmap,
 * saves it on another new thread and ends the hosting activity with RESULT_OK. The two Rx
 * subscriptions are kept in fields so that onDestroyView can cancel them, and loadingDialog is
 * shared by both steps.
 */
package com.meizu.watch.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.widget.ClipSquareImageView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ClipImageFragment extends BaseFragment {

    public static final String TAG = ClipImageFragment.class.getSimpleName();

    /**
     * Written by the load thread and read by the main-thread callback; observeOn runs that
     * callback only after the emission, so the decoded value is already there.
     */
    private Bitmap bitmap;

    /**
     * Set only by newInstance, before the fragment is attached; onViewInflated reads it.
     */
    private String imagePath;

    @Bind(R.id.clipSquareIV)
    ClipSquareImageView mCipSquareIV;

    @Bind(R.id.ok)
    TextView mOk;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    /**
     * Shared by the load and save steps; each step replaces it with its own dialog before it
     * starts.
     */
    private Dialog loadingDialog = null;

    private Subscription loadSubscription;

    private Subscription saveSubscription;

    /**
     * Creates the fragment for one image file; the path is kept in a field rather than in the
     * arguments, so only instances made here have it.
     */
    public static ClipImageFragment newInstance(String path) {
        ClipImageFragment clipImageFragment = new ClipImageFragment();
        clipImageFragment.imagePath = path;
        return clipImageFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_clip_image, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        // The dialog is shown before the subscription starts, so it covers the whole decode; both
        // the value callback and the error callback dismiss it.
        loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(
                R.string.personal_setting_loading_image), false);
        loadSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                bitmap = CommonUtils.decodeBitmapFile(imagePath);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                DialogUtils.dismissDialog(loadingDialog);
                mCipSquareIV.setImageBitmap(bitmap);
                mCipSquareIV.setClipRatio(4, 3);
                mCipSquareIV.setClipRatio(1, 1);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showError(getActivity(), R.string.personal_setting_load_image_fail);
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is taken on the main thread before the background save, so the worker
                // thread never touches the view.
                final Bitmap croppedBitmap = mCipSquareIV.getClippedBitmap();
                loadingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(
                        R.string.personal_setting_saving), false);
                saveSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        CommonUtils.saveAvatar(getActivity(), croppedBitmap);
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (loadingDialog != null) {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    Intent intent = new Intent();
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (loadingDialog != null) {
                                    DialogUtils.dismissDialog(loadingDialog);
                                }
                                ToastUtils.showError(getActivity(), R.string.personal_setting_save_fail);
                                Intent intent = new Intent();
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        });
            }
        });

    }

    @Override
    public void onDestroyView() {
        // loadSubscription is set in onViewInflated and saveSubscription only after ok is pressed,
        // so either can be null here; unsubscribing keeps a late result from reaching mCipSquareIV
        // or getActivity() after the view is gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This page-start call pairs with the page-end call in onStop, both under TAG.
        AnalyticsAgent.onPageStart(TAG);
        mTitleBar.setTitle(getString(R.string.personal_setting_image_clip), true);
        mTitleBar.update();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsAgent.onPageEnd(TAG);
    }

}
