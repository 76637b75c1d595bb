/*
 * Budget widget configuration screen that keeps inherited behaviour but reports platform code 2.
 */
package com.brarara.qianji.appwidget.budget2x2;

import budgetwidget.BudgetWidgetConfigureActivity;

public final class AppWidgetBudget2x2HonorConfigureActivity extends BudgetWidgetConfigureActivity {

    public AppWidgetBudget2x2HonorConfigureActivity() {
    }

    @Override
    public int getPlatform() {
        return 2;
    }
}
