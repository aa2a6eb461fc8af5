/*
 * Stores five-minute step records from a watch in steper_record_table through the content
 * resolver, and reads them back as day, half-hour, daily, weekly and monthly summaries. saveRecord
 * inserts a row unless one already exists for the same type, device and minute; in that case it
 * only raises the int1 server flag. insertRecord also precomputes the yyyymm, yyyymmdd and yyyyww
 * text keys that the grouped queries sort and group on. The summary readers total steps and
 * cost_time, turn steps into distance and energy with UnitConverter, and return LinkedHashMaps
 * keyed by localized labels in ascending key order. trimRecords keeps the table from growing
 * without bound.
 */
package com.meizu.watch.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meizu.watch.R;
import com.meizu.watch.health.DaySteperModel;
import com.meizu.watch.health.HourStepData;
import com.meizu.watch.health.StepRecord;
import com.meizu.watch.health.StepsSummary;
import com.meizu.watch.health.SteperModel;
import com.meizu.watch.health.WeekStepRecord;
import com.meizu.watch.lib.provider.Table;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DateUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every public operation is static and reaches the table through getContentUri on the context's
 * content resolver, so callers need only a Context, never an instance.
 */
public class SportDataStore extends Table {
    private static final String TAG = SportDataStore.class.getSimpleName();

    /**
     * String resources for the twelve months, indexed by the zero-based month stored in the month
     * column (0 is January), as Calendar.MONTH numbers them; getMonthlyData uses it for months
     * other than this one and the last.
     */
    private static final int[] MONTH_NAMES = {
            R.string.clock_month_jan,
            R.string.clock_month_feb,
            R.string.clock_month_mar,
            R.string.clock_month_apr,
            R.string.clock_month_may,
            R.string.clock_month_jun,
            R.string.clock_month_jul,
            R.string.clock_month_aug,
            R.string.clock_month_sep,
            R.string.clock_month_oct,
            R.string.clock_month_nov,
            R.string.clock_month_dec
    };

    /**
     * Binds the Table base to steper_record_table, the same name every static query here passes to
     * getContentUri.
     */
    SportDataStore(Context context) {
        super(context, "steper_record_table");
    }

    @Override
    public void onCreateTable(SQLiteDatabase database) {
        if(Logger.debugEnabled) {
            Logger.defaultLogger.debug(TAG, "Creating Database");
        }

        // int1 holds the server flag (1 when the record came from the server, 0 otherwise),
        // cost_time holds minutes per row, and yyyymm, yyyymmdd and yyyyww are the text keys used
        // by the grouped queries; IF NOT EXISTS makes a repeated call leave an existing table and
        // its rows untouched.
        String createSql = "CREATE TABLE IF NOT EXISTS steper_record_table (_id INTEGER PRIMARY KEY,device_id TEXT,mac TEXT,type TEXT,time LONG NOT NULL,year INTEGER,month INTEGER,day INTEGER,week_of_year INTEGER,week_of_day INTEGER,time_serial_number INTEGER,hour INTEGER,minute INTEGER,cost_time INTEGER,yyyymm TEXT,yyyymmdd TEXT,yyyyww TEXT,steper_count INTEGER,steper_type INTEGER,int1 INTEGER,int2 INTEGER,int3 INTEGER,int4 INTEGER,str2 TEXT,str1 TEXT);";
        database.execSQL(createSql);
    }

    @Override
    protected String getDefaultSortOrder() {
        return "time_serial_number ASC";
    }

    /**
     * A new minute is inserted; for a minute that already exists, the stored step count is never
     * changed, and only a server record can flip the existing row's int1 flag to 1.
     */
    public static void saveRecord(Context context, StepRecord record) {
        if (!recordExists(context, record)) {
            insertRecord(context, record);
        } else if (record.getServerData()) {
            updateServerFlag(context, record);
        }
    }

