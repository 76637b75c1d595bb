/*
 * Runs the VIP purchase and gift-address screens under Robolectric in a zh-CN configuration. Each
 * test logs in a fresh user and uses AppTest's server and helpers. Before each test the JVM-wide
 * default ProxySelector is replaced by OFFLINE, and it is restored afterwards, so only loopback
 * connections go direct. One test fails a payment, has the server mark the account's order paid,
 * then checks that a new VIP page turns the account VIP and lets the album open. Another test
 * enters a wrong VIP code. The third saves an address through the VIP page menu and reads it back
 * when the screen opens a second time.
 */
package com.brarara.qianji.ui.user.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.ui.user.vip.gift.UserAddressAct;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Job 31: VIP from a VIP gate, bought through Alipay (which can't pay here) or a VIP code, and the
 * gift address, against the stand-in server. In China, where the app offers Alipay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class VipTest extends AppTest {

    /**
     * Alipay's servers can't be had: the Alipay SDK is refused every host but this machine, as with
     * no network, so it answers unpaid on any machine.
     */
    private static final ProxySelector OFFLINE = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }

        // Failures are ignored, so the selector offers the same proxy again on the next attempt.
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };
    /**
     * Holds the default selector that was in force before the test so that goOnline can restore
     * it; the default is shared by the whole JVM, so leaving OFFLINE set would reach later tests
     * in the same process.
     */
    private ProxySelector proxies;

    @Before
    public void goOffline() {
        // This must be read before the swap; otherwise OFFLINE itself would be saved and never
        // undone.
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(OFFLINE);
    }

    @After
    public void goOnline() {
        // JUnit runs this after a failing test too, so a failed assertion does not leave the
        // process offline.
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void unpaidAlipayOrderLeavesNoVipAndAPaidOneOpensTheGatedAddImage() {
        String account = logInNewUser(false);
        // This tap comes while the account is not VIP, so the VIP page that startNext picks up
        // next is what the gated tap opened; the returned intent is not needed here.
        openImageAlbum();
        VipInfoActivity vip = startNext(VipInfoActivity.class);
        // Waits, with a bound of 100, until the page's list has an adapter before any button on
        // the page is used.
        settle(() -> AppTest.<RecyclerView>view(vip, R.id.recyclerview).getAdapter() != null, 100);
        vip.findViewById(R.id.vip_open_btn).performClick();
        settle(() -> false, 5);
        // The open button shows a dialog of payment choices, and the choice labelled
        // vip_pay_alipay is clicked inside that dialog's own view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), vip.getString(R.string.vip_pay_alipay));
        // Uses a bound of 300, three times the others, while waiting for the toast that reports
        // the failed payment.
        settle(() -> vip.getString(R.string.alert_trans_pay_failed).equals(ShadowToast.getTextOfLatestToast()), 300);
        assertEquals(vip.getString(R.string.alert_trans_pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isVip());

        // The payment service reports the order paid: the VIP page shows the user as VIP, and the
        // add-image action opens the album.
        assertTrue(server.reportOrderPaid(account));
        // A new VIP page is built after the order was reported paid, because the first page ran
        // its setup before that report.
        Robolectric.buildActivity(VipInfoActivity.class).setup();
        settle(() -> AccountManager.getInstance().isVip(), 100);
        assertTrue(AccountManager.getInstance().isVip());
        // The storage read permission is granted first so that the album tap ends in the
        // content-picker intent asserted next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_GET_CONTENT, openImageAlbum().getAction());
        // A second report for the same account answers false, so an order counts as paid only
        // once.
        assertFalse(server.reportOrderPaid(account));
    }

    @Test
    public void wrongVipCodeIsRefused() {
        logInNewUser(false);
        VipInfoActivity vip = Robolectric.buildActivity(VipInfoActivity.class).setup().get();
        settle(() -> AppTest.<RecyclerView>view(vip, R.id.recyclerview).getAdapter() != null, 100);
        vip.findViewById(R.id.vip_open_btn).performClick();
        settle(() -> false, 5);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), vip.getString(R.string.vip_pay_code));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), v -> v instanceof EditText)).setText("VIP-2024-FREE");
        clickText(input.getWindow().getDecorView(), vip.getString(android.R.string.ok));
        // String.valueOf turns a missing toast into the text "null", so contains never runs on
        // null while no toast has been shown yet.
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("会员码无效"), 100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("会员码无效"));
        assertFalse(AccountManager.getInstance().isVip());
    }

    @Test
    public void giftAddressSavedFromTheVipPageShowsWhenItOpensAgain() {
        logInNewUser(false);
        UserAddressAct address = openAddress();
        address(address, R.id.address_name).setText("钱小");
        address(address, R.id.address_phone).setText("13912345678");
        address(address, R.id.address_detail).setText("北京市海淀区一号");
        address.findViewById(R.id.address_submit).performClick();
        settle(address::isFinishing, 100);
        assertTrue(address.isFinishing());

        UserAddressAct again = openAddress();
        // The second screen's detail field is empty until the saved address reaches it, so the
        // test waits for it before comparing the fields.
        settle(() -> address(again, R.id.address_detail).length() > 0, 100);
        assertEquals("钱小", address(again, R.id.address_name).getText().toString());
        assertEquals("北京市海淀区一号", address(again, R.id.address_detail).getText().toString());
    }

    /** The VIP page's address menu item, on the page opened from a VIP gate. */
    private static UserAddressAct openAddress() {
        VipInfoActivity vip = Robolectric.buildActivity(VipInfoActivity.class).setup().get();
        settle(() -> AppTest.<RecyclerView>view(vip, R.id.recyclerview).getAdapter() != null, 100);
        Toolbar toolbar = view(vip, R.id.activity_toolbar_id);
        // Calls the page's menu handler with the item taken from its toolbar menu rather than
        // simulating a tap on the toolbar.
        vip.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_item_user_address));
        return startNext(UserAddressAct.class);
    }

    private static EditText address(UserAddressAct address, int id) {
        // Each address field is a TextInputLayout, so the EditText inside it is returned for
        // setting and reading text.
        return AppTest.<TextInputLayout>view(address, id).getEditText();
    }

    /** The add-bill screen's image panel: taps its album button and returns what that opened. */
    private static Intent openImageAlbum() {
        AddBillActivity add = Robolectric.buildActivity(AddBillActivity.class).setup().get();
        // Clears the activities already started, so the peek below sees only what these two taps
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The chip opens the image panel that holds the album button.
        add.findViewById(R.id.image_chip).performClick();
        add.findViewById(R.id.btn_image_album).performClick();
        // peekNextStartedActivity leaves the intent queued and gives null when the taps started
        // nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
