/*
 * Starts permit validation on every resume unless isPermitEnabled is false, no permit is needed,
 * or a theme change is in progress. It finishes the screen when request 1282 comes back with
 * anything other than RESULT_OK.
 */
package com.brarara.qianji.ui.permit;

import android.content.Intent;

import app.ui.activity.ToolbarActivity;

import com.brarara.qianji.theme.ThemeHelper;

import com.brarara.qianji.ui.permit.PermitManager;

public abstract class BasePermitActivity extends ToolbarActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so a cancelled or failed validation closes the screen instead
        // of going back to it.
        if (requestCode == 1282 && resultCode != -1) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        // The check runs before super.onResume and is skipped while ThemeHelper reports a theme
        // change.
        if (isPermitEnabled() && PermitManager.getInstance().needPermit() && !ThemeHelper.INSTANCE.getChangingTheme()) {
            PermitActivity.startValidate(this);
        }
        super.onResume();
    }

    protected boolean isPermitEnabled() {
        return true;
    }
}
