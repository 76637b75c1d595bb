/*
 * Ties a TransferView to the shared BasePX presenter base without extra behaviour.
 */
package com.brarara.qianji.bill.transfer;

import com.brarara.qianji.mvp.BasePX;

class TransferPresenterImpl extends BasePX<TransferView> implements TransferPresenter {

    TransferPresenterImpl(TransferView view) {
        super(view);
    }

}
