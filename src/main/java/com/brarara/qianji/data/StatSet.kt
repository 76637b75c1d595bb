/*
 * StatSet gathers a period's bill statistics into one mutable object and works out totals on
 * demand. It holds two families of amounts. The flow fields (…In and …Out) are filled by the
 * addXxxIn and addXxxOut helpers, and totalFlowIn, totalFlowOut and inOutDiff read them. The
 * booked fields (_income, _spend, the baoxiao, refund and transfer fields, and the interest
 * fields) come mostly from copyFromBillStatItem, and totalIncome, totalSpend and getJieYu read
 * them. The type is parcelled by hand, so its reader and writer must keep one field order, and
 * getAverage writes per-unit figures into a second instance.
 */
package com.brarara.qianji.data

import android.os.Parcelable
import app.ui.dialog.ArithUtils
import com.brarara.qianji.data.model.BillStatItem

/**
 * Every field is a var with a zero or null default, so callers accumulate into one instance; as a
 * data class, equals, hashCode and copy cover every constructor property, the flow fields
 * included.
 */
data class StatSet(
    //本期内 收入
    var incomeIn: Double = 0.00,
    //本期内 报销收入
    var baoxiaoIn: Double = 0.00,
    //本期内 退款
    var refundIn: Double = 0.00,
    //本期内 转账转入
    var transferIn: Double = 0.00,
    //本期内 信用卡还款转入
    var creditHuanKuanIn: Double = 0.00,

    //本期内新增借出
    var zhaiwuDebtIn: Double = 0.00,

    //本期内 债务收款
    var zhaiwuShouKuanIn: Double = 0.00,

    //本期内 债务利息收款
    var zhaiwuLixiIn: Double = 0.0,

    var _income: Double = 0.00, //收入
    var baoxiaoIncome: Double = 0.00, //报销收入
    var refundIncome: Double = 0.00,//退款收入

    var refundSpend: Double = 0.00, //退款支出

    //本期利息收款
    var zhaiwuLixiIncome: Double = 0.0,

    //本期内支出
    var spendOut: Double = 0.00, //支出

    //本期内报销支出
    var baoxiaoOut: Double = 0.00,

    //本期内转账转出
    var transferOut: Double = 0.00,

    //本期内转账手续费
    var transferFeeOut: Double = 0.00,

    //本期内信用卡还款转出
    var creditHuanKuanOut: Double = 0.00,

    //本期内债务借入
    var zhaiwuLoanOut: Double = 0.00,

    //本期内债务还款
    var zhaiwuHuanKuanOut: Double = 0.00,

    //本期内债务利息支出
    var zhaiwuLixiOut: Double = 0.0,

    var _spend: Double = 0.00, //支出
    var baoxiaoSpend: Double = 0.00,         //报销支出
    var transferFee: Double = 0.00,         //转账手续费
    var zhaiwuLixiSpend: Double = 0.0,      //债务利息支出(应还)

    var baoXiao: Double = 0.00, //报销金额
    var totalNotBaoxiao: Double = 0.00,             //未报销支出 总金
    var totalHasBaoxiao: Double = 0.00,             //已报销总金额
    var totalNotBaoxiaoCount: Int = 0,              //未报销支出 条数
    var edBaoxiaoValue: Double = 0.00,              //excludedbaoxiao 排除了报销后的
    var transfer: Double = 0.00, //转账金额
    var creditHuanKuan: Double = 0.00, //信用卡还款金额
    var coupon: Double = 0.00,          //返现金额
    var refund: Double = 0.00, //退款金额
    var totalFlagBoth: Double = 0.00,               //总额
    var totalFlagCount: Double = 0.00,              //被标记的条数
    var totalFlagBudget: Double = 0.00,             //被标记的费用
    var spendCount: Int = 0,
    var incomeCount: Int = 0,
    var baoxiaoCount: Int = 0,
    var imageCount: Int = 0,
    var allSymbols: Set<String>? = null,             //中有多少种币种
    var filterSymbol: String? = null                 //存储过滤后选择的币种
) : Parcelable {

    // Parcelable written by hand (no parcelize plugin in this build): fields in declaration order.
    constructor(parcel: android.os.Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createStringArrayList()?.toSet(),
            parcel.readString())

    // The write order and the write types must match the secondary constructor's reads exactly,
    // since a parcel carries no field names; a new field must go in at the same position in both
    // places, and flags are ignored.
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeDouble(incomeIn)
        parcel.writeDouble(baoxiaoIn)
        parcel.writeDouble(refundIn)
        parcel.writeDouble(transferIn)
        parcel.writeDouble(creditHuanKuanIn)
        parcel.writeDouble(zhaiwuDebtIn)
        parcel.writeDouble(zhaiwuShouKuanIn)
        parcel.writeDouble(zhaiwuLixiIn)
        parcel.writeDouble(_income)
        parcel.writeDouble(baoxiaoIncome)
        parcel.writeDouble(refundIncome)
        parcel.writeDouble(refundSpend)
        parcel.writeDouble(zhaiwuLixiIncome)
        parcel.writeDouble(spendOut)
        parcel.writeDouble(baoxiaoOut)
        parcel.writeDouble(transferOut)
        parcel.writeDouble(transferFeeOut)
        parcel.writeDouble(creditHuanKuanOut)
        parcel.writeDouble(zhaiwuLoanOut)
        parcel.writeDouble(zhaiwuHuanKuanOut)
        parcel.writeDouble(zhaiwuLixiOut)
        parcel.writeDouble(_spend)
        parcel.writeDouble(baoxiaoSpend)
        parcel.writeDouble(transferFee)
        parcel.writeDouble(zhaiwuLixiSpend)
        parcel.writeDouble(baoXiao)
        parcel.writeDouble(totalNotBaoxiao)
        parcel.writeDouble(totalHasBaoxiao)
        // This is the only Int among the first 37 values, and the constructor reads it with
        // readInt at the same spot; reading it as a Double would shift every later field.
        parcel.writeInt(totalNotBaoxiaoCount)
        parcel.writeDouble(edBaoxiaoValue)
        parcel.writeDouble(transfer)
        parcel.writeDouble(creditHuanKuan)
        parcel.writeDouble(coupon)
        parcel.writeDouble(refund)
        parcel.writeDouble(totalFlagBoth)
        parcel.writeDouble(totalFlagCount)
        parcel.writeDouble(totalFlagBudget)
        parcel.writeInt(spendCount)
        parcel.writeInt(incomeCount)
        parcel.writeInt(baoxiaoCount)
        parcel.writeInt(imageCount)
        // The set travels as a list: a null set is written as a null list, and
        // createStringArrayList then returns null, so null survives the round trip; a non-null set
        // comes back in its iteration order.
        parcel.writeStringList(allSymbols?.toList())
        parcel.writeString(filterSymbol)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StatSet> {
            override fun createFromParcel(parcel: android.os.Parcel): StatSet = StatSet(parcel)

            override fun newArray(size: Int): Array<StatSet?> = arrayOfNulls(size)
        }
    }

    // The balance comes from the booked totals only, so transfers, credit-card repayments and debt
    // principal never affect it; with totalIncome 120 and totalSpend 85 the balance is 35.
    fun getJieYu(): Double {
        return ArithUtils.subtract(totalIncome(), totalSpend())
    }

    // Returns the plain income alone, without the reimbursement, refund and interest income that
    // totalIncome adds in.
    fun pureIncome(): Double {
        return _income
    }

    fun pureSpend(): Double {
        return _spend
    }

    //总 实际流入 - 实际流出
    fun inOutDiff(): Double {
        // Unlike getJieYu, this difference includes transfers, credit-card repayments and debt
        // principal, because it reads the flow fields rather than the booked ones.
        return ArithUtils.subtract(totalFlowIn(), totalFlowOut())
    }

    //总 实际流入(包含收入 报销收入 退款)
    fun totalFlowIn():Double{
        // All amounts go through ArithUtils rather than plain Double arithmetic.
        return ArithUtils.add(incomeIn, baoxiaoIn, refundIn, transferIn, creditHuanKuanIn,
                zhaiwuDebtIn, zhaiwuShouKuanIn, zhaiwuLixiIn)
    }

    //总 实际流出(包含支出 报销支出 转账 信用卡还款等)
    fun totalFlowOut():Double{
        // This reads transferFeeOut, not transferFee, so the flow side and the booked side keep
        // their fees in separate fields.
        return ArithUtils.add(spendOut, baoxiaoOut, transferOut, transferFeeOut, creditHuanKuanOut,
                zhaiwuLoanOut, zhaiwuHuanKuanOut, zhaiwuLixiOut)
    }

    /**
     * 总收入
     */
    fun totalIncome(): Double {
        // For example, _income 100 plus refundIncome 20, with the other two at zero, gives a total
        // income of 120.
        return ArithUtils.add(_income, baoxiaoIncome, refundIncome, zhaiwuLixiIncome)
    }

    /**
     * 总支出
     */
    fun totalSpend(): Double {
        // refundSpend and transferFee count as spending here, so a refund paid out or a transfer
        // fee lowers getJieYu.
        return ArithUtils.add(_spend, baoxiaoSpend, transferFee, zhaiwuLixiSpend, refundSpend)
    }

    /**
     * 总转帐
     */
    fun getTotalTransfer(): Double {
        // Credit-card repayments are treated as transfers in this total.
        return ArithUtils.add(transfer, creditHuanKuan)
    }

    /**
     * 计算平均值
     */
    fun getAverage(average: StatSet, count: Int = 1) {
        // The results go into average, not into this instance, and only booked fields are touched:
        // every flow field, totalNotBaoxiaoCount and filterSymbol on average keep their old
        // values. A count of zero returns at once and leaves average unchanged. Doubles are
        // divided directly, without ArithUtils.
        if (count == 0) return
        average._income = _income / count
        // The Int counts use integer division and truncate: an incomeCount of 7 over a count of 3
        // gives 2.
        average.incomeCount = incomeCount / count
        average._spend = _spend / count
        average.spendCount = spendCount / count
        average.baoXiao = baoXiao / count
        average.baoxiaoCount = baoxiaoCount / count
        average.baoxiaoIncome = baoxiaoIncome / count
        average.baoxiaoSpend = baoxiaoSpend / count
        average.totalNotBaoxiao = totalNotBaoxiao / count
        average.totalHasBaoxiao = totalHasBaoxiao / count
        average.edBaoxiaoValue = edBaoxiaoValue / count
        average.refund = refund / count
        average.refundIncome = refundIncome / count
        average.refundSpend=refundSpend/count
        average.creditHuanKuan = creditHuanKuan / count
        average.transfer = transfer / count
        average.transferFee = transferFee / count
        average.coupon = coupon / count
        average.totalFlagBudget = totalFlagBudget / count
        average.totalFlagCount = totalFlagCount / count
        average.totalFlagBoth = totalFlagBoth / count
        average.imageCount = imageCount / count
    }

    // Despite its name, this adds the item onto the current totals rather than replacing them, so
    // calling it once per item builds a running sum. No flow field is set here; those come from
    // the addXxxIn and addXxxOut callers.
    fun copyFromBillStatItem(statItem: BillStatItem) {
        // Counts can grow by more than one per item: an item with both income and refundIncome
        // above zero raises incomeCount by 2.
        addIncome(statItem.income)
        addSpend(statItem.spend)
        addBaoXiao(statItem.bxValue)
        addBaoxiaoIncome(statItem.bxIncome)
        addBaoxiaoSpend(statItem.bxSpend)
        addTotalNotBaoxiao(statItem.notBxedValue)
        addTotalHasBaoxiao(statItem.hasBxedValue)
        addEDBaoxiao(statItem.edBaoxiaoValue)
        addRefund(statItem.refundValue)
        addRefundIncome(statItem.refundIncome)
        addRefundSpend(statItem.refundSpend)
        addTransfer(statItem.transfer)
        addTransferFee(statItem.transferFee)
        addCreditHuanKuan(statItem.creditHuankuan)
        addCoupon(statItem.coupon)
        // Only the flag budget and the flag count are carried over; totalFlagBoth is not filled
        // anywhere in this class.
        copyFlag(statItem)
        addImageCount(statItem.imageCount)
    }

    // The zero checks only skip additions that change nothing, so negative values still get added,
    // and the adding uses plain += rather than ArithUtils.
    fun copyFlag(statItem: BillStatItem) {
        if (statItem.totalFlagBudget != 0.0) {
            this.totalFlagBudget += statItem.totalFlagBudget
        }
        if (statItem.totalFlagCount == 0.0) return
        this.totalFlagCount += statItem.totalFlagCount
    }

    // The guard rejects only negatives, so a zero still counts: three items with bxValue 0 leave
    // baoXiao at 0 and baoxiaoCount at 3.
    fun addBaoXiao(value: Double) {
        if (value < 0) return
        this.baoXiao = ArithUtils.add(this.baoXiao, value)
        this.baoxiaoCount++
    }

    // Refund income also raises incomeCount, so the income count covers refund entries as well.
    fun addRefundIncome(value: Double) {
        if (value > 0) {
            this.refundIncome = ArithUtils.add(this.refundIncome, value)
            this.incomeCount++
        }
    }
    // Refund spending raises spendCount, just as it adds to totalSpend.
    fun addRefundSpend(value:Double){
        if (value > 0) {
            this.refundSpend = ArithUtils.add(this.refundSpend, value)
            this.spendCount++
        }
    }

    // A zero or negative value is dropped, and no counter changes.
    fun addTransfer(value: Double) {
        if (value > 0) this.transfer = ArithUtils.add(this.transfer, value)
    }

    fun addCreditHuanKuan(value: Double) {
        if (value > 0) this.creditHuanKuan = ArithUtils.add(this.creditHuanKuan, value)
    }

    fun addRefund(value: Double) {
        if (value > 0) this.refund = ArithUtils.add(this.refund, value)
    }

    fun addCoupon(value: Double) {
        if (value > 0) this.coupon = ArithUtils.add(this.coupon, value)
    }

    // A positive reimbursement income also raises incomeCount, in the same way as addIncome.
    fun addBaoxiaoIncome(value: Double) {
        if (value > 0) {
            this.baoxiaoIncome = ArithUtils.add(this.baoxiaoIncome, value)
            this.incomeCount++
        }
    }

    fun addBaoxiaoSpend(value: Double) {
        if (value > 0) {
            this.baoxiaoSpend = ArithUtils.add(this.baoxiaoSpend, value)
            this.spendCount++
        }
    }

    // As in addBaoXiao, zero is accepted, so totalNotBaoxiaoCount goes up for each non-negative
    // value, zero included.
    fun addTotalNotBaoxiao(value: Double) {
        if (value < 0) return
        this.totalNotBaoxiao = ArithUtils.add(this.totalNotBaoxiao, value)
        this.totalNotBaoxiaoCount++
    }

    fun addTotalHasBaoxiao(value: Double) {
        if (value > 0) this.totalHasBaoxiao = ArithUtils.add(this.totalHasBaoxiao, value)
    }

    fun addEDBaoxiao(value: Double) {
        if (value > 0) this.edBaoxiaoValue = ArithUtils.add(this.edBaoxiaoValue, value)
    }

    // This feeds the booked fee read by totalSpend; addTransferFeeOut below feeds the flow fee
    // read by totalFlowOut.
    fun addTransferFee(value: Double) {
        if (value > 0) this.transferFee = ArithUtils.add(this.transferFee, value)
    }
    fun addTransferFeeOut(value: Double) {
        if (value > 0) this.transferFeeOut = ArithUtils.add(this.transferFeeOut, value)
    }

    // Only positive amounts are added, and each one raises incomeCount by one.
    fun addIncome(value: Double) {
        if (value > 0) {
            this._income = ArithUtils.add(this._income, value)
            this.incomeCount++
        }
    }
    // There is no guard here, so zero or negative values are applied: addIncomeIn(-10) on an
    // incomeIn of 50 leaves 40.
    fun addIncomeIn(value:Double){
        this.incomeIn=ArithUtils.add(this.incomeIn, value)
    }

    fun addSpend(value: Double) {
        if (value > 0) {
            this._spend = ArithUtils.add(this._spend, value)
            this.spendCount++
        }
    }

    // Every adder for an Out field drops values that are zero or below, unlike most of the In
    // adders.
    fun addSpendOut(value:Double) {
        if (value > 0) {
            this.spendOut = ArithUtils.add(this.spendOut, value)
        }
    }

    // The count is added as it comes, with no sign check, so a negative count lowers imageCount.
    fun addImageCount(count: Int) {
        this.imageCount += count
    }

    // Unguarded, like addIncomeIn, so a negative value lowers baoxiaoIn and with it totalFlowIn.
    fun addBaoxiaoIn(value:Double){
        this.baoxiaoIn=ArithUtils.add(this.baoxiaoIn, value)
    }

    fun addBaoxiaoOut(value: Double) {
        if (value > 0) {
            this.baoxiaoOut = ArithUtils.add(this.baoxiaoOut, value)
        }
    }

    // Unguarded, so the sign of value passes straight into refundIn.
    fun addRefundIn(value: Double) {
        this.refundIn = ArithUtils.add(this.refundIn, value)
    }

    fun addTransferOut(value: Double) {
        if (value > 0) {
            this.transferOut = ArithUtils.add(this.transferOut, value)
        }
    }
    // Unguarded, so a negative value lowers transferIn.
    fun addtransferIn(value:Double){
        this.transferIn= ArithUtils.add(this.transferIn, value)
    }

    fun addCreditHuanKuanOut(value:Double) {
        if (value > 0) {
            this.creditHuanKuanOut = ArithUtils.add(this.creditHuanKuanOut, value)
        }
    }
    // Unguarded, so a negative value lowers creditHuanKuanIn.
    fun addcreditHuanKuanIn(value: Double){
        this.creditHuanKuanIn = ArithUtils.add(this.creditHuanKuanIn, value)
    }

    // Unlike the In adders above, this one and addZhaiwuShouKuanIn drop values that are zero or
    // below.
    fun addZhaiwuDebtIn(value: Double){
        if(value>0){
            this.zhaiwuDebtIn = ArithUtils.add(this.zhaiwuDebtIn, value)
        }
    }

    fun addZhaiwuShouKuanIn(value: Double){
        if(value>0) {
            this.zhaiwuShouKuanIn = ArithUtils.add(this.zhaiwuShouKuanIn, value)
        }
    }

    // Unguarded, so any sign is added to the interest received in the flow totals.
    fun addZhaiwuLixiIn(value: Double) {
        this.zhaiwuLixiIn = ArithUtils.add(this.zhaiwuLixiIn, value)
    }

    // Booked interest income counts toward incomeCount, while the flow-side addZhaiwuLixiIn leaves
    // the counts alone.
    fun addZhaiwuLixiIncome(value: Double){
        if(value>0){
            this.zhaiwuLixiIncome = ArithUtils.add(this.zhaiwuLixiIncome, value)
            this.incomeCount++
        }
    }

    fun addZhaiwuLixiOut(value: Double){
        if(value>0){
            this.zhaiwuLixiOut = ArithUtils.add(this.zhaiwuLixiOut, value)
        }
    }

    // Booked interest spending raises spendCount and is included in totalSpend.
    fun addZhaiwuLixiSpend(value: Double){
        if(value>0){
            this.zhaiwuLixiSpend = ArithUtils.add(this.zhaiwuLixiSpend, value)
            this.spendCount++
        }
    }

    fun addZhaiwuLoanOut(value: Double){
        if(value>0){
            this.zhaiwuLoanOut = ArithUtils.add(this.zhaiwuLoanOut, value)
        }
    }

    // Debt repayment goes only into the flow total, so it changes inOutDiff but never getJieYu.
    fun addZhaiwuHuanKuanOut(value: Double){
        if(value>0){
            this.zhaiwuHuanKuanOut = ArithUtils.add(this.zhaiwuHuanKuanOut, value)
        }
    }
}
