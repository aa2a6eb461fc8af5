package com.meizu.watch.lib.share.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.meizu.watch.lib.account.constant.AccountConstants;
import com.meizu.watch.user.AccountLoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's entry into the app: share messages (through ShareSDK) and the sign-in answer. A
 * sign-in answer's auth code goes to AccountLoginActivity as the extra "pass_wx_code".
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    handleAuthIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    setIntent(intent);
	    handleAuthIntent(intent);
	}

	private void handleAuthIntent(Intent intent) {
	    WXAPIFactory.createWXAPI(this, AccountConstants.WX_APP_ID, false).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Only an agreed sign-in answer is passed on; a cancelled or refused one just closes this
	 * screen.
	 */
	@Override
	public void onResp(BaseResp resp) {
	    if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
	        Intent intent = new Intent(this, AccountLoginActivity.class);
	        intent.putExtra("pass_wx_code", ((SendAuth.Resp) resp).code);
	        startActivity(intent);
	    }
	    finish();
	}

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
