/*
 * Records how many steps a watch counted at one moment, deriving calendar fields, a five-minute
 * slot index and the Monday-based week number from a Calendar at construction. Records also cross
 * process boundaries as Parcelables: writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and only the final fields travel. The mutable serverData flag is set
 * separately, and toString shows it but the parcel does not carry it.
 */
package com.meizu.watch.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.watch.lib.base.BaseFlagHolder;
import com.meizu.watch.lib.util.Logger;

import java.util.Calendar;

public class StepRecord extends BaseFlagHolder implements Parcelable {
    private static final String TAG = StepRecord.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    public final String deviceId;
    public final String mac;
    public final String deviceType;
    public final long time;
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final int stepCount;
    public final String stepType;
    public final int timeSerialNumber;
    public final int dayOfWeek;
    public final int weekOfYear;

    /**
     * Not written to the parcel, so a record rebuilt from a Parcel starts with false.
     */
    private boolean serverData;
    public void setServerData(boolean serverData){
        this.serverData = serverData;
    }
    public boolean getServerData(){
        return serverData;
    }

    /**
     * Reads every time field from the caller's Calendar and also changes that Calendar's first day
     * of week, a side effect the caller keeps; the device type is fixed to watch.
     */
    public StepRecord(String deviceId, String mac, Calendar calendar, int steperCount) {
        this.deviceId= deviceId;
        this.mac = mac;
        this.deviceType = "watch";

        this.time = calendar.getTimeInMillis();

        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 0.
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DATE);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        // index of the 5-minute slot within the day
        this.timeSerialNumber = hour * 12 + minute / 5;

        // Set before the week fields are read so WEEK_OF_YEAR counts weeks starting on Monday;
        // DAY_OF_WEEK still uses the Calendar constants, with Sunday as 1.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        this.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        this.weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        this.stepCount = steperCount;
        this.stepType = "walk";    // default is 'walk'
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one line would shift
     * every later value to the wrong field.
     */
    protected StepRecord(Parcel in) {
          deviceId = in.readString();
          mac = in.readString();
          deviceType = in.readString();
          time = in.readLong();
          year = in.readInt();
          month = in.readInt();
          day = in.readInt();
          hour = in.readInt();
          minute = in.readInt();
          stepCount = in.readInt();
          stepType = in.readString();
          timeSerialNumber = in.readInt();
          dayOfWeek = in.readInt();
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
              ", mTime=" + time +
              ", mYear=" + year +
              ", mMonth=" + month +
              ", mDay=" + day +
              ", mHour=" + hour +
              ", mMinute=" + minute +
              ", mSteperCount=" + stepCount +
              ", mSteperType='" + stepType + '\'' +
              ", mTimeSerialNumber=" + timeSerialNumber +
              ", mDayOfWeek=" + dayOfWeek +
              ", mWeekOfYear=" + weekOfYear +
              ", isServerData=" + serverData +
              '}';
    }

    /**
     * Must mirror the Parcel constructor field for field; serverData is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(deviceId);
      dest.writeString(mac);
      dest.writeString(deviceType);
      dest.writeLong(time);
      dest.writeInt(year);
      dest.writeInt(month);
      dest.writeInt(day);
      dest.writeInt(hour);
      dest.writeInt(minute);
      dest.writeInt(stepCount);
      dest.writeString(stepType);
      dest.writeInt(timeSerialNumber);
      dest.writeInt(dayOfWeek);
      dest.writeInt(weekOfYear);
    }

    /**
     * Used by the Parcelable framework to rebuild records and arrays of records from a Parcel.
     */
    public static final Creator<StepRecord> CREATOR = new Creator<StepRecord>() {

        @Override
        public StepRecord createFromParcel(Parcel in) {
          return new StepRecord(in);
        }

        @Override
        public StepRecord[] newArray(int size) {
          return new StepRecord[size];
        }
    };
}
