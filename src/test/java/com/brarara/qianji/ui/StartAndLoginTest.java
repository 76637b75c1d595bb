package com.brarara.qianji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.mainlist.MainBillFragment;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.splash.SplashActivity;
import com.brarara.qianji.ui.user.EditUserProfileActivity;
import com.brarara.qianji.ui.user.LoginActivity;
import com.brarara.qianji.ui.user.RegisterActivity;
import com.brarara.qianji.ui.user.VerifyCode;

import app.device.vendor.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 1 and 29: the launcher leads to the main screen; a new user registers, logs out, and logs in
 * again from the app's own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTest {

    @Test
    public void launcherLeadsToMainWithDrawerAndBillPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        settle(() -> false, 10);
        assertNotNull(main.findViewById(R.id.drawerLayout));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainBillFragment));
        assertNotNull(main.findViewById(R.id.main_recyclerview));
    }

    @Test
    public void registerLogOutAndLogInAgain() {
        registerAs("13800000001");

        // Log out from the profile screen, confirming its dialog.
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(profile::isFinishing, 10);
        assertFalse(AccountManager.getInstance().isLogin());

        // A wrong password: the server's message shows and nobody is logged in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTest.<EditText>view(login, R.id.login_account_input).setText("13800000001");
        AppTest.<EditText>view(login, R.id.login_password_input).setText("wrong1");
        login.findViewById(R.id.login_button).performClick();
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("账号或密码错误"), 100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("账号或密码错误"));
        assertFalse(AccountManager.getInstance().isLogin());

        AppTest.<EditText>view(login, R.id.login_password_input).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        settle(() -> AccountManager.getInstance().isLogin(), 100);
        assertTrue(AccountManager.getInstance().isLogin());

        // The main screen's drawer shows the user once opened from the bill page's menu button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        main.findViewById(R.id.main_toolbar_menu).performClick();
        settle(() -> main.findViewById(R.id.maindraw_username) != null, 40);
        assertEquals("小钱", AppTest.<TextView>view(main, R.id.maindraw_username).getText().toString());
    }

    @Test
    public void registerWithAnEmail() {
        String email = "mail" + newAccount() + "@example.com";
        registerAs(email);
    }

    @Test
    public void registerCodeIsRefusedOnceItsExpireTimeHasPassed() {
        // The code as the server sends it: v = encrypt(account + "&_8" + code), expire in seconds.
        String sent = StringUtils.encrypt("13800000002&_8123456");
        long now = System.currentTimeMillis() / 1000;
        assertTrue(VerifyCode.validate(new VerifyCode(sent, now + 600), "13800000002", "123456"));
        assertFalse(VerifyCode.validate(new VerifyCode(sent, now - 60), "13800000002", "123456"));
    }

    /** Registers the account with the code the server sends and logs it in as 小钱. */
    private static void registerAs(String account) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AppTest.<EditText>view(register, R.id.account_input).setText(account);
        register.findViewById(R.id.btn_get_verify_code).performClick();
        AppTest.<EditText>view(register, R.id.verify_code_input).setText(sentCode());
        register.findViewById(R.id.btn_verify_code).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AppTest.<EditText>view(register, R.id.account_register_nickname).setText("小钱");
        AppTest.<EditText>view(register, R.id.account_register_password).setText("secret1");
        register.findViewById(R.id.submit_button).performClick();
        settle(register::isFinishing, 100);
        assertTrue(AccountManager.getInstance().isLogin());
    }
}
