/*
 * Keeps asset account balances in step with bills. Static helpers build debt descriptions and
 * compute debt balances on the passed objects without saving anything. deleteSingleBill chooses
 * one of four reversal paths by bill kind. Each path loads accounts through AssetAccountManager,
 * reverses the bill's effect on money and on the optional LoanInfo totals, saves the accounts and
 * broadcasts asset-change actions. markBillDeleted then stores status 0 on the bill and broadcasts
 * the deletion, so balances are always reversed before the bill's status changes.
 */
package com.brarara.qianji.bill2;

import android.content.Intent;

import app.base.receiver.LocalBroadcast;
import app.log.Logger;
import app.ui.dialog.ArithUtils;

import com.brarara.qianji.asset.model.LoanInfo;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.widget.WidgetHelper;

import java.util.HashMap;
import java.util.Map;

public class BillOperator {

    /**
     * With no first account nothing changes, and with no second account only the first name is
     * used. Loan and repayment bills put the second name first, debt and receipt bills put the
     * first name first, and interest bills use only the second name. Any other kind gets a null
     * description. Example: first "A", second "B", loan bill gives "B-A".
     */
    public static void processZhaiwuBillDescInfo(Bill bill, AssetAccount assetAccount, AssetAccount assetAccount2) {
        if (assetAccount == null) {
            return;
        }
        if (assetAccount2 == null) {
            bill.setDescinfo(assetAccount.getName());
            return;
        }
        String descinfo = null;
        if (bill.isZhaiwuLoan() || bill.isZhaiWuHuanKuan()) {
            descinfo = assetAccount2.getName() + "-" + assetAccount.getName();
        } else if (bill.isZhaiwuDebt() || bill.isZhaiWuShouKuan()) {
            descinfo = assetAccount.getName() + "-" + assetAccount2.getName();
        } else if (bill.isZhaiWuLiXiIncome() || bill.isZhaiWuLiXiSpend()) {
            descinfo = assetAccount2.getName();
        }
        bill.setDescinfo(descinfo);
    }

    /**
     * Recomputes the debt asset's balance in memory for type codes 6, 7, 9 and 4; the caller must
     * save it. Without a LoanInfo, the totals count as 0 and only the balance changes.
     */
    public static void processZhaiwuCurrentAssetData(int type, double assetTotal, AssetAccount currentZhaiwuAsset, double money) {
        if (currentZhaiwuAsset == null) {
            return;
        }

        LoanInfo loanInfo = currentZhaiwuAsset.getLoanInfo();

        double newAssetMoney = currentZhaiwuAsset.getMoney();
        switch (type) {
            case 6: {
                // The difference assetTotal - money is taken off the LoanInfo total, and the
                // balance is newTotal + totalPay capped at 0. Example: total -1000, totalPay 200,
                // assetTotal 300, money 100 gives a difference of 200, a new total of -1200 and a
                // balance of -1000.
                double canPayMoney = ArithUtils.subtract(assetTotal, money);

                double totalMoney = loanInfo != null ? loanInfo.getTotalMoney() : 0;
                double totalPay = loanInfo != null ? loanInfo.getTotalpay() : 0;

                double newTotalMoney = totalMoney - canPayMoney;

                if (loanInfo != null) {
                    loanInfo.setTotalMoney(newTotalMoney);
                }

                newAssetMoney = newTotalMoney + totalPay;
                if (newAssetMoney > 0) {
                    //如果余额大于0了，那说明 已经还清了
                    newAssetMoney = 0;
                }
                break;
            }
            case 7: {
                // Mirror of type 6: the difference is added to the total, and the balance is
                // newTotal - totalPay floored at 0. Example: total 1000, totalPay 200, difference
                // 200 gives a new total of 1200 and a balance of 1000.
                double canPayMoney = ArithUtils.subtract(assetTotal, money);

                double totalMoney = loanInfo != null ? loanInfo.getTotalMoney() : 0;
                double totalPay = loanInfo != null ? loanInfo.getTotalpay() : 0;

                double newTotalMoney = totalMoney + canPayMoney;

                if (loanInfo != null) {
                    loanInfo.setTotalMoney(newTotalMoney);
                }

                newAssetMoney = newTotalMoney - totalPay;
                if (newAssetMoney < 0) {
                    //如果余额小于0了，那说明 已经还清了
                    newAssetMoney = 0;
                }
                break;
            }
            case 9: {
                // assetTotal is added to the balance, and any result at or above 0 becomes 0.
                // totalpay then grows by the absolute amount. Example: balance -500 with
                // assetTotal 200 gives -300; with assetTotal 600 it gives 0.
                newAssetMoney = ArithUtils.plus(newAssetMoney, assetTotal);
                if (newAssetMoney >= 0) {
                    newAssetMoney = 0;
                }
                if (loanInfo != null) {
                    loanInfo.setTotalpay(loanInfo.getTotalpay() + Math.abs(assetTotal));
                }
                break;
            }
            case 4: {
                // Works on the absolute balance, so the stored result is never negative. Example:
                // balance 500 with assetTotal 200 gives 300; with assetTotal 700 it gives 0.
                newAssetMoney = ArithUtils.subtract(Math.abs(newAssetMoney), assetTotal);
                if (newAssetMoney < 0) {
                    newAssetMoney = 0;
                }
                if (loanInfo != null) {
                    loanInfo.setTotalpay(loanInfo.getTotalpay() + Math.abs(assetTotal));
                }
                break;
            }
            default:
                // other types leave the asset untouched
                return;
        }

        // Reached only for the four handled types, since default returns before this line.
        currentZhaiwuAsset.setMoney(newAssetMoney);
    }

