package com.brarara.qianji.export.exporter;

import com.brarara.qianji.data.model.Bill;

import java.util.List;

/** Writes exported bills to a file, one page at a time. */
public interface Exporter {

    /** Adds a page of bills; false when writing failed. */
    boolean startExport(List<Bill> bills);

    /** Completes the file after the last page; false when writing failed. */
    boolean finishExport();
}
