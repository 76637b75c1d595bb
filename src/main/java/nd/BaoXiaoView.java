/*
 * Callbacks through which the v2 reimbursement presenter hands back the bill list and the results
 * of reimbursing, undoing and upgrading. The presenter also reads the list type and a root Context
 * through this view.
 */
package nd;

import android.content.Context;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

/**
 * The v2 reimbursement screen as its presenter drives it.
 */
public interface BaoXiaoView extends XView {
    void onGetList(List<Bill> list);

    void onBaoXiaoFinished(boolean success);

    void onUndoFinished(boolean success);

    void onUpgradeV2(boolean success);

    BaoxiaoType getType();

    Context getRootContext();
}