    /**
     * Applies a debt bill to the related accounts in memory without saving. Types 4 and 9 add or
     * subtract billTotal + billFee on aboutAsset1. Type 6 adds billTotal to aboutAsset1 and
     * subtracts billTransFee from aboutAsset2, and type 7 does the reverse. Each touched
     * aboutAsset1 gets its use count incremented, and other types change nothing. Example: type 4,
     * balance 100, total 50, fee 2 gives 152.
     */
    public static void processZhaiwuAboutAssetData(int type, double billTotal, double billFee
            , AssetAccount aboutAsset1, double billTransFee, AssetAccount aboutAsset2) {
        switch (type) {
            case 4: {
                if (aboutAsset1 != null) {
                    aboutAsset1.setMoney(ArithUtils.plus(aboutAsset1.getMoney(), billTotal + billFee));
                    //统计筹资的
                    aboutAsset1.addUserCount();
                }
                break;
            }
            case 9: {
                if (aboutAsset1 != null) {
                    aboutAsset1.setMoney(ArithUtils.subtract(aboutAsset1.getMoney(), billTotal + billFee));
                    //统计筹资的
                    aboutAsset1.addUserCount();
                }
                break;
            }
            case 6: {
                if (aboutAsset1 != null) {
                    aboutAsset1.setMoney(ArithUtils.plus(aboutAsset1.getMoney(), billTotal));
                    //统计筹资的
                    aboutAsset1.addUserCount();
                }

                if (aboutAsset2 != null) {
                    aboutAsset2.setMoney(ArithUtils.subtract(aboutAsset2.getMoney(), billTransFee));
                }
                break;
            }
            case 7: {
                if (aboutAsset1 != null) {
                    aboutAsset1.setMoney(ArithUtils.subtract(aboutAsset1.getMoney(), billTotal));
                    //统计筹资的
                    aboutAsset1.addUserCount();
                }

                if (aboutAsset2 != null) {
                    aboutAsset2.setMoney(ArithUtils.plus(aboutAsset2.getMoney(), billTransFee));
                }
                break;
            }
        }
    }

