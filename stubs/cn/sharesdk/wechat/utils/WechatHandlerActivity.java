// Stand-in for the share SDK's WeChat callback activity (WechatHandlerActivity). WeChat opens it
// to come back to the app. In this stand-in a start whose intent carries the string extra
// "extInfo" stands for WeChat showing an app message (onShowMessageFromWXReq), and one with the
// boolean extra "getMessage" set stands for WeChat asking for the app (onGetMessageFromWXReq);
// after either the activity finishes. Other starts (such as a sign-in answer) are left to the
// subclass.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String extInfo = intent.getStringExtra("extInfo");
        if (extInfo != null) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = extInfo;
            onShowMessageFromWXReq(new WXMediaMessage(object));
            finish();
        } else if (intent.getBooleanExtra("getMessage", false)) {
            onGetMessageFromWXReq(new WXMediaMessage());
            finish();
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
