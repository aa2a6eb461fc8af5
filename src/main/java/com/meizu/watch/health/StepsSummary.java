/*
 * Pairs a list of hourly step records with today's day record. The list field holds the caller's
 * reference, so later changes to that list show here.
 */
package com.meizu.watch.health;

import com.meizu.watch.lib.base.BaseFlagHolder;

import java.util.List;

public class StepsSummary extends BaseFlagHolder {
    public final List<HourStepData> records;
    public final DaySteperModel today;

    public StepsSummary(List<HourStepData> records, DaySteperModel today) {
        this.records = records;
        this.today = today;
    }
}
