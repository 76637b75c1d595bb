/*
 * Concrete full widget provider; AppWidgetFull2x1Base supplies all behavior.
 */
package com.brarara.qianji.appwidget.full2x2;

public final class AppWidgetFull2x1 extends AppWidgetFull2x1Base {
}
