package com.brarara.qianji.savingplan.data;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.db.dbhelper.BaseDbHelper;
import com.brarara.qianji.db.AppDatabase;

import java.util.List;

/**
 * The saving plans the server sent, kept for the plan list, its sort page and the plan detail,
 * with the deposits sent along with each; a plan read back carries the sum of its deposits as
 * savedAmount.
 */
public class SavingPlanDao2 extends BaseDbHelper<SavingPlanDao, SavingPlan> {

    @Override
    public SavingPlanDao getDao() {
        return AppDatabase.getDaoSession().getSavingPlanDao();
    }

    public SavingPlan findById(String planId) {
        return withSavedAmount(dao.load(planId));
    }

    /**
     * The user's plans in their sort order.
     */
    public List<SavingPlan> listAllPlans(String userId) {
        List<SavingPlan> plans = dao.queryBuilder().where(SavingPlanDao.Properties.UserId.eq(userId))
                .orderAsc(SavingPlanDao.Properties.Sort).list();
        for (SavingPlan plan : plans) {
            withSavedAmount(plan);
        }
        return plans;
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
            for (SavingPlan plan : plans) {
                saveTransactions(plan);
            }
        }
    }

    @Override
    public boolean insertOrReplace(SavingPlan plan) {
        saveTransactions(plan);
        return super.insertOrReplace(plan);
    }

    /**
     * Replaces the plan's stored deposits with those the server sent along with it, if it sent them.
     */
    private void saveTransactions(SavingPlan plan) {
        if (plan.transactions == null) return;
        SavingTransactionDao transactions = AppDatabase.getDaoSession().getSavingTransactionDao();
        transactions.deleteInTx(transactions.listByPlan(plan.getUserId(), plan.getPlanId()));
        transactions.insertOrReplaceInTx(plan.transactions);
    }

    private SavingPlan withSavedAmount(SavingPlan plan) {
        if (plan != null) {
            // Summed apart and set once: the plan is the session's cached entity, which a screen
            // may be showing while another load sums it.
            double saved = 0;
            for (SavingTransaction transaction : AppDatabase.getDaoSession().getSavingTransactionDao().listByPlan(plan.getUserId(), plan.getPlanId())) {
                saved += transaction.getAmount();
            }
            plan.savedAmount = saved;
        }
        return plan;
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
