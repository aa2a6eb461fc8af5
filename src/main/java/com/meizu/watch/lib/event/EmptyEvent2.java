package com.meizu.watch.lib.event;

import com.meizu.watch.lib.base.BaseCallback;

/**
 * BaseCallback with no fields; its type is kept apart from EmptyEvent.
 */
public class EmptyEvent2 implements BaseCallback {

}
