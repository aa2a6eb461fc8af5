package com.meizu.watch.lib.share.sdk.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * 
	 * 这里仅仅只是打开自己
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	    // The launch intent is this app's own entry activity, so a request from WeChat only brings
	    // the app forward; msg is not read.
	    Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
	    startActivity(iLaunchMyself);
	}
	 
	 /**
	  * 处理微信向第三方应用发起的消息
	  * 
	  * 若消息是WXAppExtendObject，则以Toast显示其extInfo
	  */
	 @Override
	 public void onShowMessageFromWXReq(WXMediaMessage msg) {
	     // A null message, a missing media object or any other media type is ignored without
	     // feedback.
	     if (msg != null && msg.mediaObject != null) {
	         if (msg.mediaObject instanceof WXAppExtendObject) {
	             WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
	             Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
	         }
	     }
	 }
}
