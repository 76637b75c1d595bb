package com.brarara.qianji.savingplan.data;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.db.dbhelper.BaseDbHelper;
import com.brarara.qianji.db.AppDatabase;

import java.util.List;

/**
 * The saving plans the server sent, kept for the plan list, its sort page and the plan detail.
 */
public class SavingPlanDao2 extends BaseDbHelper<SavingPlanDao, SavingPlan> {

    @Override
    public SavingPlanDao getDao() {
        return AppDatabase.getDaoSession().getSavingPlanDao();
    }

    public SavingPlan findById(String planId) {
        return dao.load(planId);
    }

    /**
     * The user's plans in their sort order.
     */
    public List<SavingPlan> listAllPlans(String userId) {
        return dao.queryBuilder().where(SavingPlanDao.Properties.UserId.eq(userId))
                .orderAsc(SavingPlanDao.Properties.Sort).list();
    }

    /**
     * Replaces the logged-in user's plans with the server's full list.
     */
    public void savePlans(List<SavingPlan> plans) {
        dao.queryBuilder().where(SavingPlanDao.Properties.UserId.eq(AccountManager.getInstance().getLoginUserID()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        if (plans != null && !plans.isEmpty()) {
            dao.insertOrReplaceInTx(plans);
        }
    }

    /**
     * Stores the list order as each plan's sort value.
     */
    public void updateSort(List<SavingPlan> plans) {
        for (int i = 0; i < plans.size(); i++) {
            plans.get(i).setSort(i);
        }
        updateList(plans);
    }
}
