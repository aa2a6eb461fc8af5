/*
 * Shows a card summarizing one day's, week's or month's step data and shares a screenshot of that
 * card to WeChat, WeChat Moments or QQ through ShareSDK. onCreate reads the model from the "day"
 * argument. onViewInflated then fills avatar, name, period text, steps, distance, time and
 * calories, and last records which client apps are installed. Each share click checks that record,
 * shows a dialog held in loadingDialog, produces the screenshot file on an io thread and, back on
 * the main thread, dismisses the dialog and hands the file to the matching share method.
 */
package com.meizu.watch.share;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.meizu.watch.R;
import com.meizu.watch.health.DateSteperModel;
import com.meizu.watch.health.DaySteperModel;
import com.meizu.watch.health.SteperModel;
import com.meizu.watch.health.WeekStepRecord;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DateUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.util.UnitConverter;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.main.SportDataManager;
import com.meizu.watch.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 分享Fragment
 */
public class ShareFragment extends BaseFragment {

    private static final String TAG = ShareFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    /**
     * Set by each share click just before the screenshot starts and dismissed by both the success
     * and error callbacks, so the dialog is only up while the file is being produced.
     */
    private Dialog loadingDialog;

    /**
     * These view fields are package-private rather than private because ShareFragment$$ViewBinder
     * assigns them directly in bind and clears them in unbind.
     */
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.shareLayout)
    LinearLayout shareLayout;

    @Bind(R.id.iconCircleImage)
    CircleImageView mCircleIconImageView;

    @Bind(R.id.shareWeChat)
    ImageView mShareWeChatImageView;

    @Bind(R.id.shareMoment)
    ImageView mShareMomentImageView;

    @Bind(R.id.shareQQ)
    ImageView mShareQQView;

    @Bind(R.id.shareWeibo)
    ImageView mShareWeiboImageView;

    @Bind(R.id.userNameText)
    TextView userNameText;
    @Bind(R.id.infoText)
    TextView sportInfoText;
    @Bind(R.id.stepNumText)
    TextView stepNumberText;
    @Bind(R.id.distanceLayout)
    LinearLayout distanceLayout;
    @Bind(R.id.distanceImage)
    ImageView distanceImage;
    @Bind(R.id.distanceText)
    TextView distanceText;
    @Bind(R.id.distanceTypeText)
    TextView distanceTypeText;
    @Bind(R.id.timeLayout)
    LinearLayout timeLayout;
    @Bind(R.id.timeImage)
    ImageView timeImage;
    @Bind(R.id.timeText)
    TextView timeText;
    @Bind(R.id.timeTypeText)
    TextView timeTypeText;
    @Bind(R.id.calorieLayout)
    LinearLayout calorieLayout;
    @Bind(R.id.calorieImage)
    ImageView calorieImage;
    @Bind(R.id.calorieText)
    TextView calorieText;
    @Bind(R.id.calorieTypeText)
    TextView calorieTypeText;

    //判断微信、微博、QQ是否安装
    private boolean[] platformInstalled = new boolean[4];
    /**
     * Read from the arguments in onCreate and used without a null check by updateSportInfo and
     * onViewInflated; its runtime type, day, week or month record, chooses the period text.
     */
    private DateSteperModel stepModel;

    /**
     * 获取当前登录账户信息
     */
    private AccountInfo getCurrentAccount() {
        // Callers must still handle null: when nobody is logged in, this returns whatever
        // loadStoredAccount gives.
        AccountInfo accountInfo = AccountManager.getInstance().getAccount();
        // fall back to the last account when there is no current one
        if (null == accountInfo) {
            accountInfo = AccountManager.getInstance().loadStoredAccount();
        }
        return accountInfo;
    }

    /**
     * Fills platformInstalled by index: 0 and 1 both follow the WeChat client, since friends and
     * Moments go through one app, 2 follows QQ and 3 follows Weibo. The click handlers read these
     * flags instead of calling isAppInstalled again. Only setEnabled(true) is ever called here, so
     * a missing app leaves its button in whatever enabled state it already had.
     */
    private void checkInstalledPlatforms() {
        // 微信——com.tencent.mm
        if (CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            platformInstalled[0] = true;
            platformInstalled[1] = true;
            mShareWeChatImageView.setEnabled(true);
            mShareMomentImageView.setEnabled(true);
        } else {
            platformInstalled[0] = false;
            platformInstalled[1] = false;
        }

        // QQ——com.tencent.mobileqq
        if (CommonUtils.isAppInstalled(getActivity(), "com.tencent.mobileqq")) {
            mShareQQView.setEnabled(true);
            platformInstalled[2] = true;
        } else {
            platformInstalled[2] = false;
        }

        // 微博——com.sina.weibo
        if (CommonUtils.isAppInstalled(getActivity(), "com.sina.weibo")) {
            mShareWeiboImageView.setEnabled(true);
            platformInstalled[3] = true;
        } else {
            platformInstalled[3] = false;
        }
    }

    /**
     * 更新运动信息文字，返回要显示的步数
     */
    private int updateSportInfo() {
        // The instanceof branches are tried in this order, so a model matching an earlier type
        // never reaches a later branch. A model matching none leaves sportInfoText unchanged and
        // still returns steperCount; a null model matches none and fails when steperCount is read.
        if (stepModel instanceof DaySteperModel) {
            DaySteperModel dayModel = (DaySteperModel) stepModel;
            String date = getString(R.string.share_day);
            // Model months are zero-based like Calendar.MONTH, hence the +1: month 2 with
            // dayOfMonth 5 gives formatCount(3) and formatCount(5) joined by a dot as the shown
            // date.
            sportInfoText.setText(getString(R.string.share_info2, date, String.valueOf(CommonUtils.formatCount(dayModel.month + 1) + "." + CommonUtils.formatCount(dayModel.dayOfMonth))));

            // Calendar.getInstance gives the current time in the default time zone, with the same
            // zero-based month scale the model uses.
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Only a model whose month and day match today's takes the watch's realtime count
            // stored in AppSettings; any other date falls through to steperCount.
            if (month == dayModel.month && day == dayModel.dayOfMonth) {
                return AppSettings.getInstance().getRealtimeSteps();
            }
        } else if (stepModel instanceof WeekStepRecord) {
            WeekStepRecord weekModel = (WeekStepRecord) stepModel;
            String week = getString(R.string.share_week);
            // Both week bounds come from DateUtils using the record's year and weekOfYear;
            // share_info1 takes the period label plus the start and end strings.
            String startDate = DateUtils.formatWeekStart(weekModel.year, weekModel.weekOfYear);
            String endDate = DateUtils.formatWeekEnd(weekModel.year, weekModel.weekOfYear);
            sportInfoText.setText(getString(R.string.share_info1, week, startDate, endDate));
        } else if (stepModel instanceof SteperModel) {
            SteperModel monthModel = (SteperModel) stepModel;
            String month = getString(R.string.share_month);
            // Month example: month 1 gives start "2.1" and end "2." followed by daysInMonth(year,
            // 2), which here is called with a one-based month, unlike Calendar.
            String startDate = String.valueOf(monthModel.month + 1) + ".1";
            String endDate = (monthModel.month + 1) + "." + DateUtils.daysInMonth(monthModel.year, monthModel.month + 1);
            sportInfoText.setText(getString(R.string.share_info1, month, startDate, endDate));
        }
        return stepModel.steperCount;
    }


    /**
     * Stores the model under "day", the key onCreate reads back, whichever period it covers; the
     * argument Bundle is what survives the fragment being re-created.
     */
    public static ShareFragment newInstance(DateSteperModel stepModel) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("day", stepModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 分享到微信
     */
    private void shareToWeChat(String message, File file) {
        // Builds an image-only share of the screenshot at its absolute path; the text and title
        // are filled from string resources.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setImagePath(file.getAbsolutePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(getString(R.string.my_watch_sport_share_title));
        sp.setTitle(getString(R.string.my_watch_sport_share_content));
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Set before share is called so this request's outcome reaches it; completion shows
        // nothing, while error and cancel each show a toast.
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showToast(getActivity(), R.string.share_fail);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showToast(getActivity(), R.string.share_cancel);
            }
        });
        wechat.share(sp);
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWeChatMoment(String message, File file) {
        // Same flow as shareToWeChat but for the Moments platform; the order in which parameters
        // are set does not matter because share runs only after all are set.
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(getString(R.string.my_watch_sport_share_title));
        sp.setTitle(getString(R.string.my_watch_sport_share_content));
        sp.setImagePath(file.getAbsolutePath());
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                ToastUtils.showToast(getActivity(), R.string.share_fail);
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                ToastUtils.showToast(getActivity(), R.string.share_cancel);
            }
        });
        wechatMoments.share(sp);
    }

    /**
     * 分享到QQ
     */
    private void shareImageToQQ(String message, File file) {
        // The QQ share carries only the image path and share type, with no text or title.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(file.getAbsolutePath());
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                ToastUtils.showToast(getActivity(), R.string.share_fail);
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                ToastUtils.showToast(getActivity(), R.string.share_cancel);
            }
        });
        qq.share(sp);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onViewInflated, which relies on stepModel being set here. newInstance sets
        // the arguments; a fragment built another way would have none and fail on this line.
        stepModel = getArguments().getParcelable("day");
        Logger.logger.debug(TAG, "onCreate(Bundle savedInstanceState) steperModel:" + stepModel);
    }

    @Override
    protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        // The title bar is shown with empty text, serving only as a styled header above the card.
        mTitleBar.setTitleBackground(576);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText("");
        mTitleBar.applyStyle();

        //获取账户信息
        final Resources res = getResources();
        // May be null when no account is current or stored; the avatar branches below check for
        // that before reading it.
        final AccountInfo info = getCurrentAccount();

        //获取本地头像
        File file = new File(getActivity().getFilesDir(), "avatar.png");
        // Avatar choice, first match wins: a saved avatar.png in the app files directory; then an
        // image loaded via ImageLoader when an account exists and its access token differs from
        // the compared string; otherwise the bundled default image.
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            // decodeFile returns null for an unreadable file, in which case the view keeps the
            // image it already has.
            if (bmp != null)
                mCircleIconImageView.setImageBitmap(bmp);
        } else if (null != info && (null == info || !TextUtils.equals(info.getAccessToken(), "com.meizu.account"))) {

            final String imageURL = info.getNickname();
            // ImageLoader receives info.getNickname() as the image URI and shows the result
            // directly in the circle view; failure and cancellation do nothing, leaving the view
            // unchanged.
            ImageLoader.getInstance().displayImage(imageURL, mCircleIconImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap loadedBitmap) {
                    // The loaded bitmap is passed to CommonUtils.saveAvatar on a new plain thread
                    // so the save does not run on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.saveAvatar(MainApp.getInstance(), loadedBitmap);
                        }
                    }).start();
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason reason) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // Shows the bundled default right away, then saves the same bitmap through
            // CommonUtils.saveAvatar on a background thread; it is final so the Runnable can
            // capture it.
            final Bitmap defaultAvatar = BitmapFactory.decodeResource(res, R.drawable.circle_image_head_default);
            //头像可能没有获取到，设置一个默认头像
            mCircleIconImageView.setImageBitmap(defaultAvatar);

            //在后台保存默认头像
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.saveAvatar(MainApp.getInstance(), defaultAvatar);
                }
            }).start();
        }

        //填充用户名称
        String userName = AppSettings.getInstance().getUserName();
        // A null or empty stored name leaves userNameText with whatever text it already has.
        if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        }

        //填充具体的数据信息
        int steperCount = updateSportInfo();
        // updateSportInfo has already written sportInfoText, and for today's date it returns the
        // realtime count from AppSettings instead of the model's.
        stepNumberText.setText(String.valueOf(steperCount));
        // Distances of 1000 metres or more are converted with UnitConverter.toKilometers and
        // labelled in kilometres; 999 stays as 999 with the metre label.
        if (stepModel.walkMeter >= 1000) {
            distanceText.setText(String.valueOf(UnitConverter.toKilometers(stepModel.walkMeter)));
            distanceTypeText.setText(R.string.steper_detail_walk_kilometre);
        } else {
            distanceText.setText(String.valueOf(stepModel.walkMeter));
            distanceTypeText.setText(R.string.steper_detail_walk_metre);
        }
        // Times of 60 or more are passed through UnitConverter.toMinutes and given the hour label;
        // 59 is shown as 59 with the minute label.
        if (stepModel.walkMinutes >= 60) {
            timeText.setText(String.valueOf(UnitConverter.toMinutes(stepModel.walkMinutes)));
            timeTypeText.setText(R.string.steper_detail_hour);
        } else {
            timeText.setText(String.valueOf(stepModel.walkMinutes));
            timeTypeText.setText(R.string.steper_detail_minute);
        }
        // Calories are shown exactly as stored, with no unit switch.
        calorieText.setText(String.valueOf(stepModel.calorie));
        calorieTypeText.setText(R.string.share_calorie);

        // Called last, after the views are bound, because it enables share buttons. The click
        // handlers depend on the flags it sets, so a click handled before this point sees all four
        // as false.
        checkInstalledPlatforms();
    }

    @OnClick(R.id.shareWeChat)
    void shareWeiChat() {
        // Index 0 is the WeChat friends flag set by checkInstalledPlatforms.
        if (!platformInstalled[0]) {
            ToastUtils.showToast(getActivity(), R.string.share_not_install_wechat);
        } else {
            // Kept in loadingDialog so the asynchronous callbacks below can dismiss it.
            loadingDialog = DialogUtils.showLoading(getActivity(), getString(R.string.router_loading_process));

            // saveScreenshotFile yields a File built from shareLayout. subscribeOn(io) keeps
            // producing it off the main thread, and observeOn(mainThread) brings both callbacks
            // back to the main thread, which the dialog, toast and share calls need.
            SportDataManager.getInstance().saveScreenshotFile(getActivity(), shareLayout)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {

                            Logger.logger.debug(TAG, "call(File file):" + file.getAbsolutePath());

                            // The dialog is dismissed first so it is gone before ShareSDK takes
                            // over.
                            DialogUtils.dismissDialog(loadingDialog);
                            shareToWeChat(getString(R.string.share_title), file);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any failure while producing the file ends here: the dialog is closed
                            // and the general share-failure toast is shown.
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToast(getActivity(), R.string.share_fail);
                        }
                    });
        }
    }

    @OnClick(R.id.shareMoment)
    void shareWeChatMoment() {
        // Same pattern as shareWeiChat, guarded by index 1, which mirrors the WeChat flag, so the
        // same not-installed message is shown.
        if (!platformInstalled[1]) {
            ToastUtils.showToast(getActivity(), R.string.share_not_install_wechat);
        } else {
            loadingDialog = DialogUtils.showLoading(getActivity(), getString(R.string.router_loading_process));

            SportDataManager.getInstance().saveScreenshotFile(getActivity(), shareLayout)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {

                            DialogUtils.dismissDialog(loadingDialog);
                            shareToWeChatMoment(getString(R.string.share_title), file);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToast(getActivity(), R.string.share_fail);
                        }
                    });
        }
    }

    @OnClick(R.id.shareQQ)
    void shareQQ() {
        // Same pattern again, with the QQ flag at index 2 and its own not-installed message.
        if (!platformInstalled[2]) {
            ToastUtils.showToast(getActivity(), R.string.share_not_install_qq);
        } else {
            loadingDialog = DialogUtils.showLoading(getActivity(), getString(R.string.router_loading_process));

            SportDataManager.getInstance().saveScreenshotFile(getActivity(), shareLayout)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            DialogUtils.dismissDialog(loadingDialog);
                            shareImageToQQ(getString(R.string.share_title), file);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToast(getActivity(), R.string.share_fail);
                        }
                    });
        }
    }

    @OnClick(R.id.shareWeibo)
    void showWeibo() {
        // Only the Weibo flag at index 3 is checked; neither branch takes a screenshot or calls
        // ShareSDK, and each just shows a toast.
        if (!platformInstalled[3]) {
            ToastUtils.showToast(getActivity(), R.string.share_not_install_sina_weibo);
        } else {
            ToastUtils.showToast(getActivity(), "正在开发中");
        }
    }
}
