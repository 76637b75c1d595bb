/*
 * Actions the asset detail screen asks of its presenter: load an asset, refresh or page its bill
 * records, and delete the asset.
 */
package com.brarara.qianji.asset.detail.mvp;

import com.brarara.qianji.bill.BillPresenterContract;

public interface AssetDetailPresenter extends BillPresenterContract<AssetDetailView> {

    void loadAsset(long assetId);

    void loadMoreRecords();

    void refreshRecords(boolean makeRequest);

    void startDelete();
}
