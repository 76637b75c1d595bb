/*
 * Checks that YearMonthComparator sorts "month-day" strings by their numbers, month first and then
 * day, not as text.
 */
package com.brarara.qianji.repeat.picker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Yearly repeat dates are kept as "month-day" strings and listed in date order.
 */
public class YearMonthComparatorTest {

  @Test
  public void ordersByFirstThenSecondNumber() {
    // Compared as text, "12-1" would sort before "2-10" and "2-10" before "2-9"; numbers give
    // 1-31, 2-9, 2-10, 12-1.
    List<String> dates = new ArrayList<>(Arrays.asList("2-10", "12-1", "2-9", "1-31"));
    dates.sort(YearMonthComparator.INSTANCE);
    assertEquals(Arrays.asList("1-31", "2-9", "2-10", "12-1"), dates);
  }
}
