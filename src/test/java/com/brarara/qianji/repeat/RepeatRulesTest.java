/*
 * Checks the date rules behind repeat tasks and installments using fixed dates, formatted as
 * yyyy-MM-dd in the default time zone. A yearly rule given as "month-day" strings must step to the
 * nearest chosen date after the start. Each installment preview bill must fall on the date that
 * getNextRepeatTime gives when the plan's count is set to that bill's index.
 */
package com.brarara.qianji.repeat;

import static org.junit.Assert.assertEquals;

import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.data.model.RepeatConfig;
import com.brarara.qianji.repeat.plan.preview.InstallmentCalculator;
import com.brarara.qianji.repeat.plan.preview.InstallmentItem;
import com.brarara.qianji.repeat.preview.RepeatCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The date rules repeat tasks and installments rest on: a yearly task's next date is one of its
 * chosen dates, and an installment's periods fall on the dates its next-period time gives.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatRulesTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Test
    public void yearlyTaskGoesToTheNearestChosenDate() throws Exception {
        // Chosen dates are "month-day" strings given out of order; the list is a mutable copy in
        // case the config sorts or changes it.
        RepeatConfig yearly = new RepeatConfig("year", new ArrayList<>(Arrays.asList("7-3", "5-20")));
        // From 10 March the nearest chosen date is 20 May; from 20 May itself the result is 3
        // July, so the start date is never returned; after 1 December none is left and it wraps to
        // the next year's 20 May.
        assertEquals("2026-05-20", next("2026-03-10", yearly));
        assertEquals("2026-07-03", next("2026-05-20", yearly));
        assertEquals("2027-05-20", next("2026-12-01", yearly));
    }

    @Test
    public void installmentPeriodsFallOnTheirNextPeriodDates() throws Exception {
        Installment plan = Installment.initNew();
        // startTimeInSec is in seconds, so the parsed milliseconds are divided by 1000.
        plan.startTimeInSec = DAY.parse("2027-01-31").getTime() / 1000;
        plan.totalCount = 3;
        plan.totalMoney = 300;
        List<InstallmentItem> periods = InstallmentCalculator.INSTANCE.buildPreviewBills(plan);
        for (int i = 0; i < periods.size(); i++) {
            // count is how many periods have passed, so setting it to i makes getNextRepeatTime
            // give the date of the period at index i.
            plan.count = i;
            assertEquals(DAY.format(InstallmentCalculator.INSTANCE.getNextRepeatTime(plan).getTime()),
                    DAY.format(periods.get(i).getBill().timeInSec * 1000));
        }
        // The third period of a plan starting 31 January still falls on the 31st in March, so the
        // day of month is kept across the short February.
        assertEquals("2027-03-31", DAY.format(periods.get(2).getBill().timeInSec * 1000));
    }

    /**
     * Parses the start day, asks the calculator for the next date under the rule, and formats it
     * back for comparison.
     */
    private static String next(String from, RepeatConfig rule) throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(DAY.parse(from));
        return DAY.format(RepeatCalculator.INSTANCE.getNextRepeatTime(day, rule).getTime());
    }
}
