/*
 * Budget widget provider that keeps inherited behaviour but always reports platform code 2 from
 * getPlatform.
 */
package com.brarara.qianji.appwidget.budget2x2;

import android.content.Context;

import budgetwidget.BudgetWidgetProvider;

public final class AppWidgetBudget2x2Honor extends BudgetWidgetProvider {

    public AppWidgetBudget2x2Honor() {
    }

    @Override
    public int getPlatform(Context context) {
        return 2;
    }
}
