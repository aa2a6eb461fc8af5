/*
 * Gives listener implementations a common abstract base over DownloadListener.Stub and adds no
 * members.
 */
package com.meizu.watch.lib.download;

public abstract class DownloadListenerBase extends DownloadListener.Stub {
}
