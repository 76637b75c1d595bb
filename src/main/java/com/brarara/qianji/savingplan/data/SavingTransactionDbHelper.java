package com.brarara.qianji.savingplan.data;

import com.brarara.qianji.data.db.dbhelper.BaseDbHelper;
import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The deposits of the saving plans, kept for the plan detail.
 */
public class SavingTransactionDbHelper extends BaseDbHelper<SavingTransactionDao, SavingTransaction> {

    @Override
    public SavingTransactionDao getDao() {
        return AppDatabase.getDaoSession().getSavingTransactionDao();
    }

    /**
     * The user's deposits into one plan, newest first.
     */
    public List<SavingTransaction> listByPlan(String userId, String planId) {
        return dao.queryBuilder().where(SavingTransactionDao.Properties.UserId.eq(userId),
                SavingTransactionDao.Properties.PlanId.eq(planId))
                .orderDesc(SavingTransactionDao.Properties.TimeInSec).list();
    }

    /**
     * Removes the plan's deposits; with delBills also the bills they were booked as.
     */
    public void deleteByPlan(String userId, String planId, boolean delBills) {
        List<SavingTransaction> transactions = listByPlan(userId, planId);
        if (delBills) {
            List<Long> billIds = new ArrayList<>();
            for (SavingTransaction transaction : transactions) {
                if (transaction.getBillId() > 0) {
                    billIds.add(transaction.getBillId());
                }
            }
            new BillDbHelper().deleteListByPK(billIds);
        }
        deleteList(transactions);
    }
}
