package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

/**
 * Generic submit contract; each account kind pairs a view with its matching presenter via the type
 * parameters below.
 */
class SubmitAssetContract {

    /**
     * P ties a view to the presenter type that drives it.
     */
    public interface View<P extends Presenter> extends IView<P> {

        void onEdit(AssetAccount account);

        void onAdd(AssetType type);

        /**
         * edit tells whether the submit updated an existing account or added a new one.
         */
        void onSubmitFinished(boolean edit, List<AssetAccount> list);

    }

    /**
     * V ties a presenter to its matching view type, so CommonPresenter only drives a CommonView,
     * and so on.
     */
    interface Presenter<V extends View> extends IPresenter<V> {

        void submitAsset(AssetAccount account);

        /**
         * Fills the form from an existing account before submitAsset is called.
         */
        void onEdit(AssetAccount account);

        void showAssetType(AssetType type);

    }

    /**
     * common asset account submit view
     */
    interface CommonView extends View<CommonPresenter> {

    }

    /**
     * common asset account submit presenter
     */
    interface CommonPresenter extends Presenter<CommonView> {

    }

    /**
     * credit asset account submit view
     */
    interface CreditView extends View<CreditPresenter> {

    }

    /**
     * credit asset account submit presenter
     */
    interface CreditPresenter extends Presenter<CreditView> {

    }

    /**
     * loan asset account submit view
     */
    interface LoanView extends View<LoanPresenter> {

    }

    /**
     * loan asset account submit presenter
     */
    interface LoanPresenter extends Presenter<LoanView> {

    }
}
