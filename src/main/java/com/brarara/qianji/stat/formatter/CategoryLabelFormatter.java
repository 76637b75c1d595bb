/*
 * Builds pie-slice labels that pair a slice's name with its percentage and hide slices under 2.
 * The name comes from the data attached to the entry: a CategoryStat's category name, or a
 * MemberStat's name, or else an empty string. The percent text comes from ThresholdValueFormatter
 * and its PercentValueFormatter parent.
 */
package com.brarara.qianji.stat.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.statistics.bill.bean.MemberStat;

public final class CategoryLabelFormatter extends ThresholdValueFormatter {
    public CategoryLabelFormatter() {
        super(2.0f);
    }

    /**
     * Returns "" for a null entry, null data, a CategoryStat with no category, or any other data
     * type.
     */
    private final String getCategoryName(Entry entry){
        if (entry != null && entry.getData() != null) {
            Object data = entry.getData();
            if (data instanceof CategoryStat && ((CategoryStat) data).category != null) {
                Category cate = ((CategoryStat) data).category;
                String name = cate.getName();
                return name;
            }

            if (data instanceof MemberStat) {
                String name = ((MemberStat) data).getName();
                return name;
            }
        }
        return "";
    }


    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value < minValue) {
            return "";
        }

        // A CategoryStat named Food gives "Food " followed by the percent text; with no name the
        // label starts with a space.
        return getCategoryName(entry) + " " + super.getFormattedValue(value,entry,dataSetIndex,viewPortHandler);
    }
}
