/*
 * Holds one category's bill count and income or spending totals, and orders these results from
 * largest to smallest amount.
 */
package com.brarara.qianji.statistics.bill.bean;

import androidx.annotation.NonNull;

import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.UnProguard;

/**
 * 按分类统计结果
 */
public class CategoryStatistics implements UnProguard,Comparable<CategoryStatistics> {
    /**
     * 分类
     */
    public Category category;
    private int count;
    /**
     * 总收入
     */
    private float income;
    /**
     * 总支出
     */
    private float spend;

    public String getCategoryName() {
        return category == null ? "" : category.getName();
    }

    public int getCount() {
        return count;
    }

    /**
     * 金额
     *
     * @return 如果支出>0，则返回支出，否则返回收入！
     */
    public float getValue() {
        return spend > 0 ? spend : income;
    }

    public boolean isIncome() {
        return income > 0;
    }

    public boolean isSpend() {
        return spend > 0;
    }

    /**
     * Sorting prefers income while getValue prefers spending, so when both are positive the amount
     * shown and the amount sorted on differ.
     */
    private float getCompareValue() {
        return income > 0 ? income : spend;
    }

    @Override
    public int compareTo(@NonNull CategoryStatistics o) {
        //降序排列
        float t = getCompareValue();
        float t2 = o.getCompareValue();

        // Descending order: a result of 80 sorts before one of 50 because this returns -1; equal
        // amounts compare as 0.
        if (t == t2) return 0;
        else return t > t2 ? -1:1;
    }
}
