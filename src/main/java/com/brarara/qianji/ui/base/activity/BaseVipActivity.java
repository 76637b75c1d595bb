/*
 * Runs after the parent's login check and finishes the screen when checkVip returns true.
 * Subclasses can override checkVip.
 */
package com.brarara.qianji.ui.base.activity;

import android.os.Bundle;

import qb.VipHelper;

public abstract class BaseVipActivity extends BaseAccountActivity {
    protected boolean checkVip() {
        return VipHelper.INSTANCE.checkVipToast(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (checkVip()) {
            finish();
        }
    }
}
