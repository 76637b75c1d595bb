/*
 * Empty view interface extending XView, implemented by LoanPayAct.
 */
package com.brarara.qianji.asset.loanpay;

import com.brarara.arc.mvp.base.XView;

public interface LoanPayView extends XView {
}
