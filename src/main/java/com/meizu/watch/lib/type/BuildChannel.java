/*
 * Lists the build channels, each with a display name, a lowercase value and an ordinal index.
 * fromDisplayName matches display names case-insensitively and returns ALPHA for null or unknown
 * input.
 */
package com.meizu.watch.lib.type;

public enum BuildChannel {

    ALPHA("Alpha","alpha",0),
    BETA("Beta","beta",1),
    REL("Rel","release",2);

    public final String displayName;
    public final String value;
    public final int index;

    BuildChannel(String displayName, String value, int index) {
        this.displayName = displayName;
        this.value = value;
        this.index = index;
    }

    public static BuildChannel fromDisplayName(String displayName) {
        for(BuildChannel buildChannel : BuildChannel.values()) {
            if(buildChannel.displayName.equalsIgnoreCase(displayName)) {
                return buildChannel;
            }
        }

        return ALPHA;
    }

}
