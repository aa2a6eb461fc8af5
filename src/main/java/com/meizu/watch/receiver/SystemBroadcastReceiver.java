/*
 * Reacts to system broadcasts for the watch app. Each broadcast is first forwarded to
 * LocalManagerService under the "broadcast_receiver" extra. Bluetooth on/off, boot completion and
 * package changes then get extra handling through AppSettings, EventBus and MainApp. On the first
 * broadcast the receiver also registers one CallStateListener with TelephonyManager, which turns
 * call state changes into EventBus events or further LocalManagerService starts.
 */
package com.meizu.watch.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.watch.event.ExitEvent;
import com.meizu.watch.event.ShowEvent;
import com.meizu.watch.lib.event.BluetoothStateEvent;
import com.meizu.watch.lib.event.ValueEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.main.MainApp;
import com.meizu.watch.notification.AppNlService;
import com.meizu.watch.service.LocalManagerService;

public class SystemBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SystemBroadcastReceiver.class.getSimpleName();
    private static final boolean debug = Logger.debugEnabled;
    /**
     * Static so the listener is registered once per process rather than once per receiver
     * instance; it keeps the context of the broadcast that created it.
     */
    static CallStateListener phoneStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (phoneStateListener == null) {
            phoneStateListener = new CallStateListener(context);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        String action = intent.getAction();
        Logger.common.warn(TAG,"接收到广播 " + action);
        // Every action, including the ones handled below, reaches LocalManagerService, whose
        // onStartCommand passes the intent to NotificationForwarder.handleBroadcast.
        Intent intent1 = new Intent(context ,LocalManagerService.class);
        intent1.putExtra("broadcast_receiver" , action);
        context.startService(intent1);
        if (TextUtils.equals(BluetoothAdapter.ACTION_STATE_CHANGED, action)) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Both isEnabled and the exact state are checked, so transitional states such as
            // turning on or turning off match neither branch and change nothing.
            if (adapter != null && adapter.isEnabled() && adapter.getState() == BluetoothAdapter.STATE_ON) {
                AppSettings.getInstance().setBluetoothEnabled(true);
                Logger.common.warn(TAG, "蓝牙已打开！");
                // Sticky, so subscribers that register later still receive the value event.
                EventBus.postSticky(new ValueEvent());
                EventBus.post(new BluetoothStateEvent());
            } else if (adapter != null && !adapter.isEnabled() && adapter.getState() == BluetoothAdapter.STATE_OFF) {
                AppSettings.getInstance().setBluetoothEnabled(false);
                Logger.common.warn(TAG, "蓝牙已关闭！");
                EventBus.post(new BluetoothStateEvent());
            }
        } else if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {
            MainApp.getInstance2().initNativeHelper();
            MainApp.getInstance2().startLocalService();
            //启动NLService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                context.startService(new Intent(context, AppNlService.class));
            }

        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)
                || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {
            Logger.common.warn(TAG, "onReceive 应用安装卸载广播");
            // Added, replaced and removed packages are treated alike, and no package name is
            // passed on.
            EventBus.post(new ShowEvent());
        }


    }
    class CallStateListener extends PhoneStateListener {
        private Context context;

        public CallStateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Off-hook and idle share one branch: both post a sticky ExitEvent.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_IDLE:
                    EventBus.postSticky(new ExitEvent());
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    // Only ringing reaches the service, tagged with the phone-state action and the
                    // numeric state in "call_state"; the incoming number is not forwarded.
                    Intent intent = new Intent(context, LocalManagerService.class);
                    intent.putExtra("broadcast_receiver", TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    intent.putExtra("call_state", state);
                    context.startService(intent);
                    Logger.common.warn(TAG, "TelephonyManager.ACTION_PHONE_STATE_CHANGED state:" + state);

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
