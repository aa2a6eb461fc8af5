/*
 * A two-valued yes/no choice with no fields or behaviour.
 */
package com.meizu.watch.lib.type;

public enum Toggle {

    YES,
    NO
}
