/*
 * Contract for the asset line screen's presenter: it is paired with AssetLineView, and load is
 * called with one account and a month range.
 */
package assetline;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.filter.filters.DateFilter;

public interface AssetLinePresenter extends XPresenter<AssetLineView> {

    /**
     * Loads the account's snapshots from startMonth to endMonth.
     */
    void load(AssetAccount asset, DateFilter startMonth, DateFilter endMonth);
}
