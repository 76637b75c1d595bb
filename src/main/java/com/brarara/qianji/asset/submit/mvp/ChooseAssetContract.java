/*
 * Declares the contract for picking an asset account from a list that can be shown and hidden. The
 * presenter's showAssetsWithoutLoan feeds accounts back through onGetAssets, and the view reports
 * the picked account to a listener.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

public class ChooseAssetContract {

    public interface Presenter extends IPresenter<View> {

        void showAssetsWithoutLoan();

    }

    public interface View extends IView<Presenter> {

        void setOnChooseAssetListener(OnAssetAccountChooseListener listener);

        void show();

        void hide();

        void onGetAssets(List<AssetAccount> assets);

    }

    public interface OnAssetAccountChooseListener {

        void onChooseAsset(AssetAccount account);

    }
}
