/*
 * Shows CurrencyListSheet over a CurrencyManageAct host and checks both ways of building it. Given
 * a current symbol and a listener, it lists two items with CNY selected, hands the tapped USD
 * Currency to the listener and removes itself. Built with no arguments, its confirm text starts
 * CurrencyManageAct.
 */
package com.brarara.qianji.currency.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.currency.manage.CurrencyManageAct;
import com.brarara.qianji.data.model.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The currency sheet lists only the currencies kept to choose from (the server's CNY and USD, not
 * EUR), marks the given one, hands the tapped one to its listener and closes; its button opens the
 * currency screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyListSheetTest extends AppTest {

    @Test
    public void listsTheChosenCurrenciesAndHandsTheTappedOneOn() {
        logInNewUser(false);
        CurrencyManageAct host = Robolectric.buildActivity(CurrencyManageAct.class).setup().get();
        // The result goes into a one-slot array because the lambda may write an element of an
        // effectively final array but may not reassign a local.
        Currency[] chosen = new Currency[1];
        CurrencyListSheet sheet = new CurrencyListSheet("CNY", currency -> chosen[0] = currency);
        sheet.show(host.getSupportFragmentManager(), "currency");
        settle(() -> sheet.getDialog() != null, 20);
        View root = sheet.getDialog().getWindow().getDecorView();
        settle(() -> shows(root, "USD"), 100);
        RecyclerView list = (RecyclerView) find(root, v -> v instanceof RecyclerView);
        // Exactly two adapter items means nothing beyond the two kept currencies is bound, visible
        // or not.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(textView(root, "EUR"));
        // Selection is read on the label's parent row, where the sheet marks the symbol passed to
        // its constructor.
        assertTrue(((View) textView(root, "CNY").getParent()).isSelected());
        assertFalse(((View) textView(root, "USD").getParent()).isSelected());

        clickItem(list, positionShowing(list, "USD"), false);
        settle(() -> false, 2);
        assertEquals("USD", chosen[0].getSymbol());
        // isAdded being false shows the sheet dismissed itself after handing the currency on.
        assertFalse(sheet.isAdded());

        CurrencyListSheet again = new CurrencyListSheet();
        again.show(host.getSupportFragmentManager(), "currency");
        settle(() -> false, 2);
        clickText(again.getDialog().getWindow().getDecorView(), "确定");
        startNext(CurrencyManageAct.class);
    }
}
