/*
 * Lists release levels, each with a string value and an index. fromValue matches values
 * case-insensitively and returns ALPHA for null or unknown input.
 */
package com.meizu.watch.lib.type;

public enum ReleaseLevel {

    ALPHA("alpha", 0),
    BETA("beta", 1),
    RELEASE("release", 2);

    public final String value;
    public final int index;

    ReleaseLevel(String value, int index) {
        this.value = value;
        this.index = index;
    }

    public static ReleaseLevel fromValue(String value) {
        for(ReleaseLevel releaseLevel : ReleaseLevel.values()) {
            if(releaseLevel.value.equalsIgnoreCase(value)) {
                return releaseLevel;
            }
        }

        return ALPHA;
    }

}
