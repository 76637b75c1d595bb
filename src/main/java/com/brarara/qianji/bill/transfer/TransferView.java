/*
 * View type for the transfer screen, adding nothing to XView.
 */
package com.brarara.qianji.bill.transfer;

import com.brarara.arc.mvp.base.XView;

public interface TransferView extends XView {
}
