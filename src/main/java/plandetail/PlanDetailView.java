/*
 * Receives a plan's details; a null plan means there is none to show.
 */
package plandetail;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.savingplan.data.SavingPlan;
import com.brarara.qianji.savingplan.data.SavingTransaction;

import java.util.List;

/**
 * Receives a plan with its recorded and scheduled transactions; a null plan means it is gone.
 */
public interface PlanDetailView extends XView {
    /**
     * The list type is a wildcard, so a list of any SavingTransaction subtype can be passed.
     */
    void onGetData(SavingPlan plan, List<? extends SavingTransaction> transactions);
}
