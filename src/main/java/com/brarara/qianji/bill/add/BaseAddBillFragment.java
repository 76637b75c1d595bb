package com.brarara.qianji.bill.add;

import android.content.Context;
import android.os.Bundle;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * added a bill
 */
public abstract class BaseAddBillFragment extends BaseFragment {

    protected AddSuccessListener listener;
    /**
     * bill type for current adding/editing bill
     */
    protected int billType = 0;
    /**
     * if is editing bill, currently will not null
     */
    protected Bill editingBill;

    /**
     * The bill type is taken from the edited bill when there is one, otherwise from the arguments,
     * and defaults to 0.
     */
    public int getBillType() {
        return billType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (AddSuccessListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fragment adds a new bill of type 0.
        if (args != null) {
            editingBill = args.getParcelable("extra_edit_bill");
            if (editingBill != null) {
                billType = editingBill.getType();
            } else {
                billType = args.getInt("extra_bill_type", 0);
            }
        }
    }

    protected void notifyAddSuccess(Bill bill, boolean updateThisBill, boolean hasLimitIncount, double subMoney, long currentEditingBillOriginCategoryId) {
        if (listener != null) {
            listener.onAddSuccess(bill, updateThisBill, hasLimitIncount, subMoney, currentEditingBillOriginCategoryId);
        }
    }

    protected void saveBill(long bookId, double money, String remark, Calendar cal, AssetAccount account, boolean hasLimitIncount, boolean hasBaoXiao, ArrayList<String> images, double fee) {
        // if editing, use the origin bill to make some changes
        boolean updateThisBill = editingBill != null;
        // the new bill
        Bill bill = updateThisBill ? editingBill : new Bill();
        // set remark
        bill.setRemark(remark);
        // set dateTime
        bill.setTimeInSec(cal.getTimeInMillis() / 1000l);
        bill.setUpdateTimeInSec(DateUtils.currentTimeInSec());

        // set the bill type
        int billType = getBillType();
        // An expense marked as reimbursable is saved as type 5.
        if (billType == 0) {
            if (hasBaoXiao) {
                // the baoxiao bill
                billType = 5;
            }
        }
        // if is the baoxiao bill
        // restore it to the origin bill type
        else if (billType == 5) {
            // A type 5 bill goes back to type 0 only when the reimbursable mark is off and it is
            // not an already-reimbursed bill being edited.
            if (!(updateThisBill && bill.hasBaoXiaoed()) && !hasBaoXiao) {
                billType = 0;
            }
        }
        // record the current bill origin money
        double subMoney = updateThisBill ? bill.getMoney() : -1;
        long currentEditingBillOriginCategoryId = updateThisBill ? bill.getCategoryId() : -1;

        //new bill
        if (!updateThisBill) {
            bill.setBillid(FunctionUtils.generateId());
            bill.setCreatetimeInSec(DateUtils.currentTimeInSec());
        }

        //bill type
        bill.setType(billType);

        // publish user id
        bill.setUserid(AccountManager.getInstance().getLoginUserID());

        // set book id
        bill.setBookId(bookId);

        //apply the changes of the asset
        applyAssetChanges(bill, updateThisBill, hasLimitIncount, account, money, fee);

        // set the images
        bill.setImages(images);

        // set the fee
        if (fee > 0) {
            bill.setMoney(ArithUtils.subtract(money, fee));
        } else {
            bill.setMoney(money);
        }

        bill.setStatus(2);

        new BillRepository().saveOrUpdateBill(bill);

        //sync after add/edit a bill
        SyncManager.getInstance().syncAll(AccountManager.getInstance().getLoginUserID(), null);

        //reset the editing bill
        editingBill = null;

        notifyAddSuccess(bill, updateThisBill, hasLimitIncount, subMoney, currentEditingBillOriginCategoryId);
    }

    /**
     * Hook for subclasses to adjust account balances; by default it does nothing.
     */
    protected void applyAssetChanges(Bill bill, boolean isEditingBill, boolean hasLimitIncount, AssetAccount account, double money, double fee) {

    }

}
