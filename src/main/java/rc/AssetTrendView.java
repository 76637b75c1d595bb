/*
 * Receives the month balance sheets that AssetTrendPresenter builds.
 */
package rc;

import com.brarara.arc.mvp.base.XView;

import java.util.List;

import qc.BalanceSheet;

public interface AssetTrendView extends XView {

    /**
     * The month sheets of the range asked for, oldest first.
     */
    void onGetData(List<BalanceSheet> list);
}
