/*
 * Extends the date-level step model with a calendar week number, taken from the Calendar passed in
 * and appended to the parcel after everything the superclass writes.
 */
package com.meizu.watch.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.watch.lib.util.Logger;

import java.util.Calendar;

public class WeekStepRecord extends DateSteperModel {
    private static final String TAG = WeekStepRecord.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    public final int weekOfYear;

    public WeekStepRecord(String deviceId, String mac, Calendar weekOfYear, int level, int year, float steperCount, int steperType, int walkTime) {
        super(deviceId, mac, weekOfYear, level, year, steperCount, steperType, walkTime);
        // Only WEEK_OF_YEAR is read from the Calendar, after the superclass constructor has run,
        // so the week follows whatever first-day-of-week setting that Calendar carries at that
        // point.
        this.weekOfYear = weekOfYear.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * super(in) has to consume exactly what super.writeToParcel wrote, because weekOfYear comes
     * last in both directions.
     */
    protected WeekStepRecord(Parcel in) {
        super(in);
        weekOfYear = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SteperModel{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mMac='" + mac + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mYear=" + year +
                ", mWeekOfYear=" + weekOfYear +
                ", mSteperCount=" + steperCount +
                ", mSteperType='" + steperType + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(weekOfYear);
    }

    public static final Parcelable.Creator<WeekStepRecord> CREATOR = new Parcelable.Creator<WeekStepRecord>() {

        @Override
        public WeekStepRecord createFromParcel(Parcel in) {
            return new WeekStepRecord(in);
        }

        @Override
        public WeekStepRecord[] newArray(int size) {
            return new WeekStepRecord[size];
        }
    };
}
