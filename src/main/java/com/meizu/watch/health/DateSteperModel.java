/*
 * Holds one device's step totals for a calendar year, with distance, calories, minutes and a daily
 * average. It is Parcelable so instances can be passed between Android components. Subclasses add
 * finer date fields and append them to the parcel after these fields. The Parcel constructor must
 * therefore read fields in exactly the order writeToParcel writes them. deviceType and steperType
 * are always set to "watch" and "walk" by the value constructor.
 */
package com.meizu.watch.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.watch.lib.base.BaseFlagHolder;
import com.meizu.watch.lib.util.Logger;

import java.util.Calendar;

public abstract class DateSteperModel extends BaseFlagHolder implements Parcelable {
    private static final String tag = DateSteperModel.class.getSimpleName();
    private static final boolean sDebug = Logger.debugEnabled;

    public final String deviceId;
    public final String mac;
    public final String deviceType;
    public final int year;
    public final int steperCount;
    public final String steperType;
    public final int walkMeter;
    public final float calorie;
    public final int walkMinutes;
    public final int averageDayWalk;

    /**
     * Only the year is taken from time; subclasses read their finer fields from the same Calendar.
     */
    public DateSteperModel(String deviceId, String mac, Calendar time, int steperCount,
                           int walkMeter, float calorie, int walkMinutes, int averageDayWalk) {
        this.deviceId = deviceId;
        this.mac = mac;
        this.deviceType = "watch";
        this.year = time.get(Calendar.YEAR);
        this.steperCount = steperCount;
        this.steperType = "walk";
        this.walkMeter = walkMeter;
        this.calorie = calorie;
        this.walkMinutes = walkMinutes;
        this.averageDayWalk = averageDayWalk;
    }

    /**
     * Reads fields in the order writeToParcel writes them. A field added in one place but not at
     * the same position in the other shifts every later value, including subclass fields.
     */
    protected DateSteperModel(Parcel in) {
        deviceId = in.readString();
        mac = in.readString();
        deviceType = in.readString();
        year = in.readInt();
        steperCount = in.readInt();
        steperType = in.readString();
        walkMeter = in.readInt();
        calorie = in.readFloat();
        walkMinutes = in.readInt();
        averageDayWalk = in.readInt();
    }

    @Override
    public String toString() {
        return "DateSteperModel{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mMac='" + mac + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                ", mYear=" + year +
                ", mSteperCount=" + steperCount +
                ", mSteperType='" + steperType + '\'' +
                ", mWalkMeter=" + walkMeter +
                ", mCalorie=" + calorie +
                ", mWalkMinutes=" + walkMinutes +
                ", mAverageDayWalk=" + averageDayWalk +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(mac);
        dest.writeString(deviceType);
        dest.writeInt(year);
        dest.writeInt(steperCount);
        dest.writeString(steperType);
        dest.writeInt(walkMeter);
        dest.writeFloat(calorie);
        dest.writeInt(walkMinutes);
        dest.writeInt(averageDayWalk);
    }
}
