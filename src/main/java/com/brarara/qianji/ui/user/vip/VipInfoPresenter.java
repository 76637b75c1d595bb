/*
 * Presenter contract for the VIP page: one call that starts the config load.
 */
package com.brarara.qianji.ui.user.vip;

import com.brarara.arc.mvp.base.XPresenter;

public interface VipInfoPresenter extends XPresenter<VipInfoView> {

    void startLoad();

}
