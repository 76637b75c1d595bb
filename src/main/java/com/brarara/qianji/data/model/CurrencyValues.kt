/*
 * Keeps one multi-currency income or expense record: a source amount with its symbol and fee, plus
 * optional base and target amounts with their symbols. When the source amount or the fee changes,
 * the base and target amounts are rescaled to keep their ratio to the fee-adjusted source amount.
 * Instances are built from a Bill's currency data or read back from a Parcel, and the Parcel
 * fields must be read in the same order they are written.
 */
package com.brarara.qianji.data.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import bl.NumberUtils
import app.ui.dialog.ArithUtils
import app.log.Logger

//多币种收支对象
class CurrencyValues : CurrencyExtra, Parcelable {

    /**
     * Only initFromBill sets this from outside, using the bill's transFee rather than its currency
     * data.
     */
    var srcFee: Double = 0.0 //手续费的币种，和srcSymbol相同

    constructor() {}

    /**
     * Reads the seven fields in the exact order writeToParcel writes them; changing one side
     * without the other would shift every later value.
     */
    constructor(parcel: Parcel) {
        this.srcSymbol = parcel.readString()
        this.srcValue = parcel.readDouble()
        this.srcFee = parcel.readDouble()
        this.baseSymbol = parcel.readString()
        this.baseValue = parcel.readDouble()
        this.targetSymbol = parcel.readString()
        this.targetValue = parcel.readDouble()
    }

    //当手续费改变时，
    fun resetFeeValue(newFee: Double, recordType: Int) {
        // An unchanged fee returns at once, so nothing is rescaled or rounded.
        if (this.srcFee == newFee) return

        val preSrcValue = this.srcValue
        // Both amounts use the same srcValue and differ only in the fee, so targetValue divided by
        // the old adjusted amount is the rate that gets kept.
        val preSrcValueV = CurrencyConvert.getPreConvertMoney(recordType, preSrcValue, this.srcFee)
        val newSrcValueV = CurrencyConvert.getPreConvertMoney(recordType, preSrcValue, newFee)
        // Target is rescaled only if it has a symbol and a positive value, and the old adjusted
        // amount is positive; this guard also keeps the divisor from being zero.
        if (!TextUtils.isEmpty(this.targetSymbol) && this.targetValue > 0 && preSrcValueV > 0) {
            val newTargetV = ArithUtils.multiply(ArithUtils.divide(this.targetValue, preSrcValueV), newSrcValueV)
            this.targetValue = NumberUtils.parseLongDouble(newTargetV, 2)
            Logger.log("===========newTargetV $targetValue")
        }
        if (!TextUtils.isEmpty(this.baseSymbol) && this.baseValue > 0 && preSrcValueV > 0) {
            val newBaseV = ArithUtils.multiply(ArithUtils.divide(this.baseValue, preSrcValueV), newSrcValueV)
            this.baseValue = NumberUtils.parseLongDouble(newBaseV, 2)
        }

        // The fee is stored last because the old fee was still needed for the old adjusted amount.
        this.srcFee = newFee
    }

    //重新设置srcValue时，同步修改targetValue和baseValue的值，会根据手续费来调整
    fun resetSrcValue(newV: Double, recordType: Int) {
        // Example: if the old and new adjusted amounts come out as 100 and 150 and targetValue is
        // 70, target becomes 70 / 100 * 150 = 105. Base is scaled the same way.
        if (this.srcValue == newV) return

        // Both adjusted amounts use the current fee, so only the source value drives the ratio.
        val preSrcV = CurrencyConvert.getPreConvertMoney(recordType, this.srcValue, this.srcFee)
        val newSrcV = CurrencyConvert.getPreConvertMoney(recordType, newV, this.srcFee)
        if (!TextUtils.isEmpty(this.targetSymbol) && this.targetValue > 0 && preSrcV > 0) {
            val newTargetV = ArithUtils.multiply(ArithUtils.divide(this.targetValue, preSrcV), newSrcV)
            Logger.log("===========newTargetV $newTargetV")
            this.targetValue = NumberUtils.parseLongDouble(newTargetV)
        }
        if (!TextUtils.isEmpty(this.baseSymbol) && this.baseValue > 0 && preSrcV > 0) {
            val newBaseV = ArithUtils.multiply(ArithUtils.divide(this.baseValue, preSrcV), newSrcV)
            Logger.log("===========newBaseV $newBaseV")
            this.baseValue = NumberUtils.parseLongDouble(newBaseV)
        }

        // The new value is stored only after the old one has been used in the calculation above.
        this.srcValue = newV
    }

    override fun toString(): String {
        return "baseSymbol=$baseSymbol;baseValue=$baseValue;" + "srsSymbol=$srcSymbol;srcValue=$srcValue;srcFee=$srcFee;" + "targetSymbol=$targetSymbol;targetValue=$targetValue"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.srcSymbol)
        dest.writeDouble(this.srcValue)
        dest.writeDouble(this.srcFee)
        dest.writeString(this.baseSymbol)
        dest.writeDouble(this.baseValue)
        dest.writeString(this.targetSymbol)
        dest.writeDouble(this.targetValue)
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CurrencyValues> = object : Parcelable.Creator<CurrencyValues> {
            override fun createFromParcel(source: Parcel): CurrencyValues {
                return CurrencyValues(source)
            }

            override fun newArray(size: Int): Array<CurrencyValues?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when the bill or its currencyExtra is null; otherwise it copies all three
         * symbol and value pairs.
         */
        fun initFromBill(bill: Bill?): CurrencyValues? {
            if (bill != null) {
                val info = bill.currencyExtra
                if (info != null) {
                    val rt = CurrencyValues()
                    rt.srcSymbol = info.srcSymbol
                    rt.srcValue = info.srcValue
                    rt.srcFee = bill.transFee

                    rt.targetSymbol = info.targetSymbol
                    rt.targetValue = info.targetValue

                    rt.baseSymbol = info.baseSymbol
                    rt.baseValue = info.baseValue
                    return rt
                }
            }
            return null
        }

        //当两笔都是转出到同币种的转账现金账户时，目标金额==转账金额的。
        @JvmStatic
        fun fixSameCurrencyTransfer(curObj: CurrencyExtra?, recordType: Int, radio: Double) {
            // Does nothing for a null object or for record types that Bill.isAllTransfer rejects.
            if (curObj == null || !Bill.isAllTransfer(recordType)) return

            // Only a non-null source symbol equal to the target symbol counts as the same
            // currency. In that case the target is derived from srcValue and radio, and a
            // different currency keeps its own targetValue.
            if (curObj.srcSymbol != null && TextUtils.equals(curObj.srcSymbol, curObj.targetSymbol)) {
                curObj.targetValue = CurrencyConvert.getPreConvertMoney(recordType, curObj.srcValue, radio)
            }
        }
    }
}
