/*
 * Builds a conversion table for one source symbol, listing for other currencies a price relative
 * to the fee-adjusted source amount of a CurrencyValues snapshot. fromCurrencyValues first adjusts
 * the source amount for fees through getPreConvertMoney, then adds up to two items, one for the
 * target symbol and one for the base symbol. getConvertItem looks up an item by symbol.
 */
package com.brarara.qianji.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;

public class CurrencyConvert {

    @SerializedName("symbol")
    public String symbol;//base信息 汇率是基于该币种计算

    @SerializedName("converts")
    public List<CurrencyConvertItem> convertList;//{"symbol":"USD", "price":"0.14"}

    public static CurrencyConvert fromCurrencyValues(CurrencyValues values, int type) {
        if (values == null) return null;

        CurrencyConvert currencyConvert = new CurrencyConvert();
        currencyConvert.symbol = values.srcSymbol;

        List<CurrencyConvertItem> convertItems = new ArrayList<>();
        // The fee-adjusted source amount becomes the divisor for both prices below.
        double src = getPreConvertMoney(type, values.srcValue, values.getSrcFee());

        // An item is added only when it has a non-empty symbol, a positive value and a nonzero
        // divisor, so the list may end up empty but is never null.
        if (!TextUtils.isEmpty(values.targetSymbol) && values.targetValue > 0 && src != 0) {
            CurrencyConvertItem convertItem = new CurrencyConvertItem();
            convertItem.symbol = values.targetSymbol;
            // Computes the price as ArithUtils.divide(targetValue, src); for example, a target
            // value of 14 against a source of 100 calls divide(14, 100).
            convertItem.price = ArithUtils.divide(values.targetValue, src);
            convertItems.add(convertItem);
        }

        if (!TextUtils.isEmpty(values.baseSymbol) && values.baseValue > 0 && src != 0) {
            CurrencyConvertItem convertItem = new CurrencyConvertItem();
            convertItem.symbol = values.baseSymbol;
            convertItem.price = ArithUtils.divide(values.baseValue, src);
            convertItems.add(convertItem);
        }

        currencyConvert.convertList = convertItems;

        return currencyConvert;
    }

    /**
     * For transfers, a positive fee is subtracted from the money. For other types, a negative fee
     * has its absolute value subtracted. Every other case returns the money unchanged; for
     * example, a non-transfer with fee 3 keeps the money as is.
     */
    public static double getPreConvertMoney(int type, double money, double fee) {
        if (fee > 0) {
            if (Bill.isAllTransfer(type)) {//转账 fee是手续费
                return ArithUtils.subtract(money, fee);
            }
        } else if (fee < 0
                && !Bill.isAllTransfer(type)) {//不是转账时fee为负数是退款
            return ArithUtils.subtract(money, Math.abs(fee));
        }
        return money;
    }

    public CurrencyConvertItem getConvertItem(String targetCurrency) {
        // Returns null both when there is no list and when no symbol matches; if symbols repeat,
        // the first match wins.
        if (CollectionUtils.isEmpty(convertList)) return null;
        for (CurrencyConvertItem item : convertList) {
            if (TextUtils.equals(item.symbol, targetCurrency)) return item;
        }
        return null;
    }


}
