/*
 * Runs auto-record end to end under Robolectric. An accessibility service is enabled and connected
 * by hand, switched on from QianjiAutoHomeActivity, then given a built window of another app whose
 * node tree holds an amount and a payee. The service's reaction is followed through the next
 * started service intent, which the test runs itself as AutoBillFloatingService, and the last view
 * added to the window manager is the card or prompt to check. Saved bills are read from the local
 * bill table for the last hour, and the trial state comes from the server object of AppTest.
 */
package com.brarara.qianji.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.auto.floatview.AutoBillFloatingService;
import com.brarara.qianji.auto.floatview.AutoBillFloatingView;
import com.brarara.qianji.auto.floatview.DuplicateBillPromptView;
import com.brarara.qianji.auto.log.AutoBillLogListActivity;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.Bill;
import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.google.android.material.switchmaterial.SwitchMaterial;

import tc.AutoServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Job 26: the accessibility service reads a payment screen of another app, the floating card
 * shows the bill and saves it; the trial on the stand-in server gates it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRecordTest extends AppTest {

    private ServiceController<SelectToSpeakService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** The system enables the service and connects it, as after the user turned it on in settings. */
    private SelectToSpeakService connectService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The secure setting lists the service by package and class, as the system records an
        // enabled accessibility service.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + SelectToSpeakService.class.getName());
        // Overlays are allowed, so the floating card can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(SelectToSpeakService.class).create();
        // onServiceConnected is protected on AccessibilityService, so it is reached by reflection
        // to run the service's connection setup.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service.get());
        return service.get();
    }

    /** Turns auto-record on from its home screen; a user without VIP starts the trial there. */
    private static QianjiAutoHomeActivity switchOn(SelectToSpeakService reader) {
        QianjiAutoHomeActivity home = Robolectric.buildActivity(QianjiAutoHomeActivity.class).setup().get();
        SwitchMaterial statusSwitch = view(home, R.id.home_swicth);
        statusSwitch.performClick();
        // Wait for the switch to turn on; the service must then report that it is recording.
        settle(statusSwitch::isChecked, 100);
        assertTrue(reader.isRecording());
        return home;
    }

    /** A payment app's result screen: its window changes, with this node tree. */
    private static void showPaymentScreen(SelectToSpeakService service, String app, String amount, String payee) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        // The four texts become children of one root in this order: the success text, the amount,
        // the payee label, the payee.
        for (String text : new String[]{"支付成功", amount, "收款方", payee}) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setText(text);
            shadowOf(root).addChild(node);
        }
        // The event carries only the package name, and the service reads the texts from the root
        // set here as its active window.
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(app);
        service.onAccessibilityEvent(event);
    }

    /** The floating service the receiver started, run with its intent; the view it put on screen. */
    private static View shownByFloatingService() {
        settle(() -> false, 5);
        // The next started service intent is taken from the app, and it must target
        // AutoBillFloatingService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoBillFloatingService.class.getName(), started.getComponent().getClassName());
        // The service is built and started with that same intent, since nothing else runs it here.
        Robolectric.buildService(AutoBillFloatingService.class, started).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The most recently added window view is the one this start put on screen.
        return shown.get(shown.size() - 1);
    }

    private static List<Bill> billsToday() {
        long now = System.currentTimeMillis() / 1000L;
        // Bills from an hour ago to a minute ahead, for the current book and user.
        return new BillDbHelper().getListByTime(BookManager.getInstance().getCurrentBookId(), -1, now - 3600, now + 60,
                AccountManager.getInstance().getLoginUserID(), -1, true, null);
    }

    @Test
    public void paymentScreenBecomesCardThatSavesTheBill() throws Exception {
        logInNewUser(false);
        SelectToSpeakService reader = connectService();
        switchOn(reader);

        showPaymentScreen(reader, "com.example.pay", "¥23.50", "便利店");
        AutoBillFloatingView card = (AutoBillFloatingView) shownByFloatingService();
        settle(() -> false, 20);
        // ¥23.50 read from the screen shows as 23.5 on the card.
        assertTrue(((TextView) card.findViewById(R.id.view_b_amount)).getText().toString().contains("23.5"));

        card.findViewById(R.id.view_b_btn_save).performClick();
        // Saving from the card stores exactly one bill, with the amount, the payee as its remark,
        // and some category.
        List<Bill> bills = billsToday();
        assertEquals(1, bills.size());
        assertEquals(23.5, bills.get(0).getMoney(), 0.001);
        assertEquals("便利店", bills.get(0).getRemark());
        assertNotNull(bills.get(0).getCategory());
        AutoBillLogListActivity logs = Robolectric.buildActivity(AutoBillLogListActivity.class).setup().get();
        // The save also appears once in the auto-record log list.
        assertEquals(1, AppTest.<RecyclerView>view(logs, R.id.list).getAdapter().getItemCount());

        // The same payment read from another app a moment later is flagged before any card shows.
        showPaymentScreen(reader, "com.example.bank", "¥23.50", "便利店");
        assertTrue(shownByFloatingService() instanceof DuplicateBillPromptView);
    }

    @Test
    public void endedTrialRefusesAutoRecord() throws Exception {
        String account = logInNewUser(false);
        SelectToSpeakService reader = connectService();
        switchOn(reader);
        // The trial is ended on the server after the switch is already on.
        server.endTrial(account);

        // Back on the home screen the ended trial is read from the server and switches it off.
        QianjiAutoHomeActivity home = Robolectric.buildActivity(QianjiAutoHomeActivity.class).setup().get();
        SwitchMaterial statusSwitch = view(home, R.id.home_swicth);
        settle(() -> !reader.isRecording(), 50);
        assertFalse(statusSwitch.isChecked());
        statusSwitch.performClick();
        settle(() -> false, 5);
        assertFalse(statusSwitch.isChecked());
        // The trial type reads -1 once the server has been read.
        assertEquals(-1, AutoServiceManager.getTrialStatus().getType());

        showPaymentScreen(reader, "com.example.pay", "¥23.50", "便利店");
        settle(() -> false, 5);
        // With auto-record off, the payment screen starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aiMatchTakesTheCategoryNamedOnTheScreen() throws Exception {
        logInNewUser(true);
        long bookId = BookManager.getInstance().getCurrentBookId();
        // Categories for the book are loaded first, so a match has names to pick from.
        new CateInitPresenterImpl(null).startRefresh(bookId, false);
        // Wait until getByType returns any category for the book.
        settle(() -> !new CategoryManager().getByType(AccountManager.getInstance().getLoginUserID(), bookId, 0, false, true).isEmpty(), 50);
        SelectToSpeakService reader = connectService();
        QianjiAutoHomeActivity home = switchOn(reader);
        // AI match is enabled through its row and the confirm dialog, and the looper is then idled
        // so that setting is in place before the payment.
        home.findViewById(R.id.home_ai_match_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        showPaymentScreen(reader, "com.example.pay", "¥18.00", "食堂午餐");
        AutoBillFloatingView card = (AutoBillFloatingView) shownByFloatingService();
        settle(() -> false, 20);
        card.findViewById(R.id.view_b_btn_save).performClick();
        // The payee 食堂午餐 contains the category name 午餐, and the saved bill takes that category.
        assertEquals("午餐", billsToday().get(0).getCategory().getName());
    }
}
