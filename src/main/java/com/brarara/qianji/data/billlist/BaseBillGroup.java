/*
 * Holds one group header of a bill list: its start time in seconds, a title built once by the
 * subclass, and the income, spend and reimbursement totals. The owning range list sets these
 * totals after it scans the group's bills. getTotalStr caches its text until reset() is called, so
 * reset() must follow any change to the totals for the text to change.
 */
package com.brarara.qianji.data.billlist;

import android.text.TextUtils;

import com.brarara.qianji.data.model.UnProguard;
import app.ui.dialog.ViewAnimUtils;

public abstract class BaseBillGroup implements UnProguard {

    private String title;

    protected float totalBaoxiao;

    protected float totalIncome;
    protected float totalSpend;

    protected final long startOfDayInSec;

    protected abstract String buildTitle();

    public BaseBillGroup(long startOfDayInSec) {
        this.startOfDayInSec = startOfDayInSec;
    }

    public long getStartOfDayInSec() {
        return startOfDayInSec;
    }

    /**
     * The title is built on the first call and reused after that. An empty result from buildTitle
     * is rebuilt on each call.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = buildTitle();
        }
        return title;
    }

    public float getTotalBaoxiao() {
        return totalBaoxiao;
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public float getTotalSpend() {
        return totalSpend;
    }

    private String totalStr;

    /**
     * Income is shown only when above zero, and spend likewise. With income 0 and spend 12.5 the
     * text starts with four spaces before 支:, and with neither it is the empty string.
     */
    public String getTotalStr() {
        if (totalStr == null) {
            StringBuilder builder = new StringBuilder();
            if (totalIncome > 0) {
                builder.append("收:");
                builder.append(ViewAnimUtils.getMoneyStr(totalIncome));
            }
            if (totalSpend > 0) {
                builder.append("    支:");
                builder.append(ViewAnimUtils.getMoneyStr(totalSpend));
            }
            totalStr = builder.toString();
        }
        return totalStr;
    }

    /**
     * Clears only the cached total text; the totals and the title stay as they are.
     */
    public void reset() {
        totalStr = null;
    }

    public void setTotalBaoxiao(float totalBaoxiao) {
        this.totalBaoxiao = totalBaoxiao;
    }

    public void setTotalIncome(float totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setTotalSpend(float totalSpend) {
        this.totalSpend = totalSpend;
    }

}
