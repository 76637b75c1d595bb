/*
 * Empty MVP contract pairing a package-private presenter typed to the public view interface.
 */
package com.brarara.qianji.bill.transfer;

import com.brarara.arc.mvp.base.BaseView;
import com.brarara.arc.mvp.base.IPresenterX;

public class TransferContract {

    interface Presenter extends IPresenterX<View> {

    }

    public interface View extends BaseView {

    }

}
