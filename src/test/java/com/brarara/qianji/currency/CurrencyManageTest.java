/*
 * Drives CurrencyManageAct as a new user. The list must first show USD with its rate against CNY
 * and must leave out BTC. Then USD is picked in the base-currency sheet and confirmed. After that
 * every rate must switch to per-CNY form, USD must be written into BillImageConfig, and a freshly
 * built activity must still show it.
 */
package com.brarara.qianji.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.currency.manage.CurrencyManageAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import config.BillImageConfig;

/**
 * Job 36: the currency screen lists the server's fiat currencies with their rates in the base
 * currency; a base currency chosen there goes to the server's user config and stays after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyManageTest extends AppTest {

    @Test
    public void ratesFromServerAndBaseCurrencyKeptInUserConfig() {
        logInNewUser(false);
        ActivityController<CurrencyManageAct> controller = Robolectric.buildActivity(CurrencyManageAct.class).setup();
        CurrencyManageAct act = controller.get();
        View root = act.getWindow().getDecorView();
        settle(() -> textView(root, "USD") != null, 100);
        // The row joins symbol, name and rate with two spaces between each part, and 7.1 is the
        // CNY price of one USD while CNY is the base.
        assertNotNull(textView(root, "USD  美元  1 USD = 7.1 CNY"));
        // BTC being absent shows the list keeps out some of the currencies the server knows.
        assertNull(textView(root, "BTC"));

        act.findViewById(R.id.lv_base_currency).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        settle(() -> textView(sheet, "USD") != null, 20);
        ((View) textView(sheet, "USD").getParent()).performClick();
        settle(() -> false, 2);
        // the confirmation (the login screen's progress dialogs are shown too)
        AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && textView(dialog.getWindow().getDecorView(), act.getString(R.string.pointofbasecur)) != null)
                .findFirst().get();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With USD as the base each rate inverts: 1 / 7.1 = 0.14084…, shown to four places as
        // 0.1408. This text appearing therefore means the list was rebuilt against the new base.
        settle(() -> textView(root, "1 CNY = 0.1408 USD") != null, 100);
        assertEquals("USD", BillImageConfig.getBaseCurrency());
        assertEquals("USD", AppTest.<TextView>view(act, R.id.lv_base_currency_val).getText().toString());
        assertNotNull(textView(root, "1 CNY = 0.1408 USD"));

        // The first activity is torn down completely before a second is built, so the value the
        // second one shows cannot come from the first screen's views.
        controller.pause().stop().destroy();
        CurrencyManageAct again = Robolectric.buildActivity(CurrencyManageAct.class).setup().get();
        assertEquals("USD", AppTest.<TextView>view(again, R.id.lv_base_currency_val).getText().toString());
    }
}
