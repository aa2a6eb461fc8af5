/*
 * Empty class that declares no members or constants.
 */
package com.meizu.watch.lib.base;

public class BaseConstants {
}
