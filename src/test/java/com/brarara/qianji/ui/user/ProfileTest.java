package com.brarara.qianji.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.ui.base.view.image.crop.CropImageActivity;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.cancelaccount.CancelAccountAct;
import com.brarara.qianji.ui.user.loginrecord.LoginRecordAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Job 30: the profile screen from the drawer (avatar, nickname), binding and changing a phone with
 * verify codes, deleting the account, and the list of devices logged in on (LoginRecordAct),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void avatarAndNicknameSavedOnProfileShowInDrawerAndAfterLoggingInAgain() throws Exception {
        String account = logInNewUser(false);
        MainActivity main = openDrawer();
        main.findViewById(R.id.maindraw_account_ll).performClick();
        EditUserProfileActivity profile = startNext(EditUserProfileActivity.class);

        // The avatar: picked from the system chooser, cropped, uploaded to the stand-in.
        profile.findViewById(R.id.item_avatar).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        clickText(crop.getWindow().getDecorView(), "确定");
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The nickname, through its input dialog.
        profile.findViewById(R.id.item_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), v -> v instanceof EditText)).setText("新昵称");
        clickText(input.getWindow().getDecorView(), profile.getString(android.R.string.ok));
        assertEquals("新昵称", AppTest.<TextView>view(profile, R.id.profile_name).getText().toString());

        // Saved once the avatar is uploaded (until then saving only asks to wait).
        Toolbar toolbar = view(profile, R.id.activity_toolbar_id);
        settle(() -> {
            ShadowToast.reset();
            profile.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_item_option_save));
            return ShadowToast.getTextOfLatestToast() == null;
        }, 100);
        settle(profile::isFinishing, 100);
        assertTrue(profile.isFinishing());

        assertEquals("新昵称", AppTest.<TextView>view(main, R.id.maindraw_username).getText().toString());
        String avatar = AccountManager.getInstance().getLoginUser().getAvatar();
        assertNotNull(server.uploadedFile(avatar.substring(avatar.indexOf("/files/") + 7)));

        AccountManager.getInstance().logout();
        logIn(account);
        assertEquals("新昵称", AccountManager.getInstance().getLoginUser().getName());
        assertEquals(avatar, AccountManager.getInstance().getLoginUser().getAvatar());
    }

    @Test
    public void bindingAPhoneWithAWrongVerifyCodeIsRefused() {
        String email = "mail" + newAccount() + "@example.com";
        server.addUser(email, "小钱", app.device.vendor.FunctionUtils.encrypt("secret1"));
        logIn(email);
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_phone).performClick();
        BindPhoneOrEmailAct bind = startNext(BindPhoneOrEmailAct.class);

        String phone = newAccount();
        AppTest.<EditText>view(bind, R.id.et_email).setText(phone);
        bind.findViewById(R.id.btn_countdown).performClick();
        String code = sentCode();

        // A wrong code: the app's own check refuses it; the code the app lets through unchecked
        // ("1314") the stand-in refuses.
        enterCode(bind, code.equals("111111") ? "222222" : "111111");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        enterCode(bind, "1314");
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"), 100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        assertFalse(bind.isFinishing());
        assertNull(AccountManager.getInstance().getLoginUser().getPhone());

        enterCode(bind, code);
        settle(bind::isFinishing, 100);
        assertEquals(phone, AccountManager.getInstance().getLoginUser().getPhone());
        assertTrue(AppTest.<TextView>view(profile, R.id.txt_phone).getText().toString().contains(phone));
        AccountManager.getInstance().logout();
        logIn(phone);
    }

    @Test
    public void currentAccountVerifiedAgainAfterBackFromTheNewAccountStepLeadsToThatStepAgain() throws IOException {
        // A user of an email with a phone bound from a tablet; the phone is the account changed.
        String email = "mail" + newAccount() + "@example.com";
        server.addUser(email, "小钱", app.device.vendor.FunctionUtils.encrypt("secret1"));
        String token = post("account/login", null, "v=" + email + "&pwd=" + app.device.vendor.FunctionUtils.encrypt("secret1"))
                .getAsJsonObject("data").get("token").getAsString();
        String phone = newAccount();
        String bindCode = post("account/getverifycode", null, "v=" + phone + "&t=3").get("em").getAsString().substring(4);
        post("account/bindaccount", token, "account=" + phone + "&code=" + bindCode);
        logIn(email);
        ChangePhoneOrEmailAct change = Robolectric.buildActivity(ChangePhoneOrEmailAct.class).setup().get();
        Toolbar toolbar = view(change, R.id.activity_toolbar_id);
        AppTest.<EditText>view(change, R.id.account_input).setText(phone);
        change.findViewById(R.id.btn_get_verify_code).performClick();
        AppTest.<EditText>view(change, R.id.verify_code_input).setText(sentCode());
        change.findViewById(R.id.btn_verify_code).performClick();
        settle(() -> change.getSupportFragmentManager().getBackStackEntryCount() == 1, 100);
        assertEquals(change.getString(R.string.change_phone_step_bind), toolbar.getTitle().toString());

        // Back to the first form, and the current account verified again.
        change.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        change.findViewById(R.id.btn_verify_code).performClick();
        settle(() -> change.getSupportFragmentManager().getBackStackEntryCount() == 1, 100);
        assertEquals(1, change.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(change.getString(R.string.change_phone_step_bind), toolbar.getTitle().toString());
        assertFalse(change.isFinishing());
        assertEquals(phone, AccountManager.getInstance().getLoginUser().getPhone());
    }

    @Test
    public void accountDeletedWithItsPasswordCannotLogInAgain() {
        String account = logInNewUser(false);
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_delete_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CancelAccountAct cancel = startNext(CancelAccountAct.class);
        cancel.findViewById(R.id.btn_confirm).performClick();
        settle(() -> cancel.findViewById(R.id.et_pwd) != null, 10);

        AppTest.<EditText>view(cancel, R.id.et_pwd).setText("wrong1");
        cancel.findViewById(R.id.btn_next).performClick();
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码错误"), 100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码错误"));
        assertTrue(AccountManager.getInstance().isLogin());

        AppTest.<EditText>view(cancel, R.id.et_pwd).setText("secret1");
        cancel.findViewById(R.id.btn_next).performClick();
        settle(cancel::isFinishing, 100);
        assertFalse(AccountManager.getInstance().isLogin());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTest.<EditText>view(login, R.id.login_account_input).setText(account);
        AppTest.<EditText>view(login, R.id.login_password_input).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("账号或密码错误"), 100);
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void loginRecordOfAnotherDeviceRemovedOnItsScreenEndsThatDevicesLogin() throws IOException {
        String account = logInNewUser(false);
        String otherToken = post("account/login", null, "v=" + account + "&pwd=" + app.device.vendor.FunctionUtils.encrypt("secret1"))
                .getAsJsonObject("data").get("token").getAsString();

        LoginRecordAct records = Robolectric.buildActivity(LoginRecordAct.class).setup().get();
        settle(() -> records.recyclerView != null, 100);
        RecyclerView list = records.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        int other = positionShowing(list, "Pixel Tablet");
        list.findViewHolderForAdapterPosition(other).itemView.findViewById(R.id.login_record_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> list.getAdapter().getItemCount() == 1, 100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(list, "当前设备"));

        assertEquals(401, post("account/loginrecords", otherToken, "").get("ec").getAsInt());
    }

    /** A call to the stand-in from another device (a tablet), with the token when given. */
    private static JsonObject post(String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("devid", "tablet-1");
        c.setRequestProperty("devname", "Pixel Tablet");
        if (token != null) c.setRequestProperty("utoken", token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void enterCode(BindPhoneOrEmailAct bind, String code) {
        AppTest.<EditText>view(bind, R.id.et_verifycode).setText(code);
        bind.findViewById(R.id.btn_next).performClick();
    }
}
