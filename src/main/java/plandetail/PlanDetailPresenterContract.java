/*
 * Asks for one plan's details by id. The answer arrives through PlanDetailView.onGetData.
 */
package plandetail;

import com.brarara.arc.mvp.base.XPresenter;

public interface PlanDetailPresenterContract extends XPresenter<PlanDetailView> {
    void loadPlanDetails(String planId);
}
