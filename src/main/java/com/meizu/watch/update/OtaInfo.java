package com.meizu.watch.update;

/**
 * The watch firmware the server offers, parsed from the OTA check's "info" object. hasUpdate is
 * false when there is no newer firmware, and then the other fields are empty.
 */
public class OtaInfo {
    public final boolean hasUpdate;
    public final long createTime;
    public final String version;
    public final long size;
    public final String description;
    public final String url;
    public final String md5;
    /**
     * Extra details; the check does not send any, so it is null.
     */
    public final String detail;

    public OtaInfo(boolean hasUpdate, long createTime, String version, long size,
                   String description, String url, String md5, String detail) {
        this.hasUpdate = hasUpdate;
        this.createTime = createTime;
        this.version = version;
        this.size = size;
        this.description = description;
        this.url = url;
        this.md5 = md5;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "OtaInfo{hasUpdate=" + hasUpdate + ", createTime=" + createTime
                + ", version=" + version + ", size=" + size + ", url=" + url + ", md5=" + md5 + "}";
    }
}
