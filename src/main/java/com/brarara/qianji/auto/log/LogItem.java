/*
 * Defines the closed set of row kinds the log detail adapter renders: the private constructor lets
 * only the nested classes extend LogItem, so the adapter's when over Section, Field, Text and
 * BillItem covers every case. All fields are public and final, set once in the constructors. The
 * extra mask constructors fill defaulted arguments from bits of mask and ignore the marker
 * argument.
 */
package com.brarara.qianji.auto.log;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Rows of the auto-record log detail screen. */
public abstract class LogItem {

    private LogItem() {
    }

    /** A label and its value; a copyable field can be copied by tapping it. */
    public static final class Field extends LogItem {
        public final String label;
        public final String value;
        public final boolean copyable;

        public Field(String label, String value, boolean copyable) {
            this.label = label;
            this.value = value;
            this.copyable = copyable;
        }

        /** Bit 4 of mask leaves copyable at its default, false. */
        public Field(String label, String value, boolean copyable, int mask, DefaultConstructorMarker marker) {
            // Mask 4 with copyable true gives a non-copyable field; mask 0 keeps the passed flag,
            // and other bits change nothing.
            this(label, value, (mask & 4) == 0 && copyable);
        }
    }

    /** A titled group of fields. */
    public static final class Section extends LogItem {
        public final String title;
        public final List<Field> fields;

        public Section(String title, List<Field> fields) {
            this.title = title;
            this.fields = fields;
        }
    }

    /** A titled block of long text, shared by tapping it. */
    public static final class Text extends LogItem {
        public final String title;
        public final String text;

        public Text(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    /** The bill card: the summary of the log's bill and a tag ("保存" or "草稿"). */
    public static final class BillItem extends LogItem {
        public final String title;
        public final BillLogCalculator.Summary summary;
        public final String tag;

        public BillItem(String title, BillLogCalculator.Summary summary, String tag) {
            this.title = title;
            this.summary = summary;
            this.tag = tag;
        }

        /** Bit 1 of mask leaves title at its default, "账单". */
        public BillItem(String title, BillLogCalculator.Summary summary, String tag, int mask, DefaultConstructorMarker marker) {
            // Only bit 1 is read: mask 1 replaces any passed title, mask 0 keeps it.
            this((mask & 1) != 0 ? "账单" : title, summary, tag);
        }
    }
}
