package com.brarara.qianji.storage.db.helper;

import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;

import java.util.List;

/**
 * The bill store as the bill list sheets use it, with the checkers they filter by.
 */
public class BillDaoHelper extends BillRepository {

    /**
     * Spending of a parent category and its sub categories, for a budget.
     */
    public List<Bill> getListByParentCateIdForBudget(long bookId, int type, long startInSec, long endInSec,
            String userId, final long parentCateId) {
        return getListByTime(bookId, type, startInSec, endInSec, userId, -1, true, new BillChecker<Bill>() {
            @Override
            public boolean check(Bill bill) {
                Category category = bill.getCategory();
                boolean inCategory = bill.getCategoryId() == parentCateId || (category != null && category.getParentId() == parentCateId);
                return inCategory && (bill.isAllSpend() || bill.isBaoXiao());
            }
        });
    }

    /**
     * Keeps the bills a daily statistic counts: spending, reimbursements, income and transfers
     * that cost a fee.
     */
    public static class StatBillChecker implements BillChecker<Bill> {
        @Override
        public boolean check(Bill bill) {
            return bill.isAllSpend() || bill.isBaoXiao() || bill.isAllIncome() || bill.getTransFee() > 0;
        }
    }

    /**
     * Keeps the transfers and repayments that cost a fee.
     */
    public static class TransferFeeChecker implements BillChecker<Bill> {
        @Override
        public boolean check(Bill bill) {
            return bill.getTransFee() > 0;
        }
    }
}
