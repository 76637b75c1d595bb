/*
 * Budget widget provider whose behaviour is inherited unchanged from BudgetWidgetProvider.
 */
package com.brarara.qianji.appwidget.budget2x2;

import budgetwidget.BudgetWidgetProvider;

public final class AppWidgetBudget2x2MIUI extends BudgetWidgetProvider {
}
