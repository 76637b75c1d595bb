/*
 * Concrete budget widget provider with an empty body, so AppWidgetBudget2x2Base supplies all
 * behavior.
 */
package com.brarara.qianji.appwidget.budget2x2;

public final class AppWidgetBudget2x2 extends AppWidgetBudget2x2Base {
}
