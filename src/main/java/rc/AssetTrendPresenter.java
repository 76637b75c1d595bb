/*
 * Loads month balance sheets for a range, from stored snapshots or after fetching them from the
 * server. Results go to AssetTrendView.onGetData.
 */
package rc;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.filter.filters.DateFilter;

public interface AssetTrendPresenter extends XPresenter<AssetTrendView> {

    /**
     * Builds the month sheets from startMonth to endMonth from the stored snapshots.
     */
    void load(DateFilter startMonth, DateFilter endMonth);

    /**
     * Fetches the snapshots from the server, then loads.
     */
    void refreshSnapshot(boolean isDataChanged, DateFilter startMonth, DateFilter endMonth);
}
