/*
 * Takes the amount typed for one selected bill, stores it in the fragment's selectedMoney, shows
 * it and refreshes the action button total.
 */
package com.brarara.qianji.bill.baoxiao;

import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.categoryselect.NumberInputDialog;
import com.brarara.qianji.data.model.Bill;

class MoneyInputCallback implements NumberInputDialog.Listener {
  final BaoXiaoListFragment fragment;
  final TextView moneyView;
  final Bill bill;

  MoneyInputCallback(BaoXiaoListFragment fragment, TextView moneyView, Bill bill) {
    this.fragment = fragment;
    this.moneyView = moneyView;
    this.bill = bill;
  }

  @Override
  public void onInput(NumberInputDialog inputDialog, double inputValue) {
    try {
      fragment.selectedMoney = inputValue;
      ViewAnimUtils.showMoney(moneyView, fragment.selectedMoney);
      // An amount equal to the bill's own money is stored as -1, the no-override value, so
      // submitBaoXiao sends a plain id list.
      if (fragment.selectedMoney == bill.getMoney()) {
        fragment.selectedMoney = -1;
      }
      fragment.updateMoneyText();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  @Override
  public void onDismiss() {
  }
}
