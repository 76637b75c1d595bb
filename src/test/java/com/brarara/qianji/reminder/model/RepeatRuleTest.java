/*
 * Checks how repeat rules turn a reminder's start time into a calendar event's first occurrence
 * and RRULE, and how stored rules are read back. The monthly cases depend on where the start day
 * falls in its month. Each getter is read right after setStartTime, so the assertions show how the
 * rule reacts to the time it was last given. The last test round-trips rules through a Gson
 * instance that has RepeatRuleDeserializer registered for the abstract RepeatRule type.
 */
package com.brarara.qianji.reminder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Calendar;

/**
 * A reminder becomes a calendar event whose start and RRULE come from its repeat rule; stored
 * reminders are read back through RepeatRuleDeserializer.
 */
public class RepeatRuleTest {

  /**
   * Builds a local time in milliseconds; clear() zeroes seconds and milliseconds so results
   * compare exactly, and the month is Calendar's zero-based constant.
   */
  private static long time(int year, int month, int day, int hour, int minute) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month, day, hour, minute);
    return c.getTimeInMillis();
  }

  @Test
  public void monthlyOnTheLastDayRepeatsOnEveryLastDay() {
    MonthlyRepeatRule rule = new MonthlyRepeatRule();
    rule.setStartTime(time(2024, Calendar.JANUARY, 31, 9, 5));
    // A start on the month's last day (31 January) gives BYMONTHDAY=-1, so the event keeps to
    // every month's last day; a mid-month start gives only the frequency.
    assertEquals("FREQ=MONTHLY;BYMONTHDAY=-1", rule.getRRULE());
    rule.setStartTime(time(2024, Calendar.JANUARY, 15, 9, 5));
    assertEquals("FREQ=MONTHLY;", rule.getRRULE());

    // The repeat text follows the last start time set on the rule (the 15th at 9:05), not the
    // first one.
    Reminder reminder = new Reminder.ReminderBuilder().title("记账").repeatRule(rule).build();
    assertEquals("每月15号 9:05 提醒", reminder.getRepeatText());
  }

  @Test
  public void monthlyStartInThePastMovesToTheNextMonthWithThatDay() {
    MonthlyRepeatRule rule = new MonthlyRepeatRule();
    rule.setStartTime(time(2024, Calendar.JANUARY, 31, 9, 5));
    // A start on 31 January 2024 that is already past moves to 29 February, the next last day; a
    // start on the 30th skips February, which has no 30th, and lands on 30 March.
    assertEquals(time(2024, Calendar.FEBRUARY, 29, 9, 5), rule.getDTSTART());
    rule.setStartTime(time(2024, Calendar.JANUARY, 30, 9, 5));
    assertEquals(time(2024, Calendar.MARCH, 30, 9, 5), rule.getDTSTART());
  }

  @Test
  public void dailyStartInThePastMovesToTheNextDay() {
    long now = System.currentTimeMillis();
    DailyRepeatRule rule = new DailyRepeatRule();
    // A start one hour ago must move forward by at most one day, to a time after now.
    rule.setStartTime(now - 60 * 60 * 1000L);
    long start = rule.getDTSTART();
    assertTrue(start > now && start <= now + 24 * 60 * 60 * 1000L);
    // getDTSTART stores the moved time back into the rule, so getStartTime returns it afterwards.
    assertEquals(start, rule.getStartTime());
    assertEquals("FREQ=DAILY;", rule.getRRULE());
  }

  @Test
  public void storedRulesComeBackAsTheirType() {
    // The deserializer is registered for the base type, so fromJson(..., RepeatRule.class) can
    // return a subclass instead of failing on the abstract type.
    Gson gson = new GsonBuilder().registerTypeAdapter(RepeatRule.class, new RepeatRuleDeserializer()).create();
    MonthlyRepeatRule monthly = new MonthlyRepeatRule();
    monthly.setStartTime(12345L);
    RepeatRule back = gson.fromJson(gson.toJson(monthly), RepeatRule.class);
    assertTrue(back instanceof MonthlyRepeatRule);
    assertEquals(12345L, back.getStartTime());
    // A type of 1 reads back as a daily rule; an unknown type such as 9 gives null rather than an
    // exception.
    assertTrue(gson.fromJson("{\"type\":1,\"startTime\":1}", RepeatRule.class) instanceof DailyRepeatRule);
    assertNull(gson.fromJson("{\"type\":9}", RepeatRule.class));
  }
}
