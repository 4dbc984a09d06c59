/*
 * Holds one alarm: an hour:minute time string, a weekday repeat bitmask, a ring tone, enabled
 * flags, and optional weather conditions. Each condition (weather id list, temperature, wind, wet
 * and air pollution ranges) has its own set flag. The class turns this state into display text,
 * either the next trigger date for a one-shot alarm or a weekday summary for a repeating one.
 * getDataListFromCursor rebuilds alarms from provider rows using the column names in
 * AlarmDataTable. New objects carry ALARM_ID_INVALID until an id is assigned through setId.
 */
package com.jalneria.monier.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.jalneria.monier.R;
import com.jalneria.monier.utils.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmData {

    /**
     * Id held by alarms that have no stored row yet, and returned by AddAlarmAsyncTask when the
     * inserted row cannot be read back.
     */
    public static final int ALARM_ID_INVALID = -1;

    /**
     * Weather ids are consecutive from 0, so the ten known kinds span 0 to 9, matching
     * WEATHER_TOTAL_COUNT, while the unknown value -1 lies outside that range.
     */
    public static final int WEATHER_UNKONWN = -1;
    public static final int WEATHER_SUNNY = 0;
    public static final int WEATHER_RAINY = WEATHER_SUNNY + 1;
    public static final int WEATHER_CLOUDY = WEATHER_RAINY + 1;
    public static final int WEATHER_FOG = WEATHER_CLOUDY + 1;
    public static final int WEATHER_SNOW = WEATHER_FOG + 1;
    public static final int WEATHER_RAINY_HEAVY = WEATHER_SNOW + 1;
    public static final int WEATHER_SNOW_HEAVY = WEATHER_RAINY_HEAVY + 1;
    public static final int WEATHER_THUNDER = WEATHER_SNOW_HEAVY + 1;
    public static final int WEATHER_HAIL = WEATHER_THUNDER + 1;
    public static final int WEATHER_SLEET = WEATHER_HAIL + 1;
    public static final int WEATHER_TOTAL_COUNT = 10;

    /**
     * Each day owns one bit, Monday the lowest, so a set of days is their OR, for example Monday
     * plus Wednesday is 1 | 4 = 5.
     */
    public static final int REPEAT_MONDAY = 1 << 0;
    public static final int REPEAT_TUESDAY = 1 << 1;
    public static final int REPEAT_WEDNESDAY = 1 << 2;
    public static final int REPEAT_THURSDAY = 1 << 3;
    public static final int REPEAT_FRIDAY = 1 << 4;
    /**
     * Bits 0 to 4 together give 31.
     */
    public static final int REPEAT_WEEKDAY = REPEAT_MONDAY | REPEAT_TUESDAY | REPEAT_WEDNESDAY | REPEAT_THURSDAY | REPEAT_FRIDAY;

    public static final int REPEAT_SATURDAY = 1 << 5;
    public static final int REPEAT_SUNDAY = 1 << 6;
    /**
     * Bits 5 and 6 together give 96.
     */
    public static final int REPEAT_WEEKEND = REPEAT_SATURDAY | REPEAT_SUNDAY;

    /**
     * All seven bits give 127.
     */
    public static final int REPEAT_EVERYDAY = REPEAT_WEEKDAY | REPEAT_WEEKEND;

    /**
     * Format tokens passed to getWeekDayString, which checks only whether the format equals
     * FORMATER_WEEKDAY_SHORT.
     */
    public static final String FORMATER_WEEKDAY_LONG = "EEEE";
    public static final String FORMATER_WEEKDAY_MEDIUM = "EE";
    public static final String FORMATER_WEEKDAY_SHORT = "EEEEE";

    public static final String ACTION_ALARM = "com.jalneria.monier.ACTION_ALARM";
    public static final String ACTION_KEEPALIVE = "com.jalneria.monier.ACTION_KEEPALIVE";

    /**
     * Provider address that AddAlarmAsyncTask inserts new alarm rows into.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalneria.monier.provider/alarms");

    private int mAlarmId = ALARM_ID_INVALID;
    private String mAlarmTime;
    private int mAlarmRepeat;
    private boolean mIsRepeatEnabled;
    private Uri mRingTone;
    private boolean mIsEnabled;

    /**
     * Weather ids the alarm is tied to; the list is empty until setAlarmWeather replaces it.
     */
    private ArrayList<Integer> mWeather = new ArrayList<Integer>();
    private boolean mIsWeatherSet = false;

    private float mMaxTemperature;
    private float mMinTemperature;
    private boolean mIsTempratureSet = false;

    private float mMaxWind;
    private float mMinWind;
    private boolean mIsWindSet = false;

    private float mMaxWet;
    private float mMinWet;
    private boolean mIsWetSet = false;

    private int mMaxAirPM;
    /**
     * Starts at 0, and rows read from the provider also set it to 0, because AlarmDataTable keeps
     * only an air pollution maximum.
     */
    private int mMinAirPM = 0;
    private boolean mIsAirPMSet = false;

    /**
     * The time starts empty, so getAlarmClock and getAlarmMinute need setAlarmTime with a
     * colon-separated value before use.
     */
    public AlarmData() {
        mAlarmTime = "";
        mAlarmRepeat = 0;
    }

    public AlarmData(int id, String time, int repeat, boolean isRepeatEnabled, Uri ringTone, boolean isAlarmEnabled) {
        mAlarmId = id;
        mAlarmTime = time;
        mAlarmRepeat = repeat;
        mIsRepeatEnabled = isRepeatEnabled;
        mRingTone = ringTone;
        mIsEnabled = isAlarmEnabled;
    }

    public int getId() {
        return mAlarmId;
    }

    public void setId(int id) {
        mAlarmId = id;
    }

    public void enableAlarm(boolean enable) {
        mIsEnabled = enable;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setAlarmTime(String time) {
        mAlarmTime = time;
    }

    public String getAlarmTime() {
        return mAlarmTime;
    }

    /**
     * Parses the text before the first colon, so "7:30" gives 7; a time without a colon makes
     * indexOf return -1 and substring throw.
     */
    public int getAlarmClock() {
        int end = mAlarmTime.indexOf(":");
        String clock = mAlarmTime.substring(0, end);
        return Integer.valueOf(clock);
    }

    /**
     * Parses everything after the first colon, so "7:30" gives 30.
     */
    public int getAlarmMinute() {
        int start = mAlarmTime.indexOf(":") + 1;
        String minute = mAlarmTime.substring(start, mAlarmTime.length());
        return Integer.valueOf(minute);
    }

    public void setAlarmRepeat(int repeat, boolean isRepeatEnabled) {
        mAlarmRepeat = repeat;
        mIsRepeatEnabled = isRepeatEnabled;
    }

    public int getAlarmRepeat() {
        return mAlarmRepeat;
    }

    public void setAlarmRingTone(Uri ringTone) {
        mRingTone = ringTone;
    }

    public Uri getAlarmRingTone() {
        return mRingTone;
    }

    public boolean isRepeatEnabled() {
        return mIsRepeatEnabled;
    }

    /**
     * Shows a date when the alarm does not repeat, either because no day bit is set or because
     * repeating is switched off, and otherwise a summary of the repeat days.
     */
    public String getAlarmRepeatString(Context context) {
        String repeatStr;
        if (mAlarmRepeat == 0 || !mIsRepeatEnabled) {
            // One-shot alarm: show the date of the next trigger
            long triggerTime = AlarmUtils.getStartTimeOfToday();
            // Adds the alarm's hours and minutes to the start of today, giving today's trigger
            // instant.
            triggerTime += getAlarmClock() * DateUtils.HOUR_IN_MILLIS;
            triggerTime += getAlarmMinute() * DateUtils.MINUTE_IN_MILLIS;
            long currentTime = System.currentTimeMillis();
            // A time already reached today moves to tomorrow; at 08:00 an alarm set for 7:30 shows
            // tomorrow's date, while one set for 9:00 shows today's.
            if (triggerTime <= currentTime) {
                triggerTime += DateUtils.DAY_IN_MILLIS;
            }
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getLongDateFormat(context);
            // Appends the " E" pattern to the locale's long date pattern, so the date is followed
            // by a weekday name.
            String format = sdf.toPattern() + " E";
            Date alarmDate = new Date(triggerTime);
            repeatStr = DateFormat.format(format, alarmDate).toString();
        } else {
            // Exactly the five weekday bits, with no weekend bit, gives the weekday label; a value
            // of 31 lands here.
            if (((mAlarmRepeat & REPEAT_WEEKDAY) == REPEAT_WEEKDAY) & ((mAlarmRepeat & REPEAT_WEEKEND) == 0)) {
                repeatStr = context.getResources().getString(R.string.repeat_weekday);
            } else if ((mAlarmRepeat & REPEAT_WEEKEND) == REPEAT_WEEKEND & ((mAlarmRepeat & REPEAT_WEEKDAY) == 0)) {
                repeatStr = context.getResources().getString(R.string.repeat_weekend);
            } else if ((mAlarmRepeat & REPEAT_WEEKEND) == REPEAT_WEEKEND & ((mAlarmRepeat & REPEAT_WEEKDAY) == REPEAT_WEEKDAY)) {
                repeatStr = context.getResources().getString(R.string.repeat_everyday);
            } else {
                // Any other mix lists each day, for example 5 becomes the Monday and Wednesday
                // labels joined by a space.
                repeatStr = getWeekDayString(mAlarmRepeat, FORMATER_WEEKDAY_MEDIUM, context);
            }

        }

        return repeatStr;
    }

    /**
     * Joins the label of each set day from Monday to Sunday. The repeat_mo style resources are
     * used when the format equals FORMATER_WEEKDAY_SHORT ignoring case, and the repeat_mon style
     * ones for any other format. A flag of 0 gives an empty string.
     */
    public static String getWeekDayString(int weekFlag, String format, Context context) {
        String str = "";
        if ((weekFlag & REPEAT_MONDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_mo);
            } else {
                str = str + context.getString(R.string.repeat_mon);
            }
            // Every day but Sunday is followed by a space, so the result ends with a space unless
            // Sunday is among the set days.
            str += " ";
        }

        if ((weekFlag & REPEAT_TUESDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_tu);
            } else {
                str = str + context.getString(R.string.repeat_tue);
            }
            str += " ";
        }

        if ((weekFlag & REPEAT_WEDNESDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_we);
            } else {
                str = str + context.getString(R.string.repeat_wed);
            }
            str += " ";
        }

        if ((weekFlag & REPEAT_THURSDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_th);
            } else {
                str = str + context.getString(R.string.repeat_thu);
            }
            str += " ";
        }

        if ((weekFlag & REPEAT_FRIDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_fr);
            } else {
                str = str + context.getString(R.string.repeat_fri);
            }
            str += " ";
        }

        if ((weekFlag & REPEAT_SATURDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_sa);
            } else {
                str = str + context.getString(R.string.repeat_sat);
            }
            str += " ";
        }

        // No space is appended after Sunday, as it is always the last label.
        if ((weekFlag & REPEAT_SUNDAY) != 0) {
            if (FORMATER_WEEKDAY_SHORT.equalsIgnoreCase(format)) {
                str = str + context.getString(R.string.repeat_su);
            } else {
                str = str + context.getString(R.string.repeat_sun);
            }
        }

        return str;
    }

    /**
     * Keeps the given list object itself, so later changes to that list show up in this alarm.
     */
    public void setAlarmWeather(ArrayList<Integer> weathers, boolean isWeatherSet) {
        mWeather = weathers;
        mIsWeatherSet = isWeatherSet;
    }

    public ArrayList<Integer> getAlarmWeather() {
        return mWeather;
    }

    public boolean isWeatherSet() {
        return mIsWeatherSet;
    }

    public float getAlarmMaxTemperature() {
        return mMaxTemperature;
    }

    public float getAlarmMinTemperature() {
        return mMinTemperature;
    }

    /**
     * Takes the minimum first and the maximum second, the reverse of the order the fields are
     * assigned in; the setters for wind and wet follow the same parameter order.
     */
    public void setAlarmTemprature(float minTemperature, float maxTemperature, boolean isTemperatureSet) {
        mMaxTemperature = maxTemperature;
        mMinTemperature = minTemperature;
        mIsTempratureSet = isTemperatureSet;
    }

    public boolean isTempratureSet() {
        return mIsTempratureSet;
    }

    public float getAlarmMaxWind() {
        return mMaxWind;
    }

    public float getAlarmMinWind() {
        return mMinWind;
    }

    public boolean isWindSet() {
        return mIsWindSet;
    }

    public void setAlarmWind(float minWind, float maxWind, boolean isWindSet) {
        mMaxWind = maxWind;
        mMinWind = minWind;
        mIsWindSet = isWindSet;
    }

    public float getAlarmMaxWet() {
        return mMaxWet;
    }

    public float getAlarmMinWet() {
        return mMinWet;
    }

    public void setAlarmWet(float minWet, float maxWet, boolean isWetSet) {
        mMaxWet = maxWet;
        mMinWet = minWet;
        mIsWetSet = isWetSet;
    }

    public boolean isWetSet() {
        return mIsWetSet;
    }

    /**
     * The int field is widened to float, so AddAlarmAsyncTask stores the air pollution maximum as
     * a float value.
     */
    public float getAlarmMaxAirPM() {
        return mMaxAirPM;
    }

    public float getAlarmMinAirPM() {
        return mMinAirPM;
    }

    public void setAlarmAirPM(int minAirPM, int maxAirPM, boolean isAirPMSet) {
        mMinAirPM = minAirPM;
        mMaxAirPM = maxAirPM;
        mIsAirPMSet = isAirPMSet;
    }

    public boolean isAirPMSet() {
        return mIsAirPMSet;
    }

    /**
     * Column names of the alarm table; _ID comes from BaseColumns, and both the insert task and
     * getDataListFromCursor rely on these names.
     */
    public static final class AlarmDataTable implements BaseColumns {
        public static final String ALARM_TABLE_NAME = "alarm_data";

        public static final String ALARM_ENABLED = "alarm_enabled";
        public static final String REPEAT_ENABLED = "repeat_enabled";
        public static final String ALARM_TIME = "alarm_time";
        /**
         * Holds the whole repeat bitmask, weekend bits included, despite the column name.
         */
        public static final String REPEAT_FLAG = "weekday_repeat";
        public static final String ALARM_RING_TONE = "alarm_ring_tone";
        public static final String AIR_POLLUTION_ENABLED = "air_pollution_enabled";
        public static final String AIR_POLLUTION_MAX = "air_pollution_max";
        public static final String WEATHER_ENABLED = "weather_enabled";
        public static final String WEATHER = "weather";
        /**
         * Separates weather ids inside the single WEATHER text column.
         */
        public static final String WEATHER_DIVIDER = ",";
        public static final String TEMPERATURE_ENABLED = "temperature_enabled";
        public static final String TEMPERATURE_MIN = "temperature_min";
        public static final String TEMPERATURE_MAX = "temperature_max";
        public static final String WIND_ENABLED = "wind_enabled";
        public static final String WIND_MIN = "wind_min";
        public static final String WIND_MAX = "wind_max";
        public static final String WET_ENABLED = "wet_enabled";
        public static final String WET_MIN = "wet_min";
        public static final String WET_MAX = "wet_max";
    }

    /**
     * Builds one AlarmData per row, starting with the first row, and closes the cursor in every
     * case, even when reading throws. An empty cursor gives an empty list. The cursor must hold
     * every AlarmDataTable column, and its weather column must not be null, since it is split
     * here.
     */
    public static ArrayList<AlarmData> getDataListFromCursor(Cursor cur) {
        ArrayList<AlarmData> dataList = new ArrayList<AlarmData>();
        try {
            if (cur.moveToFirst()) {
                do {
                    int id = cur.getInt(cur.getColumnIndex(AlarmDataTable._ID));
                    String time = cur.getString(cur.getColumnIndex(AlarmDataTable.ALARM_TIME));
                    String ringTuneStr = cur.getString(cur.getColumnIndex(AlarmDataTable.ALARM_RING_TONE));
                    int repeat = cur.getInt(cur.getColumnIndex(AlarmDataTable.REPEAT_FLAG));
                    // Flags are stored as integers, and any non-zero value reads as true.
                    boolean isRepeatEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.REPEAT_ENABLED)) != 0);
                    boolean isAlarmEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.ALARM_ENABLED)) != 0);

                    AlarmData data = new AlarmData(id, time, repeat, isRepeatEnabled, Uri.parse(ringTuneStr), isAlarmEnabled);

                    boolean isAirPollutionEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.AIR_POLLUTION_ENABLED))) != 0;
                    int alarmAirPM = cur.getInt(cur.getColumnIndex(AlarmDataTable.AIR_POLLUTION_MAX));
                    // Only the maximum is read back, so the minimum is fixed at 0.
                    data.setAlarmAirPM(0, alarmAirPM, isAirPollutionEnabled);

                    boolean isWeatherEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.WEATHER_ENABLED))) != 0;
                    String weatherIds = cur.getString(cur.getColumnIndex(AlarmDataTable.WEATHER));
                    // "0,2," splits into "0" and "2", and an empty column gives one empty piece,
                    // which the check below skips.
                    String[] weatherS = weatherIds.split(AlarmDataTable.WEATHER_DIVIDER);
                    ArrayList<Integer> weathers = new ArrayList<Integer>();
                    for (String s : weatherS) {
                        // Pieces that are empty are skipped.
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                int weather = Integer.valueOf(s);
                                weathers.add(weather);
                            } catch (NumberFormatException e) {

                            }

                        }
                    }
                    data.setAlarmWeather(weathers, isWeatherEnabled);

                    boolean isTemperatureEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.TEMPERATURE_ENABLED))) != 0;
                    float alarmMinTemperature = cur.getFloat(cur.getColumnIndex(AlarmDataTable.TEMPERATURE_MIN));
                    float alarmMaxTemperature = cur.getFloat(cur.getColumnIndex(AlarmDataTable.TEMPERATURE_MAX));
                    data.setAlarmTemprature(alarmMinTemperature, alarmMaxTemperature, isTemperatureEnabled);

                    boolean isWindEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.WIND_ENABLED))) != 0;
                    float alarmMinWind = cur.getFloat(cur.getColumnIndex(AlarmDataTable.WIND_MIN));
                    float alarmMaxWind = cur.getFloat(cur.getColumnIndex(AlarmDataTable.WIND_MAX));
                    data.setAlarmWind(alarmMinWind, alarmMaxWind, isWindEnabled);

                    boolean isWetEnabled = (cur.getInt(cur.getColumnIndex(AlarmDataTable.WET_ENABLED))) != 0;
                    float alarmMinWet = cur.getFloat(cur.getColumnIndex(AlarmDataTable.WET_MIN));
                    float alarmMaxWet = cur.getFloat(cur.getColumnIndex(AlarmDataTable.WET_MAX));
                    data.setAlarmWet(alarmMinWet, alarmMaxWet, isWetEnabled);

                    dataList.add(data);

                } while (cur.moveToNext());
            }

        } finally {
            // The cursor is closed here, so callers must not use it after this method returns.
            cur.close();
        }
        return dataList;
    }

}
