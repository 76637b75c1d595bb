package com.brarara.qianji.asset.detail.mvp;

import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.bill.IBillPresenter;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

/**
 * 账户详情页Contract
 */

public interface AssetDetailContract {

    /**
     * Bill operations such as deleteBill come from IBillPresenter; this adds paging, deleting and
     * editing for one account.
     */
    interface Presenter extends IBillPresenter<View> {

        void refreshRecords();

        void loadMoreRecords();

        void startDelete();

        void gotoEdit();

        void showAsset(AssetAccount account);
    }

    interface View extends IView<Presenter> {
        /**
         * A null list means loading failed; fromRefresh chooses which loading state ends.
         */
        void onGetRecords(List<Bill> list, boolean fromRefresh, boolean canLoadMore);

        /**
         * On success the view closes its screen.
         */
        void onDeleted(boolean success);

        void showAsset(AssetAccount account);
    }

}
