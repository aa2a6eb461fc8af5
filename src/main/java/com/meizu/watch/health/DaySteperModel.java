/*
 * Day-level step record that adds month and day of month to the year-level fields of its parent.
 * Its parcel layout is the parent's fields, then month, then day. The CREATOR rebuilds instances
 * from that layout.
 */
package com.meizu.watch.health;

import android.os.Parcel;

import com.meizu.watch.lib.util.Logger;

import java.util.Calendar;

public class DaySteperModel extends DateSteperModel {
    private static final String tag = DaySteperModel.class.getSimpleName();
    private static final boolean sDebug = Logger.debugEnabled;

    /**
     * Taken from Calendar.MONTH, which is zero-based: January is 0 and December is 11.
     */
    public final int month;
    public final int dayOfMonth;

    public DaySteperModel(String deviceId, String mac, Calendar time, int steperCount,
                          int walkMeter, float calorie, int walkMinutes, int averageDayWalk) {
        super(deviceId, mac, time, steperCount, walkMeter, calorie, walkMinutes, averageDayWalk);
        this.month = time.get(Calendar.MONTH);
        this.dayOfMonth = time.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The parent reads its fields first, then month and day follow in the order writeToParcel
     * wrote them.
     */
    protected DaySteperModel(Parcel in) {
        super(in);
        month = in.readInt();
        dayOfMonth = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances. newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<DaySteperModel> CREATOR = new Creator<DaySteperModel>() {
        @Override
        public DaySteperModel createFromParcel(Parcel in) {
            return new DaySteperModel(in);
        }

        @Override
        public DaySteperModel[] newArray(int size) {
            return new DaySteperModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DaySteperModel{" +
                "super.toString()=" + super.toString() +
                ",mMonth=" + month +
                ", mDayOfMonth=" + dayOfMonth +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.month);
        dest.writeInt(this.dayOfMonth);
    }
}
