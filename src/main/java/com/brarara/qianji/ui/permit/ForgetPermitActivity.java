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
        toolbar.setNavigationIcon(2131231031);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(2131756113);

        TextView permitText = findViewById(R.id.text_permit);
        CharSequence hintOne = getText(2131756004);
        CharSequence hintTwo = getText(2131756005);
        CharSequence hintThree = getText(2131756006);

        SpannableStringBuilder finalText = new SpannableStringBuilder(hintOne);
        finalText.append(hintTwo).append(hintThree);
        // Only the middle hint is bold: the span runs from the end of hintOne to the end of
        // hintTwo, e.g. lengths 10 and 6 give the range 10 to 16.
        finalText.setSpan(new StyleSpan(Typeface.BOLD), hintOne.length(), hintOne.length() + hintTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        permitText.setText(finalText);

        findViewById(R.id.btn_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The account is logged out only when the dialog's positive button is pressed;
                // dismissing it leaves everything as it was.
                Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(thisActivity(), 2131755947, 2131755700, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAndRestart();
                    }
                });

                showDialog(dialog);
            }
        });
    }

    /**
     * Logs out, then brings MainActivity to the top with everything above it cleared, so this
     * screen and any lock screen under it are gone.
     */
    private void logoutAndRestart() {
        AccountManager.getInstance().logout();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public int getLayout() {
        return 2131492913;
    }

    /**
     * Must stay false, or reaching this screen from the lock screen would ask for the code again.
     */
    @Override
    protected boolean shouldCheckPermit() {
        return false;
    }

}
