/*
 * Supplies marker text for a highlighted entry; null or empty text hides it.
 */
package com.brarara.qianji.chartmarker;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface MarkerContentBuilder {

  String buildContent(Entry entry, Highlight highlight);

}
