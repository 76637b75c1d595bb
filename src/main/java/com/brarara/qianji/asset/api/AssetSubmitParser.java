/*
 * Builds an AssetAccountResult from a submit reply, using the "asset" object as its data and an
 * optional "bill" object as the bound bill.
 */
package com.brarara.qianji.asset.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

/**
 * 添加资产帐户后的结果
 */

public class AssetSubmitParser extends BaseParser<AssetAccountResult> {

    @Override
    protected AssetAccountResult createBean() {
        return new AssetAccountResult();
    }

    @Override
    protected void onDataParsed(AssetAccountResult bean, JsonObject object) {
        // The base parsing runs first, so the values set below are the final ones.
        super.onDataParsed(bean, object);

        Gson gson = new Gson();

        // getAsJsonObject returns null for a missing "asset", and Gson then returns null, leaving
        // the data null.
        bean.setData(gson.fromJson(object.getAsJsonObject("asset"), AssetAccount.class));

        // Checked first, so a reply without "bill" leaves bindBill null.
        if (object.has("bill")) {
            bean.setBindBill(gson.fromJson(object.getAsJsonObject("bill"), Bill.class));
        }

    }

}
