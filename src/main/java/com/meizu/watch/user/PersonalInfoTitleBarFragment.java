/*
 * Shows and edits the user's profile: avatar, nickname, sex, birthday, height, weight and daily
 * step target. Each value is read from AppSettings when the view is inflated and written back as
 * soon as its dialog is confirmed. A new avatar comes from the camera or the album, goes through
 * ClipImageActivity, and its result is read back from avatar.png in the app's files dir.
 * isInfoComplete gates the title bar's end button on height and weight, and onStart decides what
 * leaving does, including when UserInfoManager uploads the profile. The step target is sent to the
 * watch as an event, and the reply arrives in onEventMainThread.
 */
package com.meizu.watch.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.watch.R;
import com.meizu.watch.bindwatch.WatchInitActivity;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.event.RequestEvent;
import com.meizu.watch.event.ResultEvent;
import com.meizu.watch.event.WrapEvent;
import com.meizu.watch.health.ActivityStats;
import com.meizu.watch.health.SelectItem;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.BlurUtils;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.FileUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.util.DialogUtils;
import com.meizu.watch.util.WatchCommand;
import com.meizu.watch.widget.CircleImageView;
import com.meizu.watch.widget.RichTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.Observer;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalInfoTitleBarFragment extends BaseFragment {
    public static final String TAG = PersonalInfoTitleBarFragment.class.getSimpleName();

    /**
     * Popup entries for the avatar source. The keys are matched in changeUserIconOnClick, and the
     * values are the string resources shown; the capacity of 2 fits the two entries.
     */
    private static SparseArray<Integer> avatarOptions = new SparseArray<Integer>(2);

    // Keys identify the avatar source chosen in the popup: camera or album
    static {
        avatarOptions.put(-3276800, R.string.personal_setting_camera);
        avatarOptions.put(-3276799, R.string.personal_setting_select_from_album);
    }

    /**
     * These views are filled by the generated ViewBinder and nulled by its unbind, so they are
     * only usable between those two calls.
     */
    @Bind(R.id.personal_setting_circle_image)
    CircleImageView mCircleIconImageView;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.personal_setting_background_image)
    ImageView backgroundImage;
    @Bind(R.id.personal_setting_nick_name)
    TextView nickname;
    @Bind(R.id.personal_setting_sex_edit)
    TextView sexView;
    @Bind(R.id.personal_setting_birthday_edit)
    RichTextView birthdayView;
    @Bind(R.id.personal_setting_height_edit)
    RichTextView heightView;
    @Bind(R.id.personal_setting_weight_edit)
    RichTextView weightView;
    @Bind(R.id.personal_setting_steps_edit)
    RichTextView stepsView;
    @Bind(R.id.loginText)
    TextView loginTextView;


    /**
     * The last text shown for each row. heightText and weightText are what isInfoComplete checks,
     * so they stay null until a height or weight is known. After a confirm, some of these hold the
     * raw stored value instead of display text, e.g. heightText becomes "175".
     */
    private String nickName;
    private String sexText;
    private String birthdayText;
    private String heightText;
    private String weightText;
    private String stepsText;
    /**
     * Style arguments for RichTextView.setAlternatingText. They are reloaded from resources before
     * every call, so they only hold whatever the last row update used.
     */
    private int valueColor;
    private int hintColor;
    private float valueTextSize;
    private float hintTextSize;

    /**
     * Loading dialog shown while a step target is sent to the watch; either reply in
     * onEventMainThread dismisses it.
     */
    private Dialog progressDialog = null;


    /**
     * Prefers the in-memory account and falls back to the stored one. A null result means nobody
     * is signed in, which decides the login text, whether uploads run and where navigation goes.
     */
    private AccountInfo getAccount() {
        AccountInfo info = AccountManager.getInstance().getAccount();
        return info == null ? AccountManager.getInstance().loadStoredAccount() : info;
    }


    /**
     * A stored birthday of 0 means unset and leaves the row showing its layout text.
     */
    private void refreshBirthday() {
        long timeMillis = AppSettings.getInstance().getBirthday();
        Logger.logger10.debug(TAG, "timeMillis = " + timeMillis);
        if (timeMillis != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so the ++month below turns index 2 into 3, and
            // DecimalFormat("00") pads it to "03".
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            // A year of 0 is treated as no usable date, and the row is left as it is.
            if (year == 0) {
                return;
            }
            Logger.logger10.debug(TAG, "year = " + year + ", month = " + month + ", day = " + day);
            DecimalFormat decimalFormat = new DecimalFormat("00");
            String mon = decimalFormat.format(++month);
            String dat = decimalFormat.format(day);
            birthdayText = year + " " + getResources().getString(R.string.personal_setting_year) + " " + mon + " " + getResources().getString(R.string.personal_setting_month) + " " + dat + " " + getResources().getString(R.string.personal_setting_day);
            // Chinese locales get year, month and day with localized unit words. Other locales get
            // month/day/year, e.g. month 3 and day 7 give "03/07/" followed by the year.
            if (Locale.getDefault().getLanguage().equals("zh")) {
                birthdayText = year + " " + getResources().getString(R.string.personal_setting_year) + " " + mon + " " + getResources().getString(R.string.personal_setting_month) + " " + dat + " " + getResources().getString(R.string.personal_setting_day);

            } else {
                birthdayText = mon + "/" + dat + "/" + year;
            }
            valueColor = getResources().getColor(R.color.select_sex_text_color);
            hintColor = getResources().getColor(R.color.gray);
            valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            birthdayView.setAlternatingText(birthdayText, valueColor, valueTextSize, hintColor, hintTextSize);

        }
    }

    /**
     * The camera writes its picture to avatar2.png at the external storage root. Case 6003 in
     * onActivityResult falls back to that same path, so both names must change together. Request
     * codes used here: 6001 album, 6002 clip, 6003 camera.
     */
    private void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File storageDir = Environment.getExternalStorageDirectory();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(storageDir, "avatar2.png")));
        startActivityForResult(intent, 6003);
    }

    /**
     * The result comes back to onActivityResult as request 6001, carrying the chosen image's
     * content URI.
     */
    private void launchAlbumPicker() {
        final Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 6001);
    }


    /**
     * Only height and weight count; nickname, sex and birthday do not. Besides returning the
     * result, it sets the end button to white at alpha 80 when incomplete and 255 otherwise. Every
     * confirm handler calls it so the button follows the latest input.
     */
    private boolean isInfoComplete() {
        boolean isComplete;
        if (TextUtils.isEmpty(heightText) || TextUtils.isEmpty(weightText)) {
            isComplete = false;
            mTitleBar.setTitleEndButtonTextColor(Color.argb(80, 255, 255, 255));
        } else {
            isComplete = true;
            mTitleBar.setTitleEndButtonTextColor(Color.argb(255, 255, 255, 255));
        }
        return isComplete;
    }

    /**
     * Sends the profile as stored in AppSettings, not the row texts, so values must be saved
     * before this runs. The profile update runs on the io scheduler and its outcome is ignored.
     */
    public void uploadUserInfo() {
        AppSettings appSettings = AppSettings.getInstance();
        String nikeName = appSettings.getNickname();
        int sex = appSettings.getSex();
        long birth = appSettings.getBirthday();
        int height = appSettings.getHeight();
        int weight = appSettings.getWeight();
        UserInfoManager.getInstance().updateUserInfo(nikeName, height, weight, sex, birth).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
            }
        });

        // The avatar is sent only when the modified flag is set, an in-memory account exists and
        // avatar.png decodes. The flag is cleared only when the upload reports true, so after a
        // failure the next call tries again.
        if (AppSettings.getInstance().isAvatarModified()) {
            final AccountInfo account = AccountManager.getInstance().getAccount();
            File file = new File(getActivity().getFilesDir(), "avatar.png");
            if (account != null && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    UserInfoManager.getInstance().uploadAvatar(account, bitmap).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                AppSettings.getInstance().setAvatarModified(false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false /* attachToRoot */);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getBaseActivity();
        // Cancelled or failed results skip every case but still reach the super call below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6001:
                    // Finds the file path behind the picked content URI through its DATA column. A
                    // null cursor, an empty result or a missing column ends the flow without
                    // touching the avatar.
                    Uri originalUri = data.getData();
                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getBaseActivity().getContentResolver().query(originalUri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        break;
                    }
                    String imgPath = null;
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            imgPath = cursor.getString(columnIndex);
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading the column
                        // throws.
                        cursor.close();
                    }
                    if (imgPath == null) {
                        break;
                    }
                    // The path is passed to ClipImageActivity under "url", and its result comes
                    // back as request 6002.
                    final Intent clip = new Intent();
                    clip.setClass(getActivity(), ClipImageActivity.class);
                    clip.putExtra("url", imgPath);
                    startActivityForResult(clip, 6002);
                    break;
                case 6002:
                    // The clipped image is read from avatar.png in the app's files dir, not from
                    // the returned Intent. Setting the modified flag here is what makes
                    // uploadUserInfo send the new avatar later.
                    File file = new File(getActivity().getFilesDir(), "avatar.png");
                    if (file.exists()) {  //保存成功
                        AppSettings.getInstance().setAvatarModified(true);
                        // The round icon and the blurred background both come from the same
                        // bitmap. A file that fails to decode leaves both views unchanged, while
                        // the flag stays set.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) {
                            mCircleIconImageView.setImageBitmap(bitmap);
                            backgroundImage.setImageBitmap(BlurUtils.blur(getBaseActivity().getBaseContext(), bitmap));
                        }
                    }
                    break;
                case 6003:
                    Logger.logger1.warn(TAG, "REQUEST_CAMERA_IMAGE");
                    // With EXTRA_OUTPUT set, the camera may return a null Intent or one without
                    // data, so the path written in launchCamera is used instead.
                    Uri imageUri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatar2.png"));
                    Logger.logger1.warn(TAG, "uri = " + imageUri);
                    // The URI, from the Intent or from the fallback file, is turned into a file
                    // path for ClipImageActivity, which again answers as request 6002.
                    String path = FileUtils.getPathFromUri(getActivity(), imageUri);
                    Logger.logger1.warn(TAG, "path = " + path);
                    final Intent clipIntent = new Intent();
                    clipIntent.setClass(getActivity(), ClipImageActivity.class);
                    clipIntent.putExtra("url", path);
                    startActivityForResult(clipIntent, 6002);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks BaseFragment to register this fragment for events automatically; onEventMainThread
        // is the handler waiting for ResultEvent.
        setAutoRegisterEvent(true);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        backgroundImage = (ImageView) view.findViewById(R.id.personal_setting_background_image);
        // A null account shows the log-in text and any account shows the log-out text; goLogin
        // branches on the same check.
        final AccountInfo accountInfo = getAccount();
        if (accountInfo == null) {
            loginTextView.setText(R.string.account_login_title_now);
        } else {
            loginTextView.setText(R.string.str_router_system_exit);
        }
        // Avatar sources are tried in order. First a saved avatar.png is used. Next an image is
        // loaded for an account whose access token differs from a fixed string. Otherwise the
        // default drawable is shown. The last two hand what they show to CommonUtils.saveAvatar on
        // a new thread, off the main thread.
        final File file = new File(getActivity().getFilesDir(), "avatar.png");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                mCircleIconImageView.setImageBitmap(bitmap);
                backgroundImage.setImageBitmap(BlurUtils.blur(getBaseActivity().getBaseContext(), bitmap));
            }
        } else if (accountInfo != null && (accountInfo == null || !TextUtils.equals(accountInfo.getAccessToken(), "com.meizu.account"))) {
            // The account's getNickname() value is what ImageLoader receives as the image URI.
            final String url = accountInfo.getNickname();
            ImageLoader.getInstance().displayImage(url, mCircleIconImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The load finishes later, and unbind may have nulled backgroundImage by then,
                    // hence the check.
                    if (backgroundImage != null) {

                        backgroundImage.setImageBitmap(BlurUtils.blur(view.getContext(), loadedImage));
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.saveAvatar(MainApp.getInstance2(), loadedImage);
                        }
                    }).start();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Reached with no saved file and either no account or an account whose token equals
            // the fixed string.
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_image_head_default);
            mCircleIconImageView.setImageBitmap(bitmap);
            backgroundImage.setImageBitmap((BlurUtils.blur(view.getContext(), bitmap)));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.saveAvatar(MainApp.getInstance2(), bitmap);
                }
            }).start();
        }
        nickName = AppSettings.getInstance().getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            nickname.setText(nickName);
        }
        // Stored sex 1 is male and 2 is female. Any other value leaves sexText empty, so the row
        // keeps its layout text.
        int sex = AppSettings.getInstance().getSex();
        if (sex == 1) {
            sexText = getResources().getString(R.string.personal_setting_sex_man);
        } else if (sex == 2) {
            sexText = getResources().getString(R.string.personal_setting_sex_woman);
        } else {
            sexText = "";
        }
        if (!sexText.isEmpty()) {
            int primy = getResources().getColor(R.color.select_sex_text_color);
            float value = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            sexView.setTextColor(primy);
            sexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            sexView.setText(sexText);
        }

        refreshBirthday();

        int height = AppSettings.getInstance().getHeight();
        // Shown with the cm unit, e.g. 175 becomes "175 " followed by the unit string; heightText
        // set here is what isInfoComplete later checks.
        if (height != 0) {
            heightText = height + " " + getResources().getString(R.string.personal_setting_cm);

            valueColor = getResources().getColor(R.color.select_sex_text_color);
            hintColor = getResources().getColor(R.color.gray);
            valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            heightView.setAlternatingText(heightText, valueColor, valueTextSize, hintColor, hintTextSize);
        }

        int weight = AppSettings.getInstance().getWeight();
        if (weight != 0) {
            // Shown on the scale of the picker that set it, so that it reads what was picked.
            if (!Locale.getDefault().getLanguage().equals("zh")) {
                // A stored 91 becomes 91 × 1.1 = 100.1 and shows as 100.
                weight = Math.round(weight * 1.1f);
            }
            weightText = weight + " " + getResources().getString(R.string.personal_setting_kg);

            valueColor = getResources().getColor(R.color.select_sex_text_color);
            hintColor = getResources().getColor(R.color.gray);
            valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            weightView.setAlternatingText(weightText, valueColor, valueTextSize, hintColor, hintTextSize);
        }

        int steps = AppSettings.getInstance().getStepTarget();
        if (steps != 0) {
            // Shown only when a non-zero target is stored, e.g. 8000 followed by the step unit
            // string.
            stepsText = steps + " " + getResources().getString(R.string.str_step);

            valueColor = getResources().getColor(R.color.select_sex_text_color);
            hintColor = getResources().getColor(R.color.gray);
            valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
            hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
            stepsView.setAlternatingText(stepsText, valueColor, valueTextSize, hintColor, hintTextSize);
        }

        // Without a bound device, the step-target row and its divider are hidden.
        if (AppSettings.getInstance().getBoundDevice() == null) {
            view.findViewById(R.id.personal_setting_steps_line).setVisibility(View.GONE);
            view.findViewById(R.id.personal_setting_steps_divide_line).setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.personal_setting_birthday_edit)
    void changeBirthdayOnClick() {
        // Seeds the picker with the stored birthday, passing the month 1-based. An unset 0 yields
        // the epoch date in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(AppSettings.getInstance().getBirthday());
        //动态切换语言,传入不同的参数
        ActivityStats activityStats = new ActivityStats(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        // Chinese and other locales get different dialogs; both confirm handlers do the same work.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            DialogUtils.showDateSelectDialog(getActivity(), activityStats, new DialogUtils.OnDateConfirmListener() {
                @Override
                public void onDateConfirmed(ActivityStats value) {
                    // The returned ActivityStats carries the year in getSteps, the 1-based month
                    // in getMinutes and the day in getMeters, as the calendar.set call reads them.
                    // A year of 0 is ignored.
                    if (value.getSteps() != 0) {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.getInstance keeps the current time of day, so the stored millis
                        // carry the clock time of the confirm on the chosen date. The month goes
                        // back to zero-based: a picked 3 becomes 2.
                        calendar.set(value.getSteps(), (value.getMinutes() - 1), value.getMeters());
                        long timeInMillis = calendar.getTimeInMillis();
                        DecimalFormat df = new DecimalFormat("00");
                        String minute = df.format(value.getMinutes());
                        String meters = df.format(value.getMeters());
                        if (Locale.getDefault().getLanguage().equals("zh")){
                            birthdayText = value.getSteps() + " " + getResources().getString(R.string.personal_setting_year) + " " + minute + " " + getResources().getString(R.string.personal_setting_month) + " " + meters + " " + getResources().getString(R.string.personal_setting_day);
                        }else {
                            birthdayText = minute + "/" + meters + "/" + value.getSteps();
                        }
                        valueColor = getResources().getColor(R.color.select_sex_text_color);
                        hintColor = getResources().getColor(R.color.gray);
                        valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                        birthdayView.setAlternatingText(birthdayText, valueColor, valueTextSize, hintColor, hintTextSize);
                        AppSettings.getInstance().setBirthday(timeInMillis);
                        // Once the row shows the formatted date, the field switches to the stored
                        // millis as a string; a non-empty value is all that matters from here on.
                        birthdayText = String.valueOf(timeInMillis);
                        isInfoComplete();
                    }
                }
            });
        } else {
            DialogUtils.showEnglishDateSelectDialog(getActivity(), activityStats, new DialogUtils.OnDateConfirmListener() {
                @Override
                public void onDateConfirmed(ActivityStats value) {
                    if (value.getSteps() != 0) {
                        Calendar calendar = Calendar.getInstance();
                        // Same conversion as in the Chinese dialog's handler; a picked month 12
                        // becomes Calendar index 11.
                        calendar.set(value.getSteps(), (value.getMinutes() - 1), value.getMeters());
                        long timeInMillis = calendar.getTimeInMillis();
                        DecimalFormat df = new DecimalFormat("00");
                        String minute = df.format(value.getMinutes());
                        String meters = df.format(value.getMeters());
                        if (Locale.getDefault().getLanguage().equals("zh")) {
                            birthdayText = value.getSteps() + " " + getResources().getString(R.string.personal_setting_year) + " " + minute + " " + getResources().getString(R.string.personal_setting_month) + " " + meters + " " + getResources().getString(R.string.personal_setting_day);
                        } else {
                            birthdayText = minute + "/" + meters + "/" + value.getSteps();
                        }
                        valueColor = getResources().getColor(R.color.select_sex_text_color);
                        hintColor = getResources().getColor(R.color.gray);
                        valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                        birthdayView.setAlternatingText(birthdayText, valueColor, valueTextSize, hintColor, hintTextSize);
                        AppSettings.getInstance().setBirthday(timeInMillis);
                        birthdayText = String.valueOf(timeInMillis);
                        isInfoComplete();

                    }
                }
            });
        }
    }


    @OnClick(R.id.personal_setting_height_edit)
    void changeHeightOnClick() {
        // The dialog opens at the stored height, and a confirmed 0 is ignored. Example: a picked
        // 175 is shown with the cm unit and stored, then heightText becomes "175", which counts as
        // set for isInfoComplete.
        DialogUtils.showHeightDialog(getActivity(), AppSettings.getInstance().getHeight(), new DialogUtils.OnIntValueConfirmListener() {
            @Override
            public void onIntValueConfirmed(int value) {
                if (value != 0) {
                    heightText = value + " " + getResources().getString(R.string.personal_setting_cm);

                    valueColor = getResources().getColor(R.color.select_sex_text_color);
                    hintColor = getResources().getColor(R.color.gray);
                    valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                    heightView.setAlternatingText(heightText, valueColor, valueTextSize, hintColor, hintTextSize);
                    AppSettings.getInstance().setHeight(value);
                    heightText = String.valueOf(value);
                    isInfoComplete();
                }
            }
        });
    }

    @OnClick(R.id.personal_setting_nick_name)
    void changeNickNameOnClick() {
        // The prefill is capped at 16 characters, so a 20-character stored name opens with its
        // first 16. The full name stays stored unless a new one is confirmed.
        String name = "";
        if (!TextUtils.isEmpty(AppSettings.getInstance().getNickname())) {
            name = AppSettings.getInstance().getNickname();
            if (name.length() > 16) {
                name = name.substring(0, 16);
            }
        }
        DialogUtils.showSimpleInputDialog(getActivity(), getString(R.string.personal_setting_nick_name), name, null, new DialogUtils.OnTextConfirmListener() {
            @Override
            public void onTextConfirmed(CharSequence s) {
                String text = s.toString();
                // An empty confirmation is ignored, so the nickname cannot be cleared from this
                // dialog.
                if (!text.isEmpty()) {
                    int primy = getResources().getColor(R.color.select_sex_text_color);
                    float value = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    nickname.setTextColor(primy);
                    nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
                    nickname.setText(text);
                    AppSettings.getInstance().setNickname(text);
                    nickName = text;
                    isInfoComplete();

                }
            }
        });
    }

    @OnClick(R.id.personal_setting_sex_edit)
    void changeSexOnClick() {
        // Index 0 is male and index 1 is female, matching stored sex minus one. An unset sex of 0
        // passes -1 as the preselected index.
        SelectItem[] items = new SelectItem[2];
        items[0] = new SelectItem(R.drawable.icon_male, R.string.personal_setting_sex_man);
        items[1] = new SelectItem(R.drawable.icon_female, R.string.personal_setting_sex_woman);

        DialogUtils.showSingleSelectPopup(getActivity(), items, AppSettings.getInstance().getSex() - 1, new DialogUtils.OnIndexSelectListener() {
            @Override
            public void onIndexSelected(int value) {
                if (value == 0) {
                    sexText = getResources().getString(R.string.personal_setting_sex_man);
                } else {
                    sexText = getResources().getString(R.string.personal_setting_sex_woman);
                }

                if (!sexText.isEmpty()) {
                    int primy = getResources().getColor(R.color.select_sex_text_color);
                    float value1 = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    sexView.setTextColor(primy);
                    sexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value1);
                    sexView.setText(sexText);
                    // Stored as index + 1, so choosing index 1 stores 2, which onViewInflated
                    // reads back as female.
                    AppSettings.getInstance().setSex(value + 1);
                    sexText = String.valueOf(value + 1);
                    isInfoComplete();

                }
            }
        });
    }

    @OnClick(R.id.personal_setting_weight_edit)
    void changeWeightOnClick() {
        // Chinese locales pick and store the weight directly. Other locales use the scaled picker
        // and convert back to the stored scale on save.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            DialogUtils.showWeightDialog(getActivity(), AppSettings.getInstance().getWeight(), new DialogUtils.OnIntValueConfirmListener() {
                @Override
                public void onIntValueConfirmed(int value) {
                    if (value != 0) {
                        weightText = value + " " + getResources().getString(R.string.personal_setting_kg);

                        valueColor = getResources().getColor(R.color.select_sex_text_color);
                        hintColor = getResources().getColor(R.color.gray);
                        valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                        weightView.setAlternatingText(weightText, valueColor, valueTextSize, hintColor, hintTextSize);

                        // Stored exactly as picked, with no scaling.
                        AppSettings.getInstance().setWeight(value);
                        weightText = String.valueOf(value);
                        isInfoComplete();
                    }
                }
            });
        } else {
            DialogUtils.showScaledWeightDialog(getActivity(), AppSettings.getInstance().getWeight(), new DialogUtils.OnIntValueConfirmListener() {
                @Override
                public void onIntValueConfirmed(int value) {
                    if (value != 0) {
                        weightText = value + " " + getResources().getString(R.string.personal_setting_kg);

                        valueColor = getResources().getColor(R.color.select_sex_text_color);
                        hintColor = getResources().getColor(R.color.gray);
                        valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                        hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                        weightView.setAlternatingText(weightText, valueColor, valueTextSize, hintColor, hintTextSize);

                        // Rounded, so that the scaled value shown again is the one picked. A picked
                        // 100 becomes 100 / 1.1 ≈ 90.9 and is stored as 91.
                        AppSettings.getInstance().setWeight(Math.round(value / 1.1f));
                        // weightText keeps the picked, scaled value rather than the stored one;
                        // isInfoComplete only needs it to be non-empty.
                        weightText = String.valueOf(value);
                        isInfoComplete();
                    }
                }
            });
        }
    }


    @OnClick(R.id.personal_setting_steps_edit)
    void changeStepCountTargetOnClick() {
        // The OTA and connection checks run before the picker opens and again on confirm, because
        // either state can change while the dialog is open.
        if (WatchManager.getInstance().isOtaSessionReady()) {
            ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
        } else {
            if (WatchManager.getInstance().isAuthenticated()) {
                DialogUtils.showStepDialog(getActivity(), AppSettings.getInstance().getStepTarget(), new DialogUtils.OnIntValueConfirmListener() {
                    @Override
                    public void onIntValueConfirmed(int value) {
                        if (WatchManager.getInstance().isOtaSessionReady()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                        } else {
                            if (WatchManager.getInstance().isAuthenticated()) {
                                Logger.logger10.debug(TAG, "onClick: WATCH_SET_TARGET : " + value);
                                // The target goes to the watch as a WATCH_SET_TARGET request
                                // event, and nothing is written to AppSettings here. The loading
                                // dialog stays up until onEventMainThread gets a reply.
                                EventBus.post(new WrapEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[]{value})));
                                progressDialog = com.meizu.watch.lib.util.DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.set_target_setting), false);
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.adjust_time_tip_connect));
                            }
                        }

                    }
                });
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.adjust_time_tip_connect));
            }
        }


    }

    /**
     * Handles the watch's answer to WATCH_SET_TARGET, and both outcomes dismiss the loading
     * dialog. On success the row is redrawn from the step target in AppSettings, which this class
     * does not write, so it shows whatever is stored when the reply arrives.
     */
    public void onEventMainThread(ResultEvent event) {
        switch (event.result) {
            case WATCH_SET_TARGET_FAILED_RESP:
                DialogUtils.dismissSafely(progressDialog);
                ToastUtils.showToast(getActivity(), R.string.set_target_failed);
                break;
            case WATCH_SET_TARGET_RESP:
                DialogUtils.dismissSafely(progressDialog);
                // A stored target of 0 leaves the row as it is.
                if (AppSettings.getInstance().getStepTarget() != 0) {
                    stepsText = AppSettings.getInstance().getStepTarget() + " " + getResources().getString(R.string.str_step);

                    valueColor = getResources().getColor(R.color.select_sex_text_color);
                    hintColor = getResources().getColor(R.color.gray);
                    valueTextSize = getResources().getDimension(R.dimen.personal_setting_line_text_size);
                    hintTextSize = getResources().getDimension(R.dimen.personal_setting_hint_text_size);
                    stepsView.setAlternatingText(stepsText, valueColor, valueTextSize, hintColor, hintTextSize);
                }
                break;
        }
    }

    @OnClick(R.id.personal_setting_circle_image)
    void changeUserIconOnClick() {
        getAccount();
        DialogUtils.showListPopup(getActivity(), avatarOptions,
                new DialogUtils.OnIndexSelectListener() {
                    @Override
                    public void onIndexSelected(int value) {
                        // The popup reports a position, and keyAt maps it back to a key.
                        // SparseArray keeps keys in ascending order, so position 0 is -3276800
                        // (camera) and position 1 is -3276799 (album).
                        switch (avatarOptions.keyAt(value)) {
                            case -3276800:
                                launchCamera();
                                break;
                            case -3276799:
                                launchAlbumPicker();
                                break;
                        }
                    }
                });
    }

    /**
     * Reconfigures the title bar on every start. During initial setup the end button reads
     * next-step and leads on to WatchInitActivity. Otherwise the start button closes the screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        mTitleBar.setTitle(getString(R.string.account_info), false);
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.refresh();

        if (AppSettings.getInstance().isInitialSetup()) {
            if (isInfoComplete()) {
                mTitleBar.setTitleEndButtonTextColor(Color.argb(255, 255, 255, 255));
                mTitleBar.setTitleEndButtonText(getString(R.string.next_step));
            } else {
                mTitleBar.setTitleEndButtonTextColor(Color.argb(80, 255, 255, 255));
                mTitleBar.setTitleEndButtonText(getString(R.string.next_step));
            }
            // With incomplete info a click only shows a toast. Otherwise WatchInitActivity starts
            // and this activity finishes whatever the account or network state. The profile is
            // uploaded only when an account exists and the network is available.
            mTitleBar.setTitleEndButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isInfoComplete()) {
                        ToastUtils.showToast(getActivity(), R.string.str_person_info_write);
                    } else {
                        if (getAccount() == null) {
                            final Intent intent1 = new Intent();
                            intent1.setClass(getActivity(), WatchInitActivity.class);
                            startActivity(intent1);
                            getActivity().finish();
                        } else {
                            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                                startActivity(new Intent(getActivity(), WatchInitActivity.class));
                                getActivity().finish();
                            } else {
                                uploadUserInfo();
                                startActivity(new Intent(getActivity(), WatchInitActivity.class));
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
        } else {
            // Uploads only when online with an account. Every path ends by finishing the activity.
            mTitleBar.setTitleStartButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        if (getAccount() == null) {
                            getActivity().finish();
                            return;
                        } else {
                            uploadUserInfo();
                        }
                    }
                    getActivity().finish();
                }
            });
        }
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
    }


    @OnClick(R.id.loginText)
    void goLogin() {
        // When signed out this opens the login screen; when signed in it asks for confirmation
        // first.
        if (getAccount() == null) {
            final Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.logout),
                    getString(R.string.logout_confirm_tip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                // On confirm, the account is cleared and the login screen starts
                                // in a fresh task, with FLAG_ACTIVITY_CLEAR_TASK removing the
                                // existing activities.
                                AccountManager.getInstance().clearAccount();
                                final Intent intent1 = new Intent();
                                intent1.setClass(getActivity(), AccountLoginActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                // The saved avatar.png is deleted so onViewInflated no longer
                                // shows the previous user's image.
                                File file = new File(getActivity().getFilesDir(), "avatar.png");
                                file.delete();
                            }
                        }
                    });
        }
    }
}
