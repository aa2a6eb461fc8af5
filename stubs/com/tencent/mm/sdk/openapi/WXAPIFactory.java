// Stand-in for the WeChat SDK's factory. There is no WeChat app here: the stand-in plays it.
// A sign-in request (SendAuth.Req) is answered at once, the way WeChat answers after the user
// agreed: the app's own <...>.wxapi.WXEntryActivity is started with the answer, and its
// handleIntent call hands it over as a SendAuth.Resp carrying an auth code.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    /** Whether the stand-in WeChat counts as installed; a test may change it. */
    public static boolean installed = true;
    /** The auth code the stand-in hands back; a test may change it. */
    public static String authCode = "wx-stand-in-code";
    /** The error code of the answer: 0 agreed, -2 cancelled, -4 refused. */
    public static int answerErrCode = BaseResp.ErrCode.ERR_OK;

    private static final String EXTRA_TYPE = "stand_in_wx_type";
    private static final String EXTRA_CODE = "stand_in_wx_code";
    private static final String EXTRA_STATE = "stand_in_wx_state";
    private static final String EXTRA_ERR = "stand_in_wx_err";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || !(req instanceof SendAuth.Req)) {
                return false;
            }
            ComponentName entry = findEntryActivity();
            if (entry == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setComponent(entry);
            intent.putExtra(EXTRA_TYPE, SendAuth.TYPE);
            intent.putExtra(EXTRA_CODE, authCode);
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            intent.putExtra(EXTRA_ERR, answerErrCode);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        private ComponentName findEntryActivity() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo activity : info.activities) {
                        if (activity.name != null && activity.name.endsWith(".wxapi.WXEntryActivity")) {
                            return new ComponentName(context.getPackageName(), activity.name);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            return null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
            resp.code = resp.errCode == BaseResp.ErrCode.ERR_OK ? intent.getStringExtra(EXTRA_CODE) : null;
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