    /**
     * 新增了一条账单
     */
    public static void onAddBill(Bill bill, boolean isEdit, boolean isCopy, double totalWhenUpdateBill, long updateAssetId) {
        // Only broadcasts the bill with its edit flag locally and refreshes widgets; no balance
        // changes here.
        Intent intent = new Intent("com.free2017.broadcast.bill.submit");
        intent.putExtra("data", bill);
        intent.putExtra("is_edit", isEdit);
        LocalBroadcast.send(intent);
        WidgetHelper.update();
    }

    /**
     * 删除一笔账单
     *
     * @param bill         原账单
     */
    public boolean deleteSingleBill(Bill bill) {
        // Order matters because the first matching kind picks the reversal. A bill matching no
        // branch keeps its status, and false is returned.
        if (Bill.isAllTransfer(bill.getType())) {
            applyTransferBalance(bill);
            markBillDeleted(bill);
            return true;
        }

        if (bill.isAllSpend() || bill.isAllIncome() || bill.isBaoXiao()) {
            applyAssetBalance(bill);
            markBillDeleted(bill);
            return true;
        }

        if (bill.isZhaiWuShouKuan() || bill.isZhaiWuHuanKuan()) {
            revertLoanBalance(bill);
            markBillDeleted(bill);
            return true;
        }

        if (bill.isZhaiwuDebt() || bill.isZhaiwuLoan()) {
            applyLoanBalance(bill);
            markBillDeleted(bill);
            return true;
        }

        return false;
    }

    private void applyTransferBalance(Bill bill) {
        AssetAccountManager assetAccountManager = new AssetAccountManager();
        AssetAccount fromAsset = assetAccountManager.findById(bill.getFromid());
        AssetAccount toAsset = assetAccountManager.findById(bill.getTargetid());

        // Undoing a transfer refunds the source the amount plus the transfer fee, and takes back
        // only the amount from the target. Example: 100 with fee 2 from A at 500 to B at 300
        // leaves A at 602 and B at 200.
        if (fromAsset != null) {
            //转出的钱 加到钱里面
            fromAsset.setMoney(ArithUtils.plus(fromAsset.getMoney(), bill.getMoney(), bill.getTransFee()));
            assetAccountManager.update(fromAsset);
        }

        if (toAsset != null) {
            //转入的钱 去掉
            toAsset.setMoney(ArithUtils.subtract(toAsset.getMoney(), bill.getMoney()));
            assetAccountManager.update(toAsset);
        }
        // Both broadcasts go out even when an account was not found, in which case the intent
        // carries null for it.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
        Intent intent = new Intent("com.free2017.broadcast.asset.changed_single");
        intent.putExtra("data", fromAsset);
        intent.putExtra("data2", toAsset);
        LocalBroadcast.send(intent);
    }

    private void markBillDeleted(Bill bill) {
        if (Logger.isDebug()) {
            Logger.d("BillDataHelper", "删除账单 " + bill);
        }
        // The bill is kept and saved with status 0 instead of being removed, and then listeners
        // are told it was deleted.
        bill.setStatus(0);
        new BillRepository().saveOrUpdateBill(bill);
        BroadcastSender.sendOnDeleteBill(bill);
    }

