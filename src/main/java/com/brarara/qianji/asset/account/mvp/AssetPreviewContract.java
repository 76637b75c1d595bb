/*
 * Groups the two package-private interfaces for the account overview screen. The presenter loads
 * assets, either as a refresh or not, and the view gets results from the local database or from
 * the API, plus header and scroll requests.
 */
package com.brarara.qianji.asset.account.mvp;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

/**
 * 账户详情首页Contract
 */

public class AssetPreviewContract {

    interface Presenter extends IPresenter<View> {
        void loadAssets(boolean refresh);
    }

    interface View extends IView<Presenter> {
        void refreshHeaderImage();

        void startLoad(boolean loadFromLocalDB);

        void onGetAssetsFromDB(List<AssetAccount> list);

        void onGetAssetsFromApi(boolean removeAll, List<AssetAccount> list);

        void scrollToTop();

    }

}
