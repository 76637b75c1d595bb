/*
 * Converts one currency symbol into another using base prices from the local currency table and
 * reports the result to the view. startConvert builds the conversion inside ThreadUtils.execute
 * and caches non-null results under a key from buildCacheKey. It then posts the result, null
 * included, through ConvertHandler to deliverConvert, which forwards it to the view if one is
 * attached.
 */
package com.brarara.qianji.currency.money

import android.os.Message
import android.text.TextUtils
import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper
import com.brarara.qianji.data.model.CurrencyConvert
import com.brarara.qianji.data.model.CurrencyConvertItem
import com.brarara.qianji.mvp.BasePX
import setcurrency.SetCurrencyPresenter
import setcurrency.SetCurrencyView
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import java.util.ArrayList

class SetCurrencyPresenterImpl(view: SetCurrencyView) : BasePX<SetCurrencyView>(view), SetCurrencyPresenter {

    companion object {
        /**
         * Shared by every presenter instance; entries are only added or replaced, never removed.
         */
        private val cachedConverts = hashMapOf<String, CurrencyConvert>()

        class ConvertHandler(ref: SetCurrencyPresenterImpl) : WeakHandler<SetCurrencyPresenterImpl>(ref) {
            override fun onMessage(msg: Message) {
                val convert = msg.obj as CurrencyConvert?
                ref?.deliverConvert(convert)
            }
        }

    }

    private val handler = ConvertHandler(this)


    override fun getCachedConvert(srcCurrency: String, targetCurrency: String, extra: String?): CurrencyConvert? {
        return cachedConverts[buildCacheKey(srcCurrency, targetCurrency, extra)]
    }

    fun buildConvert(srcCurrency: String?, targetCurrency: String?, extra: String?): CurrencyConvert? {
        val dbHelper = CurrencyDbHelper()
        val srcCurrencyItem = dbHelper.findBySymbol(srcCurrency) ?: return null
        val targetCurrencyItem = dbHelper.findBySymbol(targetCurrency) ?: return null
        // A missing symbol or a non-positive base price yields null, which also keeps the division
        // below off zero.
        if (srcCurrencyItem.basePrice <= 0 || targetCurrencyItem.basePrice <= 0) return null

        // For example, base prices 2.0 and 0.5 give a target price of 4.0 per source unit.
        val ratio = srcCurrencyItem.basePrice / targetCurrencyItem.basePrice
        val item = CurrencyConvert()
        item.symbol = srcCurrency
        val list = ArrayList<CurrencyConvertItem>()

        val targetItem = CurrencyConvertItem()
        targetItem.symbol = targetCurrency
        targetItem.price = ratio
        targetItem.updateTime = srcCurrencyItem.priceTimeInSec
        list.add(targetItem)

        if (!TextUtils.isEmpty(extra)) {
            val extraTargetItem = CurrencyConvertItem()
            extraTargetItem.symbol = extra
            // The extra entry carries the source's raw base price, not a ratio.
            extraTargetItem.price = srcCurrencyItem.basePrice
            extraTargetItem.updateTime = srcCurrencyItem.priceTimeInSec
            list.add(extraTargetItem)
        }
        item.convertList = list
        return item
    }

    override fun startConvert(srcCurrency: String, targetCurrency: String, extra: String?) {
        ThreadUtils.execute {
            // 转换、缓存
            val convert = buildConvert(srcCurrency, targetCurrency, extra)
            if (convert != null) {
                // Failures are not cached but are still posted below, so the view receives null.
                cachedConverts[buildCacheKey(srcCurrency, targetCurrency, extra)] = convert
            }

            // 回调
            val msg = handler.obtainMessage()
            msg.obj = convert
            msg.sendToTarget()
        }
    }

    fun buildCacheKey(srcCurrency: String?, targetCurrency: String?, extra: String?): String {
        var key = "$srcCurrency" + "_" + targetCurrency
        // Only null drops the suffix: an empty extra gives A_B_ although buildConvert treats it as
        // absent.
        if (extra != null) key += "_$extra"
        return key
    }

    fun deliverConvert(convert: CurrencyConvert?) {
        view?.onGetConvert(convert)
    }

}
