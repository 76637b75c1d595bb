/*
 * Orders strings made of two dash-separated integers numerically, first by the leading number and
 * then by the second. For example, "2-10" sorts after "2-9", where plain string order would put it
 * first. A non-numeric part or a missing dash throws while parsing.
 */
package com.brarara.qianji.repeat.picker;

import java.util.Comparator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

final class YearMonthComparator<T> implements Comparator<String> {
    public static final YearMonthComparator INSTANCE = new YearMonthComparator();

    @Override
    public final int compare(String o1, String o2) {
        assert o1 != null;
        List<String> sp = StringsKt.split(o1, new String[]{"-"}, false, 0);
        int year1 = Integer.parseInt(sp.get(0));
        int month1 = Integer.parseInt(sp.get(1));

        assert o2 != null;
        List<String> sp2 = StringsKt.split(o2, new String[]{"-"}, false, 0);
        int year2 = Integer.parseInt(sp2.get(0));
        int month2 = Integer.parseInt(sp2.get(1));
        return year1 != year2 ? Intrinsics.compare(year1, year2) : Intrinsics.compare(month1, month2);
    }
}
