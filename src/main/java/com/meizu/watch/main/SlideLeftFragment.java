/*
 * Drives a side panel that shows the user's avatar, nickname, step count and day count above a
 * menu. onViewInflated gives each SettingListItem child its label and icon, and wires the clicks
 * for the menu items, the advertisement image and the avatar. onResume reloads the avatar from a
 * cached file, a default resource or an image-loader fetch, and re-shows the nickname and counts.
 * A CancelEvent rereads the counts from AppSettings. onResume and onPause bracket the analytics
 * page timing under TAG.
 */
package com.meizu.watch.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.bindwatch.WatchInitActivity;
import com.meizu.watch.event.CancelEvent;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.base.BaseFragment3;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.mywatch.MyWatchActivity;
import com.meizu.watch.update.UpdateManager;
import com.meizu.watch.user.AboutActivity;
import com.meizu.watch.user.HelpActivity;
import com.meizu.watch.user.PersonalInfoActivity;
import com.meizu.watch.widget.CircleImageView;
import com.meizu.watch.widget.SettingListItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class SlideLeftFragment extends BaseFragment3 {

    /**
     * Used as the page name for both AnalyticsAgent.onPageStart and onPageEnd.
     */
    public static final String TAG = SlideLeftFragment.class.getSimpleName();

    @Bind(R.id.settingList)
    ViewGroup mSettingList;
    @Bind(R.id.image_advertisement)
    ImageView mAdImage;
    @Bind(R.id.circle_image_head)
    CircleImageView mHeadImage;
    @Bind(R.id.circle_image_nickname)
    TextView nickNameView;
    @Bind(R.id.text_step_counts)
    TextView stepView;
    @Bind(R.id.text_day_number)
    TextView daysView;

    /**
     * These hold the values last read from AppSettings in onViewInflated or onEventMainThread.
     * onResume shows them without rereading.
     */
    private int mStepCount;
    private int mDayCount;

    /**
     * TITLE_RES_IDS and ICON_RES_IDS are parallel arrays: entry n of each labels the nth
     * SettingListItem child. A fifth SettingListItem child would index past the end and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLE_RES_IDS = {
        R.string.my_watch,
        R.string.upgrade_setting,
        R.string.help_setting,
        R.string.about_setting
    };

    private static final int[] ICON_RES_IDS = {
        R.drawable.sliding_settings_icon_watch,
        R.drawable.sliding_settings_icon_upgrade,
        R.drawable.sliding_settings_icon_help,
        R.drawable.sliding_settings_icon_about
    };
    
    private Point mScreenSize;

    /**
     * Prefers the in-memory account and falls back to the stored one. onResume treats a null
     * result as having no account.
     */
    private AccountInfo currentAccount() {

        AccountInfo account = AccountManager.getInstance().getAccount();
        if (account == null) {
            account = AccountManager.getInstance().loadStoredAccount();
        }
        return account;
    }
    
    /**
     * The upgrade menu handler calls this only after it has ruled out a missing network and a
     * check or download already in progress.
     */
    private void checkForUpdate() {
        UpdateManager.getInstance().checkUpdate(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_slide_left, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View view) {

        super.onViewInflated(view);

        mScreenSize = CommonUtils.getDisplaySize(view.getContext());

        // index advances only for SettingListItem children, so other children do not shift the
        // mapping. With children item, divider, item, the second item gets index 1.
        int index = 0;
        int childCount = mSettingList.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            View v = mSettingList.getChildAt(i);
            if (v instanceof SettingListItem) {
                
                ((SettingListItem)v).setItem(TITLE_RES_IDS[index], ICON_RES_IDS[index]);
                // Each item's label comes from its position, but its behavior comes from its view
                // id in the switch below. A child whose id is not listed does nothing when
                // clicked.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the help and about cases use this intent. The watch case builds its
                        // own.
                        Intent intent = new Intent();
                        switch (v.getId()) {
                            case R.id.upgrade_menu:
                                // The checks run in order: no network, then an update check in
                                // progress, then a download in progress. A new check starts only
                                // when none of these apply.
                                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                                    ToastUtils.showToast(getActivity(), R.string.settings_wan_type_failed);
                                }else if (UpdateManager.getInstance().getStatus() == UpdateManager.UpdateState.CHECKING) {
                                    ToastUtils.showToast(getActivity(), R.string.checking_update);
                                }else if (UpdateManager.getInstance().getStatus() == UpdateManager.UpdateState.DOWNLOADING) {
                                    ToastUtils.showToast(getActivity(), R.string.updating);
                                }else {
                                    checkForUpdate();
                                }
                                break;
                            case R.id.my_watch_menu:
                                // With no bound watch the user goes to the setup flow. Otherwise
                                // they go to the watch management screen.
                                if(AppSettings.getInstance().getBoundWatch() == null)
                                    startActivity(new Intent(getActivity(), WatchInitActivity.class));
                                else
                                    startActivity(new Intent(getActivity(), MyWatchActivity.class));
                                break;
                            case R.id.help_menu:
                                intent.setClass(getActivity(), HelpActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.about_menu:
                                intent.setClass(getActivity(), AboutActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                index++;
            }
        }
        
        mAdImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no app can handle the VIEW intent, the exception is caught, so the click only
                // logs a stack trace instead of crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/smart/router/summary.html"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            
        });
        mHeadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
            }
            
        });
        // The nickname is set only when it is non-empty, so otherwise the layout's own text stays
        // in place.
        String nickName = AppSettings.getInstance().getNickName();
        if (nickName != null && !nickName.isEmpty())
        {
            nickNameView.setText(nickName);
        }

        mStepCount = AppSettings.getInstance().getStepCount();
        mDayCount = AppSettings.getInstance().getDayCount();
        stepView.setText(Integer.toString(mStepCount));
        daysView.setText(Integer.toString(mDayCount));
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }


    /**
     * Rereads the counts into the fields as well as the views, so the next onResume shows the
     * updated values.
     */
    public void onEventMainThread(CancelEvent event) {
        mStepCount = AppSettings.getInstance().getStepCount();
        mDayCount = AppSettings.getInstance().getDayCount();
        stepView.setText(Integer.toString(mStepCount));
        daysView.setText(Integer.toString(mDayCount));
    }

    @Override
    public void onResume() {

        super.onResume();
        AnalyticsAgent.onPageStart(TAG);

        // The avatar is chosen in this order: the cached avatar.png in the app's files directory,
        // then a default image when there is no usable account, then an image loaded through
        // ImageLoader.
        File f = new File(getActivity().getFilesDir(), "avatar.png");
        if(f.exists())
        {
            Bitmap bm = BitmapFactory.decodeFile(f.getPath());
            // decodeFile returns null for an unreadable file. In that case the view keeps whatever
            // image it already shows.
            if(bm != null)
            {
                mHeadImage.setImageBitmap(bm);
            }
        }
        else {
            final AccountInfo account = currentAccount();

            // No usable account avatar: show and cache the default image
            if (account == null || TextUtils.equals(account.getAccessToken(), "com.meizu.account")) {
                // The default bitmap is decoded and shown on the UI thread, and only saveAvatar is
                // moved to a background thread.
                final Bitmap defaultHeadImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.circle_image_head_default);
                mHeadImage.setImageBitmap(defaultHeadImg);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        com.meizu.watch.lib.util.CommonUtils.saveAvatar(MainApp.getInstance2(), defaultHeadImg);
                    }
                }).start();


            } else {
                // The string handed to ImageLoader as the image URI is the value of
                // account.getNickname().
                String headImg = account.getNickname();
                ImageLoader.getInstance().displayImage(headImg, mHeadImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap loadedImage) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                com.meizu.watch.lib.util.CommonUtils.saveAvatar(MainApp.getInstance2(), loadedImage);
                            }
                        }).start();


                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }

        // The nickname is reread from AppSettings on each resume. The counts, however, come from
        // the fields and are not reread here.
        String nickName = AppSettings.getInstance().getNickName();
        if (nickName != null && !nickName.isEmpty())
        {
            nickNameView.setText(nickName);
        }

        stepView.setText(Integer.toString(mStepCount));
        daysView.setText(Integer.toString(mDayCount));
    }

    @Override
    public void onPause() {

        super.onPause();
        // Closes the page timing that onResume opened with the same TAG.
        AnalyticsAgent.onPageEnd(TAG);
    }

}
