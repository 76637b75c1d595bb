/*
 * Deletes an asset account and then cleans up the bills that reference it in the given book. Debt,
 * interest and transfer bills bound to the asset are deleted outright. Every other bill keeps its
 * record but has its asset, from and target links to the asset cleared before it is saved back.
 */
package com.brarara.qianji.bill2;

import app.log.Logger;
import app.ui.dialog.CollectionUtils;

import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

import java.util.ArrayList;
import java.util.List;

public class AssetDeleter {

    /**
     * 资产删除的时候，调用这个方法，删除资产下面的账单
     */
    private boolean deleteBillsOfAsset(String bookid, long assetid) {
        BillRepository billRepository = new BillRepository();
        List<Bill> billList = billRepository.listByAssetId(bookid, assetid, false);
        Logger.d("BillDaoHelper", "删除资产下面的账单 " + billList.size());
        // The list size is logged before this check, so the repository result must not be null. An
        // empty list returns false with nothing deleted or updated.
        if (CollectionUtils.isEmpty(billList)) {
            return false;
        }
        List<Bill> deleteList = new ArrayList<>();
        List<Bill> updateList = new ArrayList<>();
        // Each bill ends up in exactly one list. The first rule that matches queues it for
        // deletion and continue skips the rest. A debt bill whose asset id differs falls through
        // to the later rules.
        for (Bill bill : billList) {
            if (bill.isZhaiwuLoan()
                    || bill.isZhaiwuDebt()
                    || bill.isZhaiWuShouKuan()
                    || bill.isZhaiWuHuanKuan()) {
                if (bill.getAssetid() == assetid) {
                    deleteList.add(bill);
                    continue;
                }
            }

            if (bill.isZhaiWuLiXiSpend() || bill.isZhaiWuLiXiIncome()) {
                if (bill.getFromid() == assetid) {
                    Logger.d("BillDaoHelper", "删除利息 " + bill);
                    deleteList.add(bill);
                    continue;
                }
            }

            if (bill.isTransfer() || bill.isCreditHuanKuan()) {
                if (bill.getFromid() == assetid || bill.getTargetid() == assetid) {
                    deleteList.add(bill);
                    continue;
                }
            }

            // Surviving bills lose every link to the asset: asset becomes null, and from and
            // target ids become -1. The bill is queued for update even when none of the three ids
            // matched.
            if (bill.getAssetid() == assetid) {
                bill.setAsset(null);
            }
            if (bill.getFromid() == assetid) {
                bill.setFromid(-1);
            }
            if (bill.getTargetid() == assetid) {
                bill.setTargetid(-1);
            }
            updateList.add(bill);
        }

        //删除记录
        billRepository.deleteList(deleteList);
        //更新账单信息
        billRepository.updateList(updateList);
        Logger.d("BillDaoHelper", "删除资产下面的账单 " + billList.size() + "  deleteCount=" + deleteList.size() + "  updateCount=" + updateList.size());
        return true;
    }

    public boolean deleteSingleAsset(String bookid, AssetAccount assetAccount) {
        AssetAccountManager assetAccountManager = new AssetAccountManager();
        assetAccountManager.delete(assetAccount);
        // The account is removed before its bills are scanned. This method returns true whether or
        // not any bill referenced the asset.
        deleteBillsOfAsset(bookid, assetAccount.getId());
        return true;
    }
}
