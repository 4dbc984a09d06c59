/*
 * Checks the text AlarmData gives for an alarm's repeat setting. Preset day sets get names, other
 * mixes get a list of day names, and alarms that ring once get the date of their next ring. The
 * alarms come from AlarmUtilsTest.alarmAt, so their time is held as an "H:mm" string of the given
 * millis.
 */
package com.jalneria.monier.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalneria.monier.utils.AlarmUtilsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmDataTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds an enabled alarm with id 1 at the start of the current minute; only the repeat bits
     * vary between calls.
     */
    private String repeatText(int repeat) {
        return AlarmUtilsTest.alarmAt(1, AlarmUtilsTest.minuteFromNow(0), repeat, true).getAlarmRepeatString(mContext);
    }

    @Test
    public void repeatTextNamesTheDays() {
        assertEquals("Weekdays", repeatText(AlarmData.REPEAT_WEEKDAY));
        assertEquals("Weekend", repeatText(AlarmData.REPEAT_WEEKEND));
        assertEquals("Every day", repeatText(AlarmData.REPEAT_EVERYDAY));
        // The long format is expected with a space after each name, trailing one included. The
        // short format below is expected with two-letter names separated by single spaces and
        // nothing at the end.
        assertEquals("Mon Wed ", repeatText(AlarmData.REPEAT_MONDAY | AlarmData.REPEAT_WEDNESDAY));
        assertEquals("Mo Fr Su", AlarmData.getWeekDayString(AlarmData.REPEAT_MONDAY | AlarmData.REPEAT_FRIDAY
                | AlarmData.REPEAT_SUNDAY, AlarmData.FORMATER_WEEKDAY_SHORT, mContext));
    }

    @Test
    public void oneShotAlarmShowsTheDateItRingsNext() {
        SimpleDateFormat longDate = new SimpleDateFormat("MMMM d, yy E", Locale.US);
        long twoMinutesAgo = AlarmUtilsTest.minuteFromNow(-2);
        // Two minutes ago has already passed today, so the text is expected to show tomorrow's
        // date: twoMinutesAgo plus one DAY, formatted as "MMMM d, yy E".
        assertEquals(longDate.format(new Date(twoMinutesAgo + AlarmUtilsTest.DAY)),
                AlarmUtilsTest.alarmAt(1, twoMinutesAgo, 0, true).getAlarmRepeatString(mContext));
        // Days set with repeat off ring once too.
        long inTwoMinutes = AlarmUtilsTest.minuteFromNow(2);
        AlarmData alarm = AlarmUtilsTest.alarmAt(1, inTwoMinutes, AlarmData.REPEAT_EVERYDAY, true);
        // Keeps the every-day bits but turns repeat off. The time is two minutes ahead, so today's
        // date is expected.
        alarm.setAlarmRepeat(AlarmData.REPEAT_EVERYDAY, false);
        assertEquals(longDate.format(new Date(inTwoMinutes)), alarm.getAlarmRepeatString(mContext));
    }
}
