/*
 * Presenter contract that reloads asset type entries, flagged by whether the user asked.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.XPresenter;

public interface AssetTypePresenter extends XPresenter<AssetTypeView> {
    void startRefresh(boolean fromUser);
}
