/*
 * Checks the two helpers the start-up ad gate relies on. TimeUtil.getTwoDayNumber counts
 * calendar-day boundaries between two timestamp strings. SPUtil's put and get must return each
 * stored type unchanged.
 */
package com.lanrazo.weixinrecorded.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the pop-up ad gate rests on: calendar days between two times, and typed storage. */
@RunWith(RobolectricTestRunner.class)
public class AdGateRulesTest {

    @Test
    public void daysAreCalendarDays() {
        // Two times on the same day, almost 24 hours apart, still give 0, so the count follows the
        // date rather than elapsed hours.
        assertEquals(0, TimeUtil.getTwoDayNumber("2026-12-17 23:59:59", "2026-12-17 00:00:00"));
        // Two minutes apart but across midnight gives 1.
        assertEquals(1, TimeUtil.getTwoDayNumber("2026-12-18 00:01:00", "2026-12-17 23:59:00"));
        // From the last day of a 30-day month to the first of the month after next is 1 + 31 = 32
        // days, and the later clock time being earlier in the day does not take one off.
        assertEquals(32, TimeUtil.getTwoDayNumber("2027-01-01 08:00:00", "2026-11-30 20:00:00"));
        // the first start has no stored time yet
        assertEquals(0, TimeUtil.getTwoDayNumber("2026-12-17 10:00:00", ""));
    }

    @Test
    public void eachTypeIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is stored, get returns the default it was given, and the default's type
        // chooses the type read back.
        assertEquals("", SPUtil.get(context, "last", ""));
        assertEquals(0, SPUtil.get(context, "times", 0));
        SPUtil.put(context, "last", "2026-12-17 10:00:00");
        SPUtil.put(context, "times", 3);
        SPUtil.put(context, "flag", true);
        // This value is above Integer.MAX_VALUE, so a long narrowed to int on the way in or out
        // would fail here.
        SPUtil.put(context, "big", 5000000000L);
        SPUtil.put(context, "ratio", 0.5f);
        assertEquals("2026-12-17 10:00:00", SPUtil.get(context, "last", ""));
        assertEquals(3, SPUtil.get(context, "times", 0));
        assertEquals(true, SPUtil.get(context, "flag", false));
        assertEquals(5000000000L, SPUtil.get(context, "big", 0L));
        assertEquals(0.5f, SPUtil.get(context, "ratio", 0f));
    }
}
