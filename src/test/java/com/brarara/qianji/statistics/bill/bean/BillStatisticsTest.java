/*
 * Parses one fixed JSON reply with Gson into BillStatistics and checks the balance, list order and
 * row counts it derives, all of which are read only after prepare has run.
 */
package com.brarara.qianji.statistics.bill.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The statistics screen reads the stat/full2 reply into BillStatistics, sorts it with prepare and
 * sizes its list with getTotalItemCount.
 */
public class BillStatisticsTest {

  /**
   * The reply holds three spend categories, one income category, two months and no days, so every
   * count asserted below can be worked out by hand from it.
   */
  private static final String REPLY = "{\"totalincome\":100,\"totalbaoxiaoincome\":20,\"totalspend\":50,\"totaltransfee\":2,"
      + "\"catebills\":[{\"spend\":10},{\"spend\":30},{\"spend\":10}],\"incatebills\":[{\"income\":100}],"
      + "\"monthbills\":[{\"monthint\":202401},{\"monthint\":202403}],\"daybills\":[]}";

  @Test
  public void balanceSortingAndRowCountFollowTheReply() {
    BillStatistics stat = new Gson().fromJson(REPLY, BillStatistics.class);
    // prepare must run before the lists are read, since the first-element checks depend on the
    // order it sets.
    stat.prepare();

    // reimbursed income counts as income, fees as spend: 120 - 52
    assertEquals(120.0, stat.getAllIncome(), 0.001);
    assertEquals(52.0, stat.getAllSpend(), 0.001);
    assertEquals(68.0, stat.getJieYu(), 0.001);
    // largest category first, newest month first
    assertEquals(30.0, stat.spendCategoryStatistics.get(0).getSpend(), 0.001);
    // The reply lists 202401 before 202403, so finding 202403 at index 0 shows the months were
    // reordered.
    assertEquals(202403, stat.monthStatistics.get(0).getMonthInt());
    // spend view: 3 categories + header, 2 months + header, no day rows, one extra row
    assertEquals(8, stat.getTotalItemCount(0));
    // income view counts the income categories instead
    assertEquals(6, stat.getTotalItemCount(1));
  }
}
