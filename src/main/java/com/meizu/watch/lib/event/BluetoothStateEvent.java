package com.meizu.watch.lib.event;

import com.meizu.watch.lib.base.BaseCallback;

/**
 * Posted when the phone's Bluetooth is switched on or off; subscribers read the adapter state
 * themselves.
 */
public class BluetoothStateEvent implements BaseCallback {

}
