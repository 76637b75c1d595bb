/*
 * Screen for a user who has forgotten the unlock code: it shows a three-part hint with the middle
 * part in bold, and its button asks for confirmation before logging the account out and sending
 * the user back to MainActivity.
 */
package com.brarara.qianji.ui.permit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.DialogHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.main.MainActivity;

//忘记密码
public class ForgetPermitActivity extends BaseActivity2 {

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The close icon replaces the default navigation icon; what it does when tapped is left to
        // the toolbar setup in the base class.
        toolbar.setNavigationIcon(R.drawable.ic_fab_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.forget_permit_title);

        TextView permitText = findViewById(R.id.text_permit);
        CharSequence hintOne = getText(R.string.forget_permit_hint_1);
        CharSequence hintTwo = getText(R.string.forget_permit_hint_2);
        CharSequence hintThree = getText(R.string.forget_permit_hint_3);

        SpannableStringBuilder finalText = new SpannableStringBuilder(hintOne);
        finalText.append(hintTwo).append(hintThree);
        // Only the second hint is bold: with a 10-character first hint and a 5-character second
        // hint, the span covers offsets 10 to 15, and the exclusive flags keep text inserted at
        // either edge unbolded.
        finalText.setSpan(new StyleSpan(Typeface.BOLD), hintOne.length(), hintOne.length() + hintTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        permitText.setText(finalText);

        findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing happens until the user confirms in the dialog, so tapping the button
                // alone never logs out.
                Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(thisActivity(), R.string.dialog_title_logout, R.string.logout_confirm_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAndRestart();
                    }
                });

                showDialog(dialog);
            }
        });
    }

    private void logoutAndRestart() {
        AccountManager.getInstance().logout();
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if a MainActivity is already in the task, the activities above it,
        // including lock screens, are closed rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.act_forget_permit;
    }

    /**
     * Returns false to opt out of the shouldCheckPermit gate, so this screen, reached from the
     * lock screen, does not itself ask for the code.
     */
    @Override
    protected boolean shouldCheckPermit() {
        return false;
    }

}
