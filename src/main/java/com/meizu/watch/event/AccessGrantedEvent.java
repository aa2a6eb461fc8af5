package com.meizu.watch.event;

import com.meizu.watch.lib.base.BaseCallback;

/**
 * Posted when the already bound watch has granted the app access.
 */
public class AccessGrantedEvent implements BaseCallback {
}
