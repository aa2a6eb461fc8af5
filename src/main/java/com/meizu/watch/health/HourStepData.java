/*
 * A mutable record of one step interval: the constructor fixes its type, while the setters and
 * addStepCount let a caller move the bounds and grow the total as more records join the same run.
 */
package com.meizu.watch.health;

import com.meizu.watch.lib.base.BaseFlagHolder;

/**
 * Steps of one run of consecutive 5-minute records within a day, from startHour:startMinute to
 * endHour:endMinute.
 */
public class HourStepData extends BaseFlagHolder {

    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int steps;
    public final String type;

    public HourStepData(int startHour, int startMinute, int endHour, int endMinute, int steps, String type) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.steps = steps;
        this.type = type;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * Adds to the running total with no sign or overflow check, so a negative count lowers it.
     */
    public void addStepCount(int count) {
        steps += count;
    }
}
