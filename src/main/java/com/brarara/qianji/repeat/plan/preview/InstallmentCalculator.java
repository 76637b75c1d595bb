/*
 * Builds a month-by-month preview of an installment plan. For each period up to the cap,
 * buildPreviewBills creates a Bill dated i months after the start and splits the plan's total
 * money and fee into per-period capital and fee, wrapping each in an InstallmentItem.
 * getNextRepeatTime uses the same month arithmetic to find the date of the period at the
 * installment's current count. PreviewFragment reads the cap through getMAX_COUNT to decide
 * whether to show a tip.
 */
package com.brarara.qianji.repeat.plan.preview;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.Installment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class InstallmentCalculator {
    /**
     * Single shared instance; the private constructor keeps callers on it.
     */
    public static final InstallmentCalculator INSTANCE = new InstallmentCalculator();
    /**
     * Cap on previewed periods: a plan with totalCount 300 yields only 120 items.
     */
    private static int MAX_COUNT = 120;

    private InstallmentCalculator() {
    }

    /**
     * Returns min(totalCount, MAX_COUNT) items in period order, starting at index 0.
     */
    public final List<InstallmentItem> buildPreviewBills(Installment installment) {
        Intrinsics.checkNotNullParameter(installment, "install");
        ArrayList<InstallmentItem> arrayList = new ArrayList<>();
        long startTimeInSec = installment.startTimeInSec;
        Category category = installment.data.getCategory();
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "time");
        // Current time in seconds, compared with each bill's time to set the expired flag.
        long timeInMillis = instance.getTimeInMillis() / 1000;
        instance.setTimeInMillis(startTimeInSec * 1000);
        int previewCount = RangesKt.coerceAtMost(installment.totalCount, MAX_COUNT);
        String lefttype = installment.data.getLefttype();
        // A left value and an average per period are worked out by Installment, once for the money
        // and once for the fee, both using the same lefttype.
        double calculateLeftValue = Installment.calculateLeftValue(installment, installment.totalMoney, lefttype);
        double calculateAverageValue = Installment.calculateAverageValue(installment, installment.totalMoney, lefttype);
        double calculateLeftValue2 = Installment.calculateLeftValue(installment, installment.totalFee, lefttype);
        double calculateAverageValue2 = Installment.calculateAverageValue(installment, installment.totalFee, lefttype);
        // When totalCount exceeds the cap, index totalCount - 1 is never reached, so the preview
        // shows no last-period remainder and no "last" fee.
        int totalCount = installment.totalCount;
        int count = installment.count;
        String feetype = installment.data.getFeetype();
        for (int i = 0; i < previewCount; i++) {
            // Period i falls i months after the start, as getNextRepeatTime counts it (a day past
            // the month's end rolls into the next month for that period only).
            instance.setTimeInMillis(startTimeInSec * 1000);
            instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) + i);
            Bill bill = new Bill();
            // With no category the bill keeps whatever category Bill gives it by default.
            if (category != null) {
                bill.setCategory(category);
            }
            bill.timeInSec = instance.getTimeInMillis() / 1000;
            // The remainder goes to the first period for "first" and "rndf", otherwise to the last one
            double capital;
            // Exact double comparison: when the left value equals the average, every period gets
            // the average and lefttype no longer matters.
            if (calculateLeftValue == calculateAverageValue) {
                capital = calculateAverageValue;
            } else if ("first".equals(lefttype) || "rndf".equals(lefttype)) {
                capital = i == 0 ? calculateLeftValue : calculateAverageValue;
            } else {
                capital = i == totalCount - 1 ? calculateLeftValue : calculateAverageValue;
            }
            double fee;
            // "ave" spreads the fee like the capital, "last" and "first" put the whole totalFee on
            // one period, and any other feetype gives every period a fee of 0.
            if ("ave".equals(feetype)) {
                if (calculateLeftValue2 == calculateAverageValue2) {
                    fee = calculateAverageValue2;
                } else if ("first".equals(lefttype) || "rndf".equals(lefttype)) {
                    fee = i == 0 ? calculateLeftValue2 : calculateAverageValue2;
                } else {
                    fee = i == totalCount - 1 ? calculateLeftValue2 : calculateAverageValue2;
                }
            } else if ("last".equals(feetype)) {
                fee = i == installment.totalCount - 1 ? installment.totalFee : 0.0d;
            } else if ("first".equals(feetype)) {
                fee = i == 0 ? installment.totalFee : 0.0d;
            } else {
                fee = 0.0d;
            }
            // The bill carries the period's full payment, e.g. capital 100 plus fee 5 gives 105.
            bill.setMoney(capital + fee);
            // Expired when the period is already counted as paid or its date has passed: with
            // count 3, items 0, 1 and 2 are expired whatever their dates.
            arrayList.add(new InstallmentItem(i, capital, fee, bill, i < count || bill.timeInSec < timeInMillis));
        }
        return arrayList;
    }

    public final int getMAX_COUNT() {
        return MAX_COUNT;
    }

    /**
     * Gives the date of period number count; with count 0 it is the start time itself. Each call
     * returns a new Calendar.
     */
    public final Calendar getNextRepeatTime(Installment installment) {
        Intrinsics.checkNotNullParameter(installment, "install");
        Calendar instance = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "c");
        instance.setTimeInMillis(installment.startTimeInSec * 1000);
        instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) + installment.count);
        return instance;
    }
}
