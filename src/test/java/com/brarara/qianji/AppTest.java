package com.brarara.qianji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.bill.detail.BillDetailDialog;
import com.brarara.qianji.bill.mainlist.MainBillFragment;
import com.brarara.qianji.bill2.BillOperator;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.LoginActivity;

import app.device.vendor.FunctionUtils;
import app.volley.VolleyManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        if (server == null) {
            server = new StubServer();
            server.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.default_api_host)).getPort());
        }
    }

    @After
    public void logOut() throws ReflectiveOperationException {
        if (AccountManager.getInstance().isLogin()) AccountManager.getInstance().logout();
        // Singletons live for the whole run, each test has its own app and database: the next
        // test gets a new LocalBroadcastManager (so this test's screens no longer receive its
        // broadcasts), a new BookManager (on the next test's database) and reads the bill image
        // host from its own remote config.
        reset(LocalBroadcastManager.class, "mInstance");
        reset(BookManager.class, "instance");
        reset(RemoteConfig.class, "billImageHostCache");
        // A request still under way would deliver into the next test, to its looper and user.
        VolleyManager.getRequestQueue().cancelAll(request -> true);
    }

    private static void reset(Class<?> type, String singleton) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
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

    /** Builds the activity the app started next (waiting for it a while) and returns it after checking its type. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 50);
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

    /** The verify code of the stand-in's message (a toast), once it has come. */
    protected static String sentCode() {
        Pattern sent = Pattern.compile("验证码：(\\d{6})");
        settle(() -> sent.matcher(String.valueOf(ShadowToast.getTextOfLatestToast())).find(), 100);
        Matcher m = sent.matcher(String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), m.find());
        return m.group(1);
    }

    /** A category (type 0 spend, 1 income) of the current book, once the app has loaded the book's categories from the server. */
    protected static Category category(int type, String name) {
        CategoryManager categories = new CategoryManager();
        String user = AccountManager.getInstance().getLoginUserID();
        long book = BookManager.getInstance().getCurrentBookId();
        if (categories.findByName(user, book, type, name, false) == null) {
            new CateInitPresenterImpl(null).startRefresh(book, true);
            settle(() -> categories.findByName(user, book, type, name, false) != null, 50);
        }
        return categories.findByName(user, book, type, name, false);
    }

    /** A spend or income bill of the category at the time (seconds), stored and announced the way the add screen does it. */
    protected static Bill addBill(int type, String categoryName, double money, long timeInSec) {
        Bill bill = Bill.newInstance(type, categoryName, money, timeInSec, null);
        Category category = category(type, categoryName);
        bill.setCategoryId(category.getId());
        bill.setCategory(category);
        new BillRepository().saveOrUpdateBill(bill);
        BillOperator.onAddBill(bill, false, false, 0, -1);
        return bill;
    }

    /** Sends the unsynced bills to the server through the app's sync, as the drawer's sync does. */
    protected static void syncBills() {
        String user = AccountManager.getInstance().getLoginUserID();
        SyncManager.getInstance().syncAll(user, null);
        settle(() -> new BillRepository().getUnsyncBillCount(user) == 0, 100);
        assertEquals(0, new BillRepository().getUnsyncBillCount(user));
    }

    /** Lays the list out and clicks, or long-clicks, its item at the position. */
    protected static void clickItem(RecyclerView list, int position, boolean longClick) {
        layOut(list);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        if (longClick) item.performLongClick();
        else item.performClick();
    }

    /** A view of the dialog the activity shows as the fragment with this tag (a sheet or dialog). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T inSheet(FragmentActivity activity, String tag, int id) {
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 20);
        return (T) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    /** Lays the list out on a screen tall enough for all its items. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Whether the view, or a visible one under it, shows the text (lists laid out with all their items). */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof RecyclerView) layOut((RecyclerView) view);
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The adapter position of the list's item that shows the text, or -1. */
    protected static int positionShowing(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        return -1;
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

    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        return main;
    }

    protected static AddBillActivity openAdd(MainActivity main) {
        main.findViewById(R.id.main_fab_add).performClick();
        AddBillActivity add = startNext(AddBillActivity.class);
        // The categories come from the server on the first add.
        settle(() -> texts(add.findViewById(R.id.pager)).contains("餐饮"), 100);
        return add;
    }

    /** Picks the category on the shown page, types the amount on the calculator and the remark. */
    protected static void enter(AddBillActivity add, String category, String amount, String remark) {
        ViewPager pager = view(add, R.id.pager);
        assertTrue(click(pager.getChildAt(pager.getCurrentItem()), category));
        add.findViewById(R.id.deleteView).performLongClick();
        int[] keys = {R.id.zeroView, R.id.oneView, R.id.twoView, R.id.threeView, R.id.fourView, R.id.fiveView,
                R.id.sixView, R.id.sevenView, R.id.eightView, R.id.nineView};
        for (char c : amount.toCharArray()) add.findViewById(c == '.' ? R.id.dotView : keys[c - '0']).performClick();
        AppTest.<EditText>view(add, R.id.add_remark).setText(remark);
    }

    /** The texts of the visible text views under v. */
    protected static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return texts;
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the list item (a RecyclerView's child) that shows the text. */
    protected static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            View item = v;
            while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            return item.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The bill detail dialog of the month list, or null. */
    protected static BillDetailDialog detail(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof MainBillFragment) {
                return (BillDetailDialog) page.getChildFragmentManager().findFragmentByTag("bill_preview");
            }
        }
        return null;
    }

    /** The dialog shown last, once the main looper has run (a sheet shows on its next round). */
    protected static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
