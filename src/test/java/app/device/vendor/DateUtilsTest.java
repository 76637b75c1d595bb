/*
 * Checks DateUtils' month and day boundaries, its relative day numbering and its date formatting
 * round trip. The Calendars come from getInstance, so they use the default time zone, and the
 * relative-day case depends on the current clock.
 */
package app.device.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

  @Test
  public void monthStartIsMidnightOfTheFirstAndMonthEndIsOneMilliBeforeTheNext() {
    Calendar c = Calendar.getInstance();
    // Calendar.set leaves MILLISECOND as getInstance filled it, so the assert below checks that
    // toMonthStart clears it.
    c.set(2024, Calendar.FEBRUARY, 29, 18, 45, 12);
    DateUtils.toMonthStart(c);
    assertEquals("2024-02-01 00:00:00", DateUtils.timeStamp2Time(c.getTimeInMillis()));
    assertEquals(0, c.get(Calendar.MILLISECOND));

    Calendar next = Calendar.getInstance();
    // FEBRUARY + 1 is March. March's start minus one millisecond is the last instant of February
    // 2024, a leap year, hence 29 days.
    next.set(2024, Calendar.FEBRUARY + 1, 10);
    DateUtils.toMonthStart(next);
    long lastOfFeb = next.getTimeInMillis() - 1;
    assertEquals(29, DateUtils.getMonthMaxDay(lastOfFeb));
    // Day end is the last millisecond of the day, so starting from that day's start it gives the
    // same instant back.
    assertEquals(lastOfFeb, DateUtils.getDayEndMillis(DateUtils.getDayStartMillis(lastOfFeb)));
    assertTrue(DateUtils.isSameMonth(c.getTimeInMillis(), lastOfFeb));
    // One millisecond later is March 1st, already another month.
    assertFalse(DateUtils.isSameMonth(lastOfFeb, lastOfFeb + 1));
  }

  @Test
  public void relativeDayNamesTodayYesterdayAndTheDayBefore() {
    long now = System.currentTimeMillis();
    long day = 24L * 3600 * 1000;
    // relativeDay gives 1 for today, 2 for yesterday and 3 for the day before, and 0 for anything
    // else, tomorrow included. One millisecond before today's start already counts as yesterday.
    assertEquals(1, DateUtils.relativeDay(DateUtils.getDayStartMillis(now)));
    assertEquals(2, DateUtils.relativeDay(DateUtils.getDayStartMillis(now) - 1));
    assertEquals(3, DateUtils.relativeDay(DateUtils.getDayStartMillis(now) - day - 1));
    assertEquals(0, DateUtils.relativeDay(DateUtils.getDayStartMillis(now) - 2 * day - 1));
    assertEquals(0, DateUtils.relativeDay(DateUtils.getDayEndMillis(now) + 1));
  }

  @Test
  public void savedDatesParseBackToTheSameDay() {
    Calendar c = Calendar.getInstance();
    c.set(2023, Calendar.DECEMBER, 31, 23, 59, 59);
    // Only the day is compared after formatDate and parse, so the time of day may be lost.
    Calendar back = DateUtils.parse(DateUtils.formatDate(c));
    assertTrue(DateUtils.isSameDay(c.getTimeInMillis(), back.getTimeInMillis()));
    // A slash-separated date is not accepted by parseDate and yields null.
    assertEquals(null, DateUtils.parseDate("31/12/2023"));
  }
}
