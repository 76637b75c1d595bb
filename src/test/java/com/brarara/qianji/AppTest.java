package com.brarara.qianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.LoginActivity;

import app.device.vendor.FunctionUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Base of the job tests: the stand-in server on the port of the app's default API host (one for the
 * whole run: the app caches the host once read), a user logged in through the app's login screen,
 * and the main looper (where Volley delivers) run until a result shows.
 */
public abstract class AppTest {

    protected static StubServer server;
    private static int accounts;

    @Before
    public void startServer() throws Exception {
        // Each test has a new Application, but LocalBroadcastManager is one for the JVM: a new one
        // keeps the receivers and pending broadcasts of earlier tests' activities out of this test.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        if (server == null) {
            server = new StubServer();
            server.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.default_api_host)).getPort());
        }
    }

    @After
    public void logOut() {
        if (AccountManager.getInstance().isLogin()) AccountManager.getInstance().logout();
    }

    /** A phone number no other test has used. */
    protected static String newAccount() {
        return String.format("139%08d", ++accounts);
    }

    /** Makes a user on the server with password "secret1" (VIP when asked), logs in as it and returns its account. */
    protected static String logInNewUser(boolean vip) {
        String account = newAccount();
        server.addUser(account, "小钱", FunctionUtils.encrypt("secret1"));
        if (vip) server.grantVip(account);
        logIn(account);
        return account;
    }

    /** Logs in through LoginActivity with password "secret1". */
    protected static void logIn(String account) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_input)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_input)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        settle(() -> AccountManager.getInstance().isLogin(), 100);
        assertTrue(AccountManager.getInstance().isLogin());
    }

    /** The main screen, started as the launcher leads to it, with its drawer opened from the bill page's menu button. */
    protected static MainActivity openDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        main.findViewById(R.id.main_toolbar_menu).performClick();
        settle(() -> main.findViewById(R.id.maindraw_account_ll) != null, 40);
        return main;
    }

    /** Builds the activity the app started last and returns it after checking its type. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Runs the main looper until done, or for the given rounds of 100 ms. */
    protected static void settle(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first visible TextView under root whose text contains the given text, or null. */
    protected static TextView textView(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view under root (root included) that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the visible view under root that shows the text, or the nearest clickable one holding it. */
    protected static void clickText(View root, String text) {
        View view = textView(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }
}
