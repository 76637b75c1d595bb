/*
 * Supplies the pages of the bill editor in two modes. Given an existing bill, every page is the
 * same editor, chosen by the bill's type. Given a bill type and book id, the page is chosen from
 * the position and the type. Page titles are taken from the string list.
 */
package com.brarara.qianji.ui.pager;

import androidx.fragment.app.FragmentManager;

import com.brarara.qianji.ui.fragment.BaseFragment;

import com.brarara.qianji.bill.add.AddBillCategoryFragment;
import com.brarara.qianji.bill.transfer.TransferFragment;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.adapter.BaseFragmentPagerAdapter;

import java.util.List;

public class BillPagerAdapter extends BaseFragmentPagerAdapter<String> {

    private Bill bill;

    /**
     * Both stay -1 when the constructor that takes a bill is used.
     */
    private int billType = -1;
    private long bookId = -1;

    public BillPagerAdapter(FragmentManager fm, List<String> list, Bill bill) {
        super(fm, list);
        this.bill = bill;
    }

    public BillPagerAdapter(FragmentManager fm, List<String> list, int billType, long bookId) {
        super(fm, list);
        this.billType = billType;
        this.bookId = bookId;
    }

    @Override
    public BaseFragment createFragment(int position) {
        // With an existing bill the position is ignored, and only the bill's type picks the
        // fragment.
        if (this.bill != null) {
            if (Bill.isAllTransfer(bill.getType())) {
                // 转账
                return TransferFragment.newInstance(this.bill);
            } else {
                return AddBillCategoryFragment.newInstance(this.bill);
            }
        } else if (position == 2 || Bill.isAllTransfer(this.billType)) {
            // 转账
            int autoType = billType <= 2 ? 2 : billType;
            return TransferFragment.newInstance(autoType, -1, bookId);
        } else {
            // Position 0 passes 0, and every other position passes 1.
            return AddBillCategoryFragment.newInstance(position == 0 ? 0 : 1);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the string at the same index in the list given to the constructor.
        return getData(position);
    }

}
