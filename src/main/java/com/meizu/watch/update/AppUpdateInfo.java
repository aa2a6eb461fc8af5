package com.meizu.watch.update;

/**
 * The app update the server offers, parsed from the update check's "info" object. hasUpdate is
 * false when there is no newer version, and then only versionCode may be set.
 */
public class AppUpdateInfo {
    public final boolean hasUpdate;
    public final String versionName;
    public final int versionCode;
    public final long fileSize;
    public final String description;
    public final String url;
    public final String md5;

    public AppUpdateInfo(boolean hasUpdate, String versionName, int versionCode, long fileSize,
                         String description, String url, String md5) {
        this.hasUpdate = hasUpdate;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.fileSize = fileSize;
        this.description = description;
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{hasUpdate=" + hasUpdate + ", versionName=" + versionName
                + ", versionCode=" + versionCode + ", fileSize=" + fileSize
                + ", url=" + url + ", md5=" + md5 + "}";
    }
}
