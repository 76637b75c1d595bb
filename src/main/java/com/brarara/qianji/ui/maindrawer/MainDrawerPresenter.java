/*
 * Presenter contract: produce the unsynced-bill text for MainDrawerView.
 */
package com.brarara.qianji.ui.maindrawer;

import com.brarara.arc.mvp.base.XPresenter;

public interface MainDrawerPresenter extends XPresenter<MainDrawerView> {

    void getUnSyncString();
}
