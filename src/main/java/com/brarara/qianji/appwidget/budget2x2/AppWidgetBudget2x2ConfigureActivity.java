/*
 * Budget widget configuration screen that uses BudgetWidgetConfigureActivity behaviour unchanged.
 */
package com.brarara.qianji.appwidget.budget2x2;

import budgetwidget.BudgetWidgetConfigureActivity;

public final class AppWidgetBudget2x2ConfigureActivity extends BudgetWidgetConfigureActivity {
}
