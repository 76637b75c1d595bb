/*
 * Callbacks the asset detail presenter drives: showing the asset, changing or removing one bill,
 * and delivering a page of records with cache, refresh and more-pages flags. They also report
 * whether a delete succeeded, and getContext is checked before broadcasts are handled.
 */
package com.brarara.qianji.asset.detail.mvp;

import android.content.Context;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface AssetDetailView extends XView {

    Context getContext();

    void onChangeBill(Bill bill, boolean isEdit);

    void onDeleteBill(Bill bill);

    void showAsset(AssetAccount asset);

    void onGetRecords(AssetAccount asset, List<Bill> records, boolean fromCache, boolean needRefresh, boolean hasMore);

    void onDeleted(boolean success);
}