    /**
     * 更新 资产 的值
     */
    private void applyAssetBalance(Bill bill) {
        AssetAccountManager assetAccountManager = new AssetAccountManager();
        final long billAssetId = bill.getAssetid();

        // Collects each changed account once by id, so every account is saved and announced
        // exactly once even when two adjustments hit it.
        Map<Long, AssetAccount> assetAccountMap = new HashMap<>();

        //删除的是 消费/收入/报销==》 那这里 资产 的值 要update
        //把 返还的 给 资产
        if (billAssetId > 0) {
            AssetAccount assetAccount = assetAccountManager.findById(billAssetId);

            if (assetAccount != null) {
                if (bill.isAllSpend() || bill.isBaoXiao()) {
                    //加 金额
                    assetAccount.setMoney(ArithUtils.plus(assetAccount.getMoney(), Math.abs(bill.getMoney())));
                    assetAccountMap.put(assetAccount.getId(), assetAccount);
                } else if (bill.isAllIncome()) {
                    assetAccount.setMoney(ArithUtils.subtract(assetAccount.getMoney(), Math.abs(bill.getMoney())));
                    assetAccountMap.put(assetAccount.getId(), assetAccount);
                }
            }
        }

        /**
         * 如果有报销额 的 那就要 处理 报销金额
         */
        if (bill.isBaoXiao() && bill.hasBaoXiaoed()) {

            long baoxiaoAssetId = bill.getBaoXiaoAssetId();
            // Checks the map first, so an account already adjusted above is reused instead of
            // reloaded, which would drop that adjustment.
            AssetAccount baoXiaoAssetAccount = assetAccountMap.get(baoxiaoAssetId);
            if (baoXiaoAssetAccount == null) {
                baoXiaoAssetAccount = assetAccountManager.findById(baoxiaoAssetId);
            }

            if (baoXiaoAssetAccount != null) {
                //报销 金额  返还金额 变红
                baoXiaoAssetAccount.setMoney(ArithUtils.subtract(baoXiaoAssetAccount.getMoney(), Math.abs(bill.getBaoxiaoedMoney())));
                assetAccountMap.put(baoXiaoAssetAccount.getId(), baoXiaoAssetAccount);
            }
        }

        for (Long mapAssetId : assetAccountMap.keySet()) {
            AssetAccount assetAccount = assetAccountMap.get(mapAssetId);
            // Only accounts whose update reports success are logged and announced.
            if (assetAccountManager.update(assetAccount)) {
                //更新成功的 要通知 资产更新
                Logger.d("TST", "======更新资产 " + mapAssetId + "  " + assetAccount.getName());
                BroadcastSender.onAssetUpdated(assetAccount);
            }
        }
    }

    /**
     * 删除一笔账单的时候，调用这个方法，重新计算关联的资产的金额
     *
     * @param bill         账单
     */
    private void applyLoanBalance(Bill bill) {
        AssetAccountManager assetAccountManager = new AssetAccountManager();
        AssetAccount currentZhaiwuAsset = assetAccountManager.findById(Bill.getZhaiwuCurrentAssetId(bill));

        boolean isDebt = bill.isZhaiwuDebt();

        // Debt bills reverse with +money and loan bills with -money. The same signed value adjusts
        // the debt asset and its LoanInfo total, and its negation adjusts the related asset.
        double updateBillMoney = bill.getMoney();
        if (!isDebt) {
            updateBillMoney = 0 - updateBillMoney;
        }

        if (currentZhaiwuAsset != null) {
            // The clamp depends on account kind: a loan account cannot go below 0, and a debt
            // account cannot go above 0. Example: a loan account at 300 with a loan bill of 500
            // gives -200, which is clamped to 0.
            double newWMoney = ArithUtils.plus(currentZhaiwuAsset.getMoney(), updateBillMoney);

            if (currentZhaiwuAsset.isLoan()) {
                if (newWMoney < 0) {
                    newWMoney = 0;
                }
            } else if (currentZhaiwuAsset.isDebt()) {
                if (newWMoney > 0) {
                    newWMoney = 0;
                }
            }

            currentZhaiwuAsset.setMoney(newWMoney);

            LoanInfo loanInfo = currentZhaiwuAsset.getLoanInfo();
            if (loanInfo != null) {
                // The LoanInfo total is moved by the unclamped amount, so it can differ from the
                // clamped balance.
                loanInfo.setTotalMoney(loanInfo.getTotalMoney() + updateBillMoney);
            }

            assetAccountManager.update(currentZhaiwuAsset);
            BroadcastSender.sendValueAction("com.free2017.broadcast.asset.changed_single", currentZhaiwuAsset);
        }

        // A related id of 0 or less means there is no related account to adjust.
        if (Bill.getZhaiwuAboutAssetId(bill) > 0) {
            AssetAccount aboutAsset = assetAccountManager.findById(Bill.getZhaiwuAboutAssetId(bill));
            if (aboutAsset != null) {
                // The related account moves opposite to the debt asset. Example: a loan bill of
                // 500 adds 500 to it.
                aboutAsset.setMoney(ArithUtils.plus(aboutAsset.getMoney(), 0 - updateBillMoney));
                assetAccountManager.update(aboutAsset);
                BroadcastSender.sendValueAction("com.free2017.broadcast.asset.changed_single", aboutAsset);
            }
        }
        // Sent once after both accounts are handled, whether or not either one was found.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
    }

