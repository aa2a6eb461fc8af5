/*
 * Hosts the personal info screen and, when the user backs out, pushes the locally stored profile
 * to the cloud. onBackPressed first runs normal back handling. Then, if the network is up and an
 * account can be found, it calls uploadUserInfo, and finally it opens WatchInitActivity when a
 * watch is bound. uploadUserInfo sends the profile fields read from AppSettings and, only if the
 * avatar is marked modified, the saved avatar file.
 */
package com.meizu.watch.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meizu.watch.bindwatch.WatchInitActivity;
import com.meizu.watch.lib.account.AccountManager;
import com.meizu.watch.lib.account.error.RetryException;
import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.CommonUtils;

import java.io.File;

import rx.Observer;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalInfoActivity extends BaseFragmentActivity {

    private final String TAG = PersonalInfoActivity.class.getSimpleName();

    /**
     * Tries the in-memory account first and then the stored one; it throws RetryException rather
     * than returning null, so a returned account is never null.
     */
    private AccountInfo getAccount() throws RetryException {
        AccountInfo account = AccountManager.getInstance().getAccount();        
        if(account == null){
            account = AccountManager.getInstance().loadStoredAccount();
        }
        if(account == null){
            throw new RetryException();
        }
        return account;
    }

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new PersonalInfoTitleBarFragment();
    }

    public void uploadUserInfo() {
        AppSettings appSettings = AppSettings.getInstance();
        String nickName = appSettings.getNickname();
        int sex = appSettings.getSex();
        long birth = appSettings.getBirthday();
        int height = appSettings.getHeight();
        int weight = appSettings.getWeight();
        // The same fields, in the same order, as the profile screen's upload.
        UserInfoManager.getInstance().updateUserInfo(
                nickName, height, weight, sex, birth)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    // The profile upload's result and errors are both ignored, so this code
                    // neither retries a failed upload nor shows it to the user.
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
        // The avatar is sent only when the flag is set, and it needs both an in-memory account and
        // a decodable avatar.png in the app's files directory; any missing piece skips the upload
        // and leaves the flag set.
        if(AppSettings.getInstance().isAvatarModified()) {
            AccountInfo account = AccountManager.getInstance().getAccount();
            File avatar = new File(getFilesDir(), "avatar.png");
            if (account != null && avatar.exists()) {
                Bitmap srcAvatarBp = BitmapFactory.decodeFile(avatar.getAbsolutePath());
                if (srcAvatarBp != null) {
                    UserInfoManager.getInstance().uploadAvatar(account, srcAvatarBp).subscribe(
                            new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    // The flag is cleared only on a true result, so a failed or
                                    // false upload is tried again on the next back press.
                                    if (result) {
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
    public void onBackPressed() {
        // Normal back handling runs before the upload and before the next screen is started.
        super.onBackPressed();
        boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {

            try {
                AccountInfo accountInfo = getAccount();
                if (accountInfo != null) {
                    uploadUserInfo();
                }
            } catch (RetryException e) {
                e.printStackTrace();
            }

        }
        boolean isBindWatch = AppSettings.getInstance().isBindWatch();
        if (isBindWatch) {
            Intent intent = new Intent();
            intent.setClass(this, WatchInitActivity.class);
            startActivity(intent);
        }
    }
}
