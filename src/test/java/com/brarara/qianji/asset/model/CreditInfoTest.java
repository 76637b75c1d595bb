/*
 * Checks CreditInfo's static grace-period helpers on cards built from a statement day, a pay day
 * and whether the statement day counts into its own bill, with purchase days set to midnight.
 */
package com.brarara.qianji.asset.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;

/**
 * A purchase on a credit card is billed on the next statement day and due on the pay day after
 * it; the days in between are its grace period (the grace period widgets list them).
 */
public class CreditInfoTest {

  private static CreditInfo card(int stateDate, int payDate, boolean stateIn) {
    CreditInfo info = new CreditInfo();
    info.setStatedate(stateDate);
    info.setPaydate(payDate);
    info.setStateincount(stateIn);
    return info;
  }

  /**
   * clear() zeroes the time fields, so a returned Calendar equals this one only at the same
   * midnight; months come in one-based and are shifted for Calendar.
   */
  private static Calendar day(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month - 1, day);
    return c;
  }

  /**
   * From the 10th of a 31-day month, the next statement is the 5th of the next month and payment
   * is due on its 25th: 21 + 25 = 46 days.
   */
  @Test
  public void purchaseIsDueOnThePayDayAfterItsStatement() {
    // statement on the 5th, due on the 25th of the same month
    assertEquals(46, CreditInfo.getGraceDays(card(5, 25, false), day(2024, 3, 10)));
    assertEquals(day(2024, 4, 25), CreditInfo.getNextPayDate(card(5, 25, false), day(2024, 3, 10)));
    // a pay day before the statement day falls in the month after the statement
    assertEquals(day(2024, 4, 8), CreditInfo.getNextPayDate(card(20, 8, false), day(2024, 3, 10)));
  }

  @Test
  public void statementDayCountsIntoItsOwnBillOnlyWhenSetSo() {
    // Counted in, a purchase on the statement day is due on the 25th, 20 days on; left out, it
    // waits for the next month's bill, 26 + 25 = 51 days.
    assertEquals(20, CreditInfo.getGraceDays(card(5, 25, true), day(2024, 3, 5)));
    assertEquals(51, CreditInfo.getGraceDays(card(5, 25, false), day(2024, 3, 5)));
  }

  @Test
  public void daysPastTheMonthEndFallOnItsLastDay() {
    // A statement day of 31 falls on the 28th of a 28-day month, so pay day 15 lands in the month
    // after; a pay day of 31 is held to that month's 28th.
    assertEquals(day(2023, 3, 15), CreditInfo.getNextPayDate(card(31, 15, false), day(2023, 2, 10)));
    assertEquals(day(2023, 2, 28), CreditInfo.getNextPayDate(card(15, 31, false), day(2023, 1, 20)));
  }

  @Test
  public void noGracePeriodWithoutStatementAndPayDays() {
    // A statement day of -1 gives no pay date, and a CreditInfo with nothing set gives -1 grace
    // days.
    assertNull(CreditInfo.getNextPayDate(card(-1, 25, false), day(2024, 3, 10)));
    assertEquals(-1, CreditInfo.getGraceDays(new CreditInfo(), day(2024, 3, 10)));
  }
}