    /**
     * 撤销债务的时候
     * 对资产进行对应的再次处理，把撤销的账单重新反一遍。
     */
    private void revertLoanBalance(Bill bill2Delete) {
        AssetAccountManager assetAccountManager = new AssetAccountManager();
        AssetAccount currentZhaiwuAsset = assetAccountManager.findById(Bill.getZhaiwuCurrentAssetId(bill2Delete));

        /********************************/
        //账单 负债部分
        /********************************/
        if (currentZhaiwuAsset != null) {
            // Debt accounts subtract the bill amount and loan accounts add it. Example: a debt
            // account at -800 with a bill of 200 becomes -1000.
            double newAssetMoney = 0;
            if (currentZhaiwuAsset.isDebt()) {
                //负债类型的账户
                newAssetMoney = ArithUtils.subtract(currentZhaiwuAsset.getMoney(), bill2Delete.getMoney());
            } else if (currentZhaiwuAsset.isLoan()) {
                //筹资类型的账户
                newAssetMoney = ArithUtils.plus(currentZhaiwuAsset.getMoney(), bill2Delete.getMoney());
            }
            LoanInfo loanInfo = currentZhaiwuAsset.getLoanInfo();
            if (loanInfo != null) {
                // totalpay is reduced only while it is positive. A LoanInfo total of exactly 0
                // overrides the computed balance with 0.
                if (loanInfo.getTotalpay() > 0) {
                    loanInfo.setTotalpay(loanInfo.getTotalpay() - bill2Delete.getMoney());
                }
                if (loanInfo.getTotalMoney() == 0) {
                    //如果剩余为0了 那就 算清了，变为0
                    newAssetMoney = 0;
                }
            }

            currentZhaiwuAsset.setMoney(newAssetMoney);
            assetAccountManager.update(currentZhaiwuAsset);
            BroadcastSender.sendValueAction("com.free2017.broadcast.asset.changed_single", currentZhaiwuAsset);
        }

        /********************************/
        //账单 借/还 应收 应还  部分
        /********************************/
        long aboutAssetId = Bill.getZhaiwuAboutAssetId(bill2Delete);
        // The related account is adjusted only for a positive id that resolves to an account.
        if (aboutAssetId > 0) {
            AssetAccount aboutAsset = assetAccountManager.findById(aboutAssetId);
            if (aboutAsset != null) {
                if (Logger.isDebug()) {
                    Logger.d("DeleteBill", "删除债务账单: " + bill2Delete);
                    Logger.d("DeleteBill", "删除债务账单，找到绑定的字长 " + aboutAsset.getName() + "  " + aboutAsset.getMoney() + " " + aboutAsset.getId());
                }

                // Repayment bills add the amount back to the related account, and receipt bills
                // take it off. Example: a repayment of 200 against a related account at 300 gives
                // 500.
                if (bill2Delete.isZhaiWuHuanKuan()) {
                    aboutAsset.setMoney(ArithUtils.plus(aboutAsset.getMoney(), bill2Delete.getMoney()));
                } else if (bill2Delete.isZhaiWuShouKuan()) {
                    aboutAsset.setMoney(ArithUtils.subtract(aboutAsset.getMoney(), bill2Delete.getMoney()));
                }
                assetAccountManager.update(aboutAsset);
                BroadcastSender.sendValueAction("com.free2017.broadcast.asset.changed_single", aboutAsset);

            }
        }
        // The general asset-changed action is broadcast last, after any per-account broadcasts.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
    }
}
