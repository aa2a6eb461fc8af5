/*
 * Mutable pair of a RequestEvent payload and an int, stored without checks.
 */
package com.meizu.watch.health;

import com.meizu.watch.event.RequestEvent;

public class DataHolder {
	public RequestEvent payload;
	public int value;
}
