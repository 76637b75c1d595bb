/*
 * Lock screen that asks for the four-digit code and reports the outcome to its caller through the
 * activity result. A guarded screen opens it with startValidate, and RESULT_OK or RESULT_CANCELED
 * decides whether that screen stays open. Input comes from PermitView and is checked by
 * PermitManager.validate; a match sends a success broadcast, which also closes any other
 * PermitActivity still listening, while a mismatch shakes and clears the keypad. If no code is
 * needed when the screen is created, it closes at once with RESULT_OK.
 */
package com.brarara.qianji.ui.permit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.base.receiver.BaseActionReceiver;
import app.log.Logger;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.brarara.qianji.ui.permit.view.PermitView;

import lib.base.core.ui.activity.statusbar.StatusBarUtils;

public class PermitActivity extends BaseActivity2 {

    /**
     * Request code that PermitGuardActivity.onActivityResult compares against, so both sides must
     * use this same constant.
     */
    public static final int REQUEST_CODE = 1282;

    public static void startValidate(Activity activity) {
        if (Logger.isDebug()) Logger.log("PermitActivity", "=======startValidate======= " + activity);
        // Started for a result, not with a plain start, so the caller learns whether the check
        // passed.
        activity.startActivityForResult(new Intent(activity, PermitActivity.class), REQUEST_CODE);
    }

    private PermitView permitView;

    /**
     * Back counts as a cancel, and a non-OK result makes the guarded caller finish itself.
     */
    @Override
    public void onBackPressed() {
        //返回键退回
        finishCancelled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏与窗口背景同色
        setStatusBarColor2(ThemeColors.getColorWindowBackground(this));
        if (!ThemeHelper.INSTANCE.isUsingDarkTheme(this)) {
            // Only light themes get a transparent status bar; dark themes keep the window
            // background colour set just above.
            StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        }

        if (Logger.isDebug()) Logger.log("PermitActivity", "=======onCreate======= " + PermitManager.getInstance().needPermit());
        //pass
        if (!PermitManager.getInstance().needPermit()) {
            // Covers a screen opened after the code was already entered or removed: the caller
            // still receives RESULT_OK, so it is not closed.
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        setupPermitView();

        //验证通过后退出
        addTask(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                // The action string must match the one sent in finishSuccess exactly, or this
                // screen would stay open after a successful unlock elsewhere.
                if (TextUtils.equals(action, "com.free2017.broadcast.permit.success")) {
                    if (Logger.isDebug()) Logger.log("PermitActivity", "=======onReceive finish======= ");
                    PermitActivity.this.setResult(Activity.RESULT_OK);
                    PermitActivity.this.finish();
                }
            }
        }, "com.free2017.broadcast.permit.success");
    }

    @Override
    public int getLayout() {
        return R.layout.act_permit;
    }

    @Override
    protected boolean shouldCheckPermit() {
        return false;
    }

    //取消验证退出
    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    //验证通过退出
    private void finishSuccess() {
        // The broadcast goes out before this screen finishes, so every PermitActivity registered
        // through addTask, this one included, closes with RESULT_OK.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.permit.success");
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void setupPermitView() {
        // The avatar stays in its layout default state unless a user is logged in; getLoginUser is
        // only read inside this check.
        if (AccountManager.getInstance().isLogin()) {
            User user = AccountManager.getInstance().getLoginUser();
            CircleImageView circleImageView = (CircleImageView) findViewById(R.id.avatar);
            circleImageView.setVisibility(View.VISIBLE);
            circleImageView.showImage(user.getAvatar());
        }

        permitView = (PermitView) findViewById(R.id.permit_view);
        permitView.setOnPermitListener(new PermitView.OnPermitListener() {
            @Override
            public void onCancel() {
                finishCancelled();
            }

            @Override
            public void onInputFinished(CharSequence input) {
                // validate also sets the unlocked flag, so after a match needPermit returns false
                // and the guards stop opening this screen.
                if (PermitManager.getInstance().validate(input)) {
                    finishSuccess();
                } else {
                    permitView.onWrong();
                }
            }
        });

        // show resets the keypad to an empty input with the cancel key, so it comes after the
        // listener is set.
        permitView.showForget(true);
        permitView.show();
    }

}
