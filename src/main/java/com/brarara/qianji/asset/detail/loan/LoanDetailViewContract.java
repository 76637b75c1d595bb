/*
 * View callback run when a finish request ends.
 */
package com.brarara.qianji.asset.detail.loan;

import com.brarara.arc.mvp.base.XView;

public interface LoanDetailViewContract extends XView {
    void onFinished(boolean z);
}
