/*
 * Defines the fixed set of payment methods as integer codes 0 to 8, each paired with a drawable
 * and a label. getList builds the entries in code order for selection lists, while getPayName maps
 * a stored code back to its label for display and for toString.
 */
package com.brarara.qianji.data.model;

import androidx.annotation.DrawableRes;

import com.brarara.qianji.R;

import java.util.ArrayList;

/**
 * 支付方式
 */

public class PayType {

    public static final int DEFAULT_TYPE = 0;
    public int type;
    /**
     * 显示的icon
     */
    @DrawableRes
    public int icon;
    /**
     * 名字
     */
    public String name;

    public PayType(int type, @DrawableRes int icon, String name) {
        this.type = type;
        this.icon = icon;
        this.name = name;
    }

    /**
     * Returns the label for a stored code; a code outside 0 to 8, such as -1 or 9, falls through
     * to the default branch and keeps the initial value, which is the same label as code 0.
     */
    public static String getPayName(int type) {
        String name = "其他";
        switch (type) {
            case 0:
                name = "其他";
                break;
            case 1:
                name = "现金";
                break;
            case 2:
                name = "支付宝";
                break;
            case 3:
                name = "微信";
                break;
            case 4:
                name = "银行卡";
                break;
            case 5:
                name = "信用卡";
                break;
            case 6:
                name = "京东金融";
                break;
            case 7:
                name = "股票投资";
                break;
            case 8:
                name = "公交卡";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 得到所有的支付方式
     */
    public static ArrayList<PayType> getList() {
        // Creates new objects on every call, so one caller changing the list or its entries does
        // not affect another. Position equals code, e.g. index 4 holds code 4.
        ArrayList<PayType> result = new ArrayList<>();

        result.add(new PayType(0, R.drawable.ic_paytype_other, "其 他"));
        result.add(new PayType(1, R.drawable.ic_paytype_cash, "现 金"));
        result.add(new PayType(2, R.drawable.ic_paytype_alipay, "支付宝"));
        result.add(new PayType(3, R.drawable.ic_paytype_wx, "微信"));
        result.add(new PayType(4, R.drawable.ic_paytype_card, "银行卡"));
        result.add(new PayType(5, R.drawable.ic_paytype_creditcard, "信用卡"));
        result.add(new PayType(6, R.drawable.ic_paytype_jd, "京东金融"));
        result.add(new PayType(7, R.drawable.ic_paytype_stock, "股票投资"));
        result.add(new PayType(8, R.drawable.ic_paytype_bus_card, "公交卡"));

        return result;
    }

    @Override
    public String toString() {
        // Renders as code and label, e.g. an unknown code 9 gives "9:其他".
        return this.type + ":" + getPayName(this.type);
    }
}
