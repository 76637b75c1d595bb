/*
 * Presenter contract for the transfer screen, adding nothing to XPresenter.
 */
package com.brarara.qianji.bill.transfer;

import com.brarara.arc.mvp.base.XPresenter;

interface TransferPresenter extends XPresenter<TransferView> {
}
