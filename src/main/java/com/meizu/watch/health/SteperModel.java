/*
 * Month-level step record that adds the month to the year-level fields of its parent. Its parcel
 * layout is the parent's fields followed by the month, and the CREATOR rebuilds instances from
 * that layout. toString lists only identity, date and step fields, leaving out distance, calories
 * and minutes.
 */
package com.meizu.watch.health;

import android.os.Parcel;

import com.meizu.watch.lib.util.Logger;

import java.util.Calendar;

public class SteperModel extends DateSteperModel {
    private static final String tag = SteperModel.class.getSimpleName();
    private static final boolean sDebug = Logger.debugEnabled;

    /**
     * Taken from Calendar.MONTH, which is zero-based: January is 0.
     */
    public final int month;

    public SteperModel(String deviceId, String mac, Calendar time, int steperCount,
                       int walkMeter, float calorie, int walkMinutes, int averageDayWalk) {
        super(deviceId, mac, time, steperCount, walkMeter, calorie, walkMinutes, averageDayWalk);
        this.month = time.get(Calendar.MONTH);
    }

    /**
     * The month is read last, matching writeToParcel, which appends it after the parent's fields.
     */
    protected SteperModel(Parcel in) {
        super(in);
        month = in.readInt();
    }

    public static final Creator<SteperModel> CREATOR = new Creator<SteperModel>() {
        @Override
        public SteperModel createFromParcel(Parcel in) {
            return new SteperModel(in);
        }

        @Override
        public SteperModel[] newArray(int size) {
            return new SteperModel[size];
        }
    };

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
                ", mMonth=" + month +
                ", mSteperCount=" + steperCount +
                ", mSteperType='" + steperType + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.month);
    }
}
