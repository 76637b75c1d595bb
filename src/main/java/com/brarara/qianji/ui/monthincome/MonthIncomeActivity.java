/*
 * Shows the monthly income screen: getLayout supplies its layout, onCreate calls init after base
 * setup, and onInitToolbar sets the title after the base toolbar work.
 */
package com.brarara.qianji.ui.monthincome;

import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity;

public class MonthIncomeActivity extends BaseActivity {

    private void init() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_month_income;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onInitToolbar() {
        super.onInitToolbar();
        setTitle(R.string.title_month_income);
    }
}