    public static boolean recordExists(Context context, StepRecord record) {
        // A record is identified by device type, device id and its year, month, day, hour and
        // minute; two records that differ only in seconds or step count count as the same.
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=? AND hour=? AND minute=?";
        String[] whereArgs = selectionArgs(record.deviceType, record.deviceId, record.year, record.month,
                record.day, record.hour, record.minute);

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                where, whereArgs, "time_serial_number ASC");
        boolean ret = false;
        if (cursor.moveToFirst()) {
            ret = true;
        }
        cursor.close();

        return ret;
    }

    /**
     * Copies the record's fields into one new row and derives the grouping keys, so every later
     * grouped query depends on the keys written here.
     */
    private static void insertRecord(Context context, StepRecord record) {
        ContentValues v = new ContentValues();

        v.put("device_id", record.deviceId);
        v.put("mac", record.mac);
        v.put("year", record.year);
        v.put("month", record.month);
        v.put("day", record.day);
        v.put("hour", record.hour);
        v.put("minute", record.minute);
        v.put("time", record.time);
        v.put("type", record.deviceType);
        v.put("week_of_day", record.dayOfWeek);
        v.put("week_of_year", record.weekOfYear);
        v.put("time_serial_number", record.timeSerialNumber);

        v.put("steper_type", record.stepType);
        v.put("steper_count", record.stepCount);
        // Each row counts as five minutes of activity; getDaySummary and the grouped readers sum
        // this column to get active minutes.
        v.put("cost_time", 5);

        // The month is the zero-based value from the record, so the key for January carries month
        // 0 after the year.
        String yyyyMm = String.valueOf(record.year) + CommonUtils.formatCount(record.month);
        if (!TextUtils.isEmpty(yyyyMm)) {
            v.put("yyyymm", yyyyMm);
        }
        String yyyyMmDd = String.valueOf(record.year) + CommonUtils.formatCount(record.month)
                + CommonUtils.formatCount(record.day);
        if (!TextUtils.isEmpty(yyyyMmDd)) {
            v.put("yyyymmdd", yyyyMmDd);
        }
        // A week that spans New Year takes its own year (week 1 in December is next year's), so
        // the key still sorts after the weeks before it.
        int weekYear = record.weekOfYear == 1 && record.month == 11 ? record.year + 1
                : record.weekOfYear >= 52 && record.month == 0 ? record.year - 1 : record.year;
        // For example, a January record (month 0) in week 52 or 53 is keyed under the previous
        // year, followed by the formatted week number.
        String yyyyWw = String.valueOf(weekYear) + CommonUtils.formatCount(record.weekOfYear);
        if (!TextUtils.isEmpty(yyyyWw)) {
            v.put("yyyyww", yyyyWw);
        }

        // The int1 flag separates server rows (1) from other rows (0); getWeekNumbers and
        // getWeekRecords read only rows with 0.
        if (record.getServerData()) {
            v.put("int1", 1);
        } else {
            v.put("int1", 0);
        }

        context.getContentResolver().insert(getContentUri("steper_record_table"), v);
    }

    /**
     * Sets int1 to 1 on the row matching the record's type, device and minute; nothing happens
     * when the record is not server data.
     */
    private static void updateServerFlag(Context context, StepRecord record) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=? AND hour=? AND minute=?";
        String[] whereArgs = selectionArgs(record.deviceType, record.deviceId, record.year, record.month,
                record.day, record.hour, record.minute);
        if (record.getServerData()) {
            ContentValues v = new ContentValues();
            v.put("int1", 1);
            context.getContentResolver().update(getContentUri("steper_record_table"), v, where, whereArgs);
        }
    }

    /**
     * Turns each value into its String.valueOf text for a selection argument, so numbers become
     * decimal strings and a null value becomes the text "null", which then matches only a stored
     * "null".
     */
    private static String[] selectionArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Adds steper_count over every row of the given day for one device type and id; a day with no
     * rows gives 0.
     */
    public static int sumSteps(Context context, int year, int month, int day, String type, String deviceId) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=?";
        String[] whereArgs = selectionArgs(type, deviceId, year, month, day);

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                where, whereArgs, "time_serial_number ASC");

        int steps = 0;
        while (cursor.moveToNext()) {
            int step = cursor.getInt(cursor.getColumnIndex("steper_count"));
            steps += step;
        }
        cursor.close();

        return steps;
    }

    /**
     * Builds activity segments for one day by joining records with consecutive serial numbers,
     * each segment running from its earliest record to five minutes after its latest, plus a day
     * total of steps, minutes, distance and energy.
     */
    public static StepsSummary getDaySummary(Context context, int year, int month, int day, float stepDistance,
                                             float energyParam, String type, String deviceId) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=?";
        String[] whereArgs = selectionArgs(type, deviceId, year, month, day);

        // Rows come newest first, so each new segment starts at its latest record and grows
        // backwards while the serial numbers keep falling by one.
        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                where, whereArgs, "time_serial_number DESC");

        List<HourStepData> hourStepDataList = new ArrayList<HourStepData>();
        HourStepData hourStepData = null;

        Calendar calendar = new GregorianCalendar();
        int summaryMinute = 0;
        int summarySteps = 0;
        // -1 marks that no segment has been opened yet, so the first row always opens one.
        int prevSerNumber = -1;

        int hour = 0;
        int minute = 0;
        while (cursor.moveToNext()) {
            int serNumber = cursor.getInt(cursor.getColumnIndex("time_serial_number"));
            hour = cursor.getInt(cursor.getColumnIndex("hour"));
            minute = cursor.getInt(cursor.getColumnIndex("minute"));
            int step = cursor.getInt(cursor.getColumnIndex("steper_count"));

            // Active minutes are the sum of cost_time over all rows, not the span covered by the
            // segments.
            int min = cursor.getInt(cursor.getColumnIndex("cost_time"));
            summaryMinute += min;
            summarySteps += step;

            //timeSerialNumber是倒序
            calendar.set(year, month, day, hour, minute);
            // The first (latest) row opens a segment ending five minutes after its own time.
            if (prevSerNumber == -1) {
                calendar.add(Calendar.MINUTE, 5);
                hourStepData = new HourStepData(hour, minute, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        step, "walk");
                hourStepDataList.add(hourStepData);
                prevSerNumber = serNumber;
                continue;
            }
            // After the decrement, prevSerNumber is the serial number the next row must have to
            // continue the current segment.
            prevSerNumber -= 1;
            // Contiguous record: the segment's start moves back to this record's time and its
            // steps grow; prevSerNumber already equals serNumber for the next comparison. For
            // example, serials 10, 9, 8, 5 give one segment for 10 to 8 and a new one at 5,
            // because 8 minus 1 is 7, not 5.
            if (prevSerNumber == serNumber) {
                hourStepData.setStartHour(calendar.get(Calendar.HOUR_OF_DAY));
                hourStepData.setStartMinute(calendar.get(Calendar.MINUTE));
                hourStepData.addStepCount(step);
            } else if (prevSerNumber == serNumber) {
                hourStepData.addStepCount(step);
            } else {
                // A gap in the serial numbers opens a new segment ending five minutes after this
                // record, and tracking restarts from its serial number.
                calendar.add(Calendar.MINUTE, 5);
                hourStepData = new HourStepData(hour, minute, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        step, "walk");
                hourStepDataList.add(hourStepData);
                prevSerNumber = serNumber;
            }
        }

        cursor.close();

        // Only year, month and day are reset, so the calendar keeps the hour and minute of the
        // last row read, which is the day's earliest record.
        calendar.set(year, month, day);
        int summaryKilometre = UnitConverter.calcDistance(summarySteps, stepDistance);
        float summaryEnergy = UnitConverter.calcEnergy(summarySteps, energyParam);

        DaySteperModel daySteperModel = new DaySteperModel(deviceId, null, calendar, summarySteps, summaryKilometre,
                summaryEnergy, summaryMinute, summarySteps);

        StepsSummary stepsSummary = new StepsSummary(hourStepDataList, daySteperModel);
        return stepsSummary;
    }

    /**
     * Treats every row of the day as five minutes, so three rows give 15; unlike getDaySummary it
     * ignores the stored cost_time values.
     */
    public static int getDayCostTime(Context context, int year, int month, int day, String type, String deviceId) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=?";
        String[] whereArgs = selectionArgs(type, deviceId, year, month, day);

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                where, whereArgs, "time_serial_number ASC");

        // each record covers five minutes
        int ret = cursor.getCount() * 5;
        cursor.close();
        return ret;
    }

    /**
     * Groups the day's records, oldest first, into half-hour segments by serial number, with six
     * serial numbers counted as half an hour and twelve as an hour, and gives the same day totals
     * as getDaySummary.
     */
    public static StepsSummary getDayHalfHourSummary(Context context, int year, int month, int day, float stepDistance,
                                             float energyParam, String type, String deviceId) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=?";
        String[] whereArgs = selectionArgs(type, deviceId, year, month, day);

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                where, whereArgs, "time_serial_number ASC");

        List<HourStepData> hourStepDataList = new ArrayList<HourStepData>();
        HourStepData hourStepData = null;

        Calendar calendar = new GregorianCalendar();
        int summaryMinute = 0;
        int summarySteps = 0;
        // Holds the serial number of the half-hour boundary where the current segment began.
        int prevSerNumber = 0;

        int hour = 0;
        int minute = 0;
        while (cursor.moveToNext()) {
            int serNumber = cursor.getInt(cursor.getColumnIndex("time_serial_number"));
            hour = cursor.getInt(cursor.getColumnIndex("hour"));
            minute = cursor.getInt(cursor.getColumnIndex("minute"));
            int step = cursor.getInt(cursor.getColumnIndex("steper_count"));

            int min = cursor.getInt(cursor.getColumnIndex("cost_time"));
            summaryMinute += min;
            summarySteps += step;

            calendar.set(year, month, day, hour, minute);
            // Serial number 1 or any multiple of 6 opens a new segment at a half-hour boundary,
            // even when the previous segment started less than six numbers earlier.
            if (serNumber == 1 || serNumber % 6 == 0) {
                // Multiples of 12 and serial number 1 start on the hour (minute 0); the other
                // multiples of 6 start at minute 30, so 12 gives minute 0 and 18 gives minute 30.
                if (serNumber % 12 == 0 || serNumber == 1) {
                    minute = 0;
                } else {
                    minute = 30;
                }
                // The segment's end is this record's own time, and later merged records push it
                // forward through setEndHour and setEndMinute.
                hourStepData = new HourStepData(hour, minute, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        step, "walk");
                hourStepDataList.add(hourStepData);
                prevSerNumber = serNumber;
                continue;
            } else if (hourStepData == null) {
                // Integer division rounds down to the boundary, so serial 15 becomes 12 (minute 0)
                // and serial 20 becomes 18 (minute 30).
                serNumber = serNumber / 6 * 6;
                if (serNumber % 12 == 0) {
                    minute = 0;
                } else {
                    minute = 30;
                }
                hourStepData = new HourStepData(hour, minute, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        step, "walk");
                hourStepDataList.add(hourStepData);
                prevSerNumber = serNumber;
                continue;
            }

            // records within the same half hour are merged into the current segment
            if (prevSerNumber + 6 > serNumber) {
                hourStepData.setEndHour(calendar.get(Calendar.HOUR_OF_DAY));
                hourStepData.setEndMinute(calendar.get(Calendar.MINUTE));
                hourStepData.addStepCount(step);
                serNumber = prevSerNumber;
            } else {
                // A later record past the current half hour opens a segment at its own rounded
                // boundary, so half hours with no records get no segment.
                serNumber = serNumber / 6 * 6;
                if (serNumber % 12 == 0) {
                    minute = 0;
                } else {
                    minute = 30;
                }
                hourStepData = new HourStepData(hour, minute, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        step, "walk");
                hourStepDataList.add(hourStepData);
                prevSerNumber = serNumber;
            }
        }

        cursor.close();

        // Only the date fields are reset, so the calendar keeps the hour and minute of the last
        // (latest) row read.
        calendar.set(year, month, day);
        int summaryKilometre = UnitConverter.calcDistance(summarySteps, stepDistance);
        float summaryEnergy = UnitConverter.calcEnergy(summarySteps, energyParam);

        DaySteperModel daySteperModel = new DaySteperModel(deviceId, null, calendar, summarySteps, summaryKilometre,
                summaryEnergy, summaryMinute, summarySteps);

        StepsSummary stepsSummary = new StepsSummary(hourStepDataList, daySteperModel);
        return stepsSummary;
    }

    /**
     * Returns one SteperModel per yyyymm key in ascending order, with monthly totals, distance,
     * energy and a daily average rounded up.
     */
    public static LinkedHashMap<String, SteperModel> getMonthlyData(Context context,
                                                                    float stepDistance, float energyParam, String type,
                                                                    String deviceId) {
        // The selection ends with a closing parenthesis and a group by clause, so the query
        // returns one row per yyyymm key; this forms valid SQL only when the selection is placed
        // inside parentheses in the final statement.
        String where = "type=? AND device_id=?) group by (\"yyyymm\"";
        String[] whereArgs = selectionArgs(type, deviceId);

        // The sums are totalled per month, while day, device_id, mac, year and month are bare
        // columns, so SQLite takes their values from one row of the group.
        String[] columns = new String[]{
                "day",
                "sum(steper_count) ",
                "sum(cost_time) ",
                "device_id",
                "mac",
                "year",
                "month",
        };

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), columns,
                where, whereArgs, "yyyymm ASC ");

        LinkedHashMap<String, SteperModel> steperModelList = new LinkedHashMap<String, SteperModel>();

        Calendar calendarOri = Calendar.getInstance();
        int currentMonth = calendarOri.get(Calendar.MONTH);
        Calendar calendar = Calendar.getInstance();
        while (cursor.moveToNext()) {
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            int month = cursor.getInt(cursor.getColumnIndex("month"));
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            int day = cursor.getInt(cursor.getColumnIndex("day"));

            calendar.set(year, month, day);
            // Columns 1 and 2 are the step and cost_time sums, read by position because their
            // names are the expression texts.
            int step = cursor.getInt(1);
            int summaryMinute = cursor.getInt(2);
            int summarySteps = step;

            int kilometre = UnitConverter.calcDistance(summarySteps, stepDistance);
            float energy = UnitConverter.calcEnergy(summarySteps, energyParam);
            // The stored month is zero-based, while daysInMonth is given a one-based month here.
            int daysInMonth = DateUtils.daysInMonth(year, month + 1);
            // Rounds up, so 31000 steps in a 31-day month give 1000 a day and 31001 give 1001.
            int dailyStep = (int) Math.ceil(summarySteps * 1.0f / daysInMonth);
            SteperModel steperModel = new SteperModel(deviceId, mac, calendar, step, kilometre, energy,
                    summaryMinute, dailyStep);

            int indexMonth = month;
            String monthStr = null;
            // Compares the month number only, with (currentMonth + 11) % 12 as last month; in
            // January (0) that is 11, December.
            if (currentMonth == indexMonth) {
                monthStr = context.getString(R.string.steper_detail_this_month);
            } else if ((currentMonth + 11) % 12 == indexMonth) {
                monthStr = context.getString(R.string.steper_detail_last_month);
            } else {
                monthStr = context.getString(MONTH_NAMES[indexMonth]);
            }
            // A later row with the same label replaces the stored model, but LinkedHashMap keeps
            // the label at its first position.
            steperModelList.put(monthStr, steperModel);
        }

        cursor.close();

        return steperModelList;
    }

    /**
     * Tells the observers of the step table that its rows changed.
     */
    public static void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(getContentUri("steper_record_table"), null);
    }

    /**
     * Once the table holds more than 20000 rows, it is cut back to about the newest 12000 by day.
     */
    public static void trimRecords(Context context) {
        int maxSum = 20000;
        int leaveSum = 12000;
        int count = getRecordCount(context);
        if (count > maxSum) {
            trimToCount(context, leaveSum);
        }
    }

    /**
     * Counts every row of every device and type by loading a full cursor.
     */
    public static int getRecordCount(Context context) {
        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                null, null, null);

        int ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    /**
     * Finds the row at position leaveSum in newest-first day order and deletes all rows whose day
     * key sorts before that row's key; rows sharing that day survive, so more than leaveSum rows
     * can remain.
     */
    public static void trimToCount(Context context, int leaveSum) {
        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                null, null, "yyyymmdd DESC");

        // Positions are zero-based, so with leaveSum 12000 this is the 12001st row; when the table
        // has no more than leaveSum rows, the move fails and nothing is deleted.
        if (cursor.moveToPosition(leaveSum)) {
            // The key is read as an int and compared as a quoted value, so the delete compares it
            // with the stored yyyymmdd text.
            String where = String.format("%s<\"%s\"",
                    "yyyymmdd",
                    cursor.getInt(cursor.getColumnIndex("yyyymmdd")));

            context.getContentResolver().delete(getContentUri("steper_record_table"),
                    where, null);
        }
        cursor.close();
    }

    /**
     * Returns each distinct week key that has rows with int1 equal to 0 for the given type and
     * device, as integers, in whatever order the grouped query yields.
     */
    public static List<Integer> getWeekNumbers(Context context, String type, String deviceId) {
        String where = "type=? AND device_id=? AND int1=?) group by (\"yyyyww\"";
        String[] whereArgs = selectionArgs(type, deviceId, 0);

        String[] columns = new String[]{
                "yyyyww",
        };

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), columns,
                where, whereArgs, null);
        List<Integer> weeks = new ArrayList<Integer>();

        while (cursor.moveToNext()) {
            // The yyyyww text is read as an int, so the week key comes back as a single number
            // with the week year before the two week digits.
            int week = cursor.getInt(cursor.getColumnIndex("yyyyww"));
            weeks.add(week);
        }

        cursor.close();
        return weeks;
    }

    /**
     * Returns one WeekStepRecord per yyyyww key in ascending order, with weekly totals, distance,
     * energy and a daily average over seven days.
     */
    public static LinkedHashMap<String, WeekStepRecord> getWeekData(Context context,
                                                  float stepDistance, float energyParam, String type,
                                                  String deviceId) {
        String where = "type=? AND device_id=?) group by (\"yyyyww\"";
        String[] whereArgs = selectionArgs(type, deviceId);

        String[] columns = new String[]{
                "day",
                "sum(steper_count) ",
                "sum(cost_time) ",
                "device_id",
                "mac",
                "year",
                "month",
                "week_of_year",
                "yyyyww",
        };

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), columns,
                where, whereArgs, "yyyyww ASC ");

        LinkedHashMap<String, WeekStepRecord> weekStepRecords = new LinkedHashMap<String, WeekStepRecord>();

        // Weeks are counted from Monday, as StepRecord keys them.
        Calendar calendarOri = Calendar.getInstance();
        calendarOri.setFirstDayOfWeek(Calendar.MONDAY);
        // Both the current week and last week are numbered with Monday as the first day, to match
        // how the grouped rows are labelled.
        int weekOfDay = calendarOri.get(Calendar.WEEK_OF_YEAR);
        // Going back one week through Calendar wraps across the year, so in week 1 last week
        // becomes the previous year's final week.
        calendarOri.add(Calendar.WEEK_OF_YEAR, -1);
        int lastWeek = calendarOri.get(Calendar.WEEK_OF_YEAR);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        while (cursor.moveToNext()) {
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            int month = cursor.getInt(cursor.getColumnIndex("month"));
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            int day = cursor.getInt(cursor.getColumnIndex("day"));
            int week = cursor.getInt(cursor.getColumnIndex("week_of_year"));
            // Dividing the key by 100 drops the two week digits and leaves the year the week was
            // keyed under.
            int weekYear = cursor.getInt(cursor.getColumnIndex("yyyyww")) / 100;

            calendar.set(year, month, day);
            // A week that spans New Year is dated by its day in the week's own year, as its yyyyww
            // key counts it, so the record and its label name that year's week.
            if (weekYear != year) {
                // A week keyed to the next year is dated 1 January of that year; one keyed to the
                // previous year is dated 31 December of it.
                calendar.set(weekYear, weekYear > year ? Calendar.JANUARY : Calendar.DECEMBER, weekYear > year ? 1 : 31);
            }
            int step = cursor.getInt(1);
            int summaryMinute = cursor.getInt(2);
            int summarySteps = step;

            int kilometre = UnitConverter.calcDistance(summarySteps, stepDistance);
            float energy = UnitConverter.calcEnergy(summarySteps, energyParam);
            // Always divides by seven and rounds up, so 7000 steps give 1000 a day and 7001 give
            // 1001.
            int dailyStep = (int) Math.ceil(summarySteps / 7.0f);
            WeekStepRecord weeklySteperModel = new WeekStepRecord(deviceId, mac, calendar, step, kilometre, energy,
                    summaryMinute, dailyStep);

            String weekStr;
            // Labels match on week number alone; other weeks get a start to end range formatted by
            // DateUtils from the week year and week number.
            if (weekOfDay == week) {
                weekStr = context.getString(R.string.steper_detail_this_week);
            } else if (lastWeek == week) {
                weekStr = context.getString(R.string.steper_detail_last_week);
            } else {
                weekStr = context.getString(R.string.steper_detail_week_date, DateUtils.formatWeekStart(weekYear, week),
                        DateUtils.formatWeekEnd(weekYear, week));
            }

            weekStepRecords.put(weekStr, weeklySteperModel);
        }

        cursor.close();

        return weekStepRecords;
    }

    /**
     * Returns one StepRecord per row of the given week key with int1 equal to 0, dated from the
     * row's stored time in milliseconds.
     */
    public static List<StepRecord> getWeekRecords(Context context, String type, String deviceId, int week) {
        String where = "type=? AND device_id=? AND int1=? AND yyyyww=?";
        String[] whereArgs = selectionArgs(type, deviceId, 0, week);

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), null,
                where, whereArgs, null);

        List<StepRecord> records = new ArrayList<StepRecord>();

        Calendar calendar = Calendar.getInstance();
        while (cursor.moveToNext()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            // Rows whose time is zero or negative are skipped.
            if (time < 1) {
                continue;
            }
            calendar.setTimeInMillis(time);
            int stepCount = cursor.getInt(cursor.getColumnIndex("steper_count"));

            StepRecord record = new StepRecord(deviceId, deviceId, calendar, stepCount);
            records.add(record);
        }
        cursor.close();

        return records;
    }

    /**
     * Returns the average daily steps at index 0 and the number of days reaching targetStep at index 1.
     */
    public static Integer[] getStepStatistics(Context context, String type, String deviceId, int targetStep) {
        // Groups by yyyymmdd so each row is one day's step total; with totals of 3000, 5000 and
        // 8001 and target 5000, the result is average 5333 (integer division) and two goal days.
        String where = "type=? AND device_id=?) group by (\"yyyymmdd\"";
        String[] whereArgs = selectionArgs(type, deviceId);

        String[] columns = new String[]{
                "sum(steper_count) ",
        };

        Integer[] ret = new Integer[2];
        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), columns,
                where, whereArgs, "yyyymmdd ASC ");

        int dayCount = 0;
        int summary = 0;
        int goalDays = 0;
        while (cursor.moveToNext()) {
            int step = cursor.getInt(0);
            if(step >= targetStep) {
                goalDays++;
            }
            dayCount++;
            summary += step;
        }
        cursor.close();

        // With no days, the average is set to 0, which avoids dividing by zero.
        if (dayCount != 0) {
            ret[0] = summary / dayCount;
        } else {
            ret[0] = 0;
        }
        ret[1] = goalDays;

        return ret;
    }

    /**
     * Returns one DaySteperModel per yyyymmdd key in ascending order, labelled today, yesterday or
     * month.day.
     */
    public static LinkedHashMap<String, DaySteperModel> getDailyData(Context context,
                                                               float stepDistance, float energyParam, String type,
                                                               String deviceId) {
        String where = "type=? AND device_id=?) group by (\"yyyymmdd\"";
        String[] whereArgs = selectionArgs(type, deviceId);

        String[] columns = new String[]{
                "day",
                "sum(steper_count) ",
                "sum(cost_time) ",
                "device_id",
                "mac",
                "year",
                "month",
                "hour",
                "minute",
        };

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), columns,
                where, whereArgs, "yyyymmdd ASC ");

        LinkedHashMap<String, DaySteperModel> daySteperModels = new LinkedHashMap<String, DaySteperModel>();

        Calendar calendar = Calendar.getInstance();
        // The day boundaries are taken from the current time before the loop reuses the same
        // calendar for each row.
        Calendar yesterday = DateUtils.previousDayStart(calendar);
        Calendar today = DateUtils.startOfDay(calendar);
        while (cursor.moveToNext()) {
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            int month = cursor.getInt(cursor.getColumnIndex("month"));
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            int day = cursor.getInt(cursor.getColumnIndex("day"));
            int hour = cursor.getInt(cursor.getColumnIndex("hour"));
            int min = cursor.getInt(cursor.getColumnIndex("minute"));

            // The hour and minute are bare columns, so they come from one row of the day's group,
            // and the comparisons below use that time.
            calendar.set(year, month, day, hour, min);
            int step = cursor.getInt(1);
            int summaryMinute = cursor.getInt(2);
            int summarySteps = step;

            int kilometre = UnitConverter.calcDistance(summarySteps, stepDistance);
            float energy = UnitConverter.calcEnergy(summarySteps, energyParam);
            DaySteperModel model = new DaySteperModel(deviceId, mac, calendar, step, kilometre, energy,
                    summaryMinute, summarySteps);

            String strDay = null;
            // Anything after the start of today is today; anything between the start of yesterday
            // and the start of today is yesterday.
            if(calendar.after(today)) {
                strDay = context.getString(R.string.steper_detail_today);
            } else if(calendar.before(today) && calendar.after(yesterday)) {
                strDay = context.getString(R.string.steper_detail_yesterday);
            } else {
                // The month is stored zero-based, so month 0, day 5 is labelled "1.5".
                strDay = (month + 1) + "." + day;
            }

            daySteperModels.put(strDay, model);
        }

        cursor.close();

        return daySteperModels;
    }

    /**
     * Lists every day with rows for the device in ascending yyyymmdd order and builds each day's
     * half-hour summary, so it runs one extra query per day.
     */
    public static List<StepsSummary> getAllDaySummaries(Context context,
                                                               float stepDistance, float energyParam, String type,
                                                               String deviceId) {
        String where = "type=? AND device_id=?) group by (\"yyyymmdd\"";
        String[] whereArgs = selectionArgs(type, deviceId);

        String[] columns = new String[]{
                "year",
                "month",
                "day",
                "yyyymmdd",
        };

        Cursor cursor = context.getContentResolver().query(getContentUri("steper_record_table"), columns,
                where, whereArgs, "yyyymmdd ASC");

        List<StepsSummary> stepsSummaries = new ArrayList<StepsSummary>();
        while (cursor.moveToNext()) {
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            int month = cursor.getInt(cursor.getColumnIndex("month"));
            int day = cursor.getInt(cursor.getColumnIndex("day"));

            // Each day is read again with its own query through getDayHalfHourSummary, which
            // supplies both the segments and the day totals.
            StepsSummary summary = getDayHalfHourSummary(context, year, month, day, stepDistance,
                    energyParam, type, deviceId);

            stepsSummaries.add(summary);
        }

        cursor.close();

        return stepsSummaries;
    }
}
