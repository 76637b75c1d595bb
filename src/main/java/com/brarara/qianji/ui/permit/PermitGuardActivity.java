/*
 * Base for screens behind the code lock: each time one resumes, it opens PermitActivity if a code
 * is set and not yet entered, and it closes itself when that check comes back without RESULT_OK.
 */
package com.brarara.qianji.ui.permit;

import android.content.Intent;

import app.ui.activity.ToolbarActivity;

import com.brarara.qianji.theme.ThemeHelper;

public abstract class PermitGuardActivity extends ToolbarActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is intercepted; a cancelled check finishes the guarded screen,
        // while every other result goes to the normal handler.
        if(requestCode== PermitActivity.REQUEST_CODE&&resultCode!=RESULT_OK){
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected boolean shouldCheckPermit() {
        return true;
    }

    @Override
    protected void onResume() {
        // The check is skipped while a theme change is underway, and subclasses can turn it off by
        // overriding shouldCheckPermit.
        if (shouldCheckPermit() && PermitManager.getInstance().needPermit() && !ThemeHelper.INSTANCE.getChangingTheme()) {
            PermitActivity.startValidate(this);
        }
        super.onResume();
    }

}
