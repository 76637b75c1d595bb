/*
 * Splits one bill's amount into separate statistic buckets. fromBill picks a branch from the
 * bill's kind: spend, income, reimbursement or another type. It nets any refund against the
 * amount, applies the transfer fee or discount, and records amounts excluded from budget or count
 * in the flag fields. getTotalIncome and getTotalSpend then add the relevant buckets.
 */
package com.brarara.qianji.data.model

import app.ui.dialog.ArithUtils
import kotlin.math.abs

class BillStatItem(val type: Int) {

    /**
     * Plain spend after refunds; zero when prepareAdd is false.
     */
    var spend = 0.0
    var income = 0.0
    var transferFee = 0.0
    // 转账
    var transfer = 0.0
    var coupon = 0.0
    var bxValue = 0.0
    var bxValueOriginal = 0.0
    var notBxedValue = 0.0
    var hasBxedValue = 0.0
    var creditHuankuan = 0.0
    var refundValue = 0.0
    var refundIncome = 0.0
    var refundSpend = 0.0
    var imageCount = 0
    var edBaoxiaoValue = 0.0

    // 不计预算的总金额
    var totalFlagBudget = 0.0

    // 不计次/不计入的
    var totalFlagCount = 0.0

    /**
     * Coupon is not subtracted in either total; discounts stay in their own field.
     */
    fun getTotalIncome(): Double {
        return ArithUtils.add(income, bxIncome, refundIncome)
    }

    fun getTotalSpend(): Double {
        return ArithUtils.add(spend, bxSpend, transferFee, refundSpend)
    }

    /**
     * Set only by the reimbursement branch of fromBill.
     */
    var bxIncome = 0.0
    var bxSpend = 0.0

    companion object {
        /**
         * Uses the count flag rather than the budget flag to decide what is added.
         */
        fun fromBill(bill: Bill, s: String? = null): BillStatItem {
            return fromBill(bill, false, s)
        }

        fun fromBill(bill: Bill, byBudget: Boolean, s: String? = null): BillStatItem {
            val type = bill.type
            val item = BillStatItem(type)
            var toCount = bill.getMoneyForStat(s)
            val totalRefundMoneyForStat = bill.getTotalRefundMoneyStat(s)
            val feeForStat = bill.getTransFeeForStat(s)

            // When false, the main amounts stay zero, but some fields are still set, such as
            // refundIncome in the spend branch, the bxValue fields and the other-type fields.
            val prepareAdd = if (byBudget) !bill.isNotBudget() else !bill.isNotCount()
            if (bill.isAllSpend()) {
                // For example, spend 100 with refunds 30 gives spend 70; with refunds 130 it gives
                // refundIncome 30 and toCount 0.
                if (totalRefundMoneyForStat > 0) {
                    toCount = ArithUtils.subtract(toCount, totalRefundMoneyForStat)
                    if (toCount > 0) {
                        item.spend = toCount
                    } else {
                        item.refundIncome = abs(toCount)
                        toCount = 0.0
                    }
                } else {
                    item.spend = toCount
                }
                if (!prepareAdd) item.spend = 0.0
            } else if (bill.isAllIncome()) {
                // 收入减去退款后的金额，不影响后面的 toCount
                var incomeValue = toCount
                // For example, income 50 with refunds 80 gives refundSpend 30 and income 0, while
                // toCount keeps 50 for the flag fields.
                if (totalRefundMoneyForStat > 0) {
                    incomeValue = ArithUtils.subtract(toCount, totalRefundMoneyForStat)
                    if (!(incomeValue > 0)) {
                        if (prepareAdd) {
                            item.refundSpend = abs(incomeValue)
                        }
                        incomeValue = 0.0
                    }
                }
                if (prepareAdd) {
                    item.income = incomeValue
                }
            } else if (bill.isBaoXiao()) {
                // 先减退款，再减已报销金额
                var afterRefund = toCount
                if (totalRefundMoneyForStat > 0) {
                    afterRefund = ArithUtils.subtract(toCount, totalRefundMoneyForStat)
                    if (!(afterRefund > 0)) {
                        if (prepareAdd)
                            item.refundIncome = abs(afterRefund)
                        afterRefund = 0.0
                    }
                }
                item.bxValue = afterRefund
                item.bxValueOriginal = toCount
                if (bill.hasBaoXiaoedCompat()) {
                    val value = bill.getTotalEDBaoxiaoMoneyStat(s)

                    item.hasBxedValue = value

                    // For example, 100 after refunds with 120 reimbursed gives -20, so bxIncome is
                    // 20 and toCount becomes 20.
                    toCount = ArithUtils.subtract(afterRefund, value)

                    if (toCount > 0) {
                        //报销
                        if (prepareAdd)
                            item.bxSpend = toCount
                    } else {
                        //收入
                        if (prepareAdd)
                            item.bxIncome = abs(toCount)
                        toCount = abs(toCount)
                    }
                } else {
                    //未开启报销计算
                    item.notBxedValue = afterRefund
                    toCount = 0.0
                }
            } else {
                when (type) {
                    2 -> {
                        item.transfer = toCount
                    }
                    3 -> {
                        item.creditHuankuan = toCount
                    }
                    else -> {
                        if (bill.isRefund()) {
                            // 退款
                            item.refundValue = toCount
                        } else if (type == 21) {
                            item.edBaoxiaoValue = toCount
                        }
                    }
                }
                // These types leave toCount at zero, so they never reach the flag fields.
                toCount = 0.0
            }

            // A positive fee counts as a fee, a negative one as a discount, and zero sets neither.
            if (feeForStat > 0) {
                // 手续费
                if (prepareAdd) {
                    item.transferFee = feeForStat
                }
            } else if (feeForStat < 0) {
                // 优惠
                if (prepareAdd) {
                    item.coupon = abs(feeForStat)
                }
            }

            val notBudget = bill.isNotBudget()
            val notCount = bill.isNotCount()
            // The flags follow the bill's own settings, independent of byBudget; a bill with
            // neither flag leaves both at zero.
            if (toCount != 0.0) {
                if (notBudget && notCount) {
                    // 不计预算 & 不计入
                    item.totalFlagBudget = toCount
                    item.totalFlagCount = toCount
                } else if (notBudget) {
                    //不计入预算
                    item.totalFlagBudget = toCount
                } else if (notCount) {
                    //不计入收支
                    item.totalFlagCount = toCount
                }
            }
            // 图片数量
            val images = bill.images
            item.imageCount = if (images == null) 0 else images.size
            return item
        }
    }
}
