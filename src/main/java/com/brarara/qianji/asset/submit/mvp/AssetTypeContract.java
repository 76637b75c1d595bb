/*
 * Declares the contract for an asset type list. The view asks the presenter for cached types, then
 * for a refresh only when one is needed, and reports the chosen type through a listener.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.model.AssetTypeItem;

import java.util.List;

public class AssetTypeContract {

    public interface Presenter extends IPresenter<View> {

        void loadCacheTypes();

        boolean needRefresh();

        void startRefresh();

    }

    public interface View extends IView<Presenter> {

        void setOnAssetChooseListener(OnAssetTypeChooseListener onAssetChooseListener);

        void onGetList(List<AssetTypeItem> list);

        void onShow();

    }

    /**
     * Called with the type of the row the user picked.
     */
    public interface OnAssetTypeChooseListener {
        void onChoosed(AssetType type);
    }

}
