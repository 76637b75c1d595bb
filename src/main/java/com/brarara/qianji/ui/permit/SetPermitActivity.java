/*
 * Screen for choosing a new unlock code: the four digits must be entered twice in a row. The first
 * entry is kept and the keypad is cleared for a second one. A mismatch restarts from the first
 * step, while a match is saved through PermitManager.update and closes the screen. A
 * permit-changed broadcast goes out whenever the screen is destroyed.
 */
package com.brarara.qianji.ui.permit;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.brarara.qianji.ui.permit.view.PermitView;

import lib.base.core.ui.activity.statusbar.StatusBarUtils;

public class SetPermitActivity extends BaseActivity2 {

    /**
     * Number of completed four-digit entries in the current attempt; the listener's
     * onInputFinished resets it to 0 after a mismatch.
     */
    private int inputCount = 0;
    private TextView hintText;
    private PermitView permitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏与窗口背景同色
        setStatusBarColor2(ThemeColors.getColorWindowBackground(this));
        if (!ThemeHelper.INSTANCE.isUsingDarkTheme(this)) {
            StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        }

        setupSetPermitView();
    }

    private void setupSetPermitView() {
        if (AccountManager.getInstance().isLogin()) {
            User user = AccountManager.getInstance().getLoginUser();
            CircleImageView circleImageView = findViewById(R.id.avatar);
            circleImageView.setVisibility(View.VISIBLE);
            circleImageView.showImage(user.getAvatar());
        }

        hintText = (TextView) findViewById(R.id.hint_text);

        permitView = (PermitView) findViewById(R.id.permit_view);
        permitView.setOnPermitListener(new PermitView.OnPermitListener() {

            // First of the two entries, held in the listener until the second is compared with it.
            CharSequence first = null;

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onInputFinished(CharSequence input) {
                inputCount++;
                // For example, entering "1234" makes inputCount 1, so it is stored and the user is
                // asked again; a second "1234" makes it 2 and falls through to the comparison.
                if (inputCount < 2) {
                    first = input;
                    hintText.setText(R.string.permit_input_again);
                    ViewAnimUtils.showView(hintText);
                    permitView.clear();
                    return;
                }

                if (!TextUtils.equals(first, input)) {
                    hintText.setText(R.string.permit_not_match);
                    permitView.onWrong();
                    // Resetting the count makes the next entry a new first entry; onWrong has
                    // already cleared the keypad for it.
                    inputCount = 0;
                    return;
                }

                // update also marks the code as entered, so the guard does not ask for the new
                // code right after this screen closes.
                boolean setResult = PermitManager.getInstance().update(input);
                if (setResult) {
                    finish();
                }
            }
        });

        permitView.show();
    }

    @Override
    public int getLayout() {
        return R.layout.act_set_permit;
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, including a cancel or a failed save, not only after a new code
        // was stored.
        BroadcastSender.onPermitChanged();
        super.onDestroy();
    }

    @Override
    protected boolean shouldCheckPermit() {
        return false;
    }

}
