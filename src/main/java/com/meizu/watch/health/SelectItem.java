package com.meizu.watch.health;

/**
 * One row of a single-choice popup: an icon and a text, both resource ids.
 */
public class SelectItem {
    private final int iconRes;
    private final int textRes;

    public SelectItem(int iconRes, int textRes) {
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
