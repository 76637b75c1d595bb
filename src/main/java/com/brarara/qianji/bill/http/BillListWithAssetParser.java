/*
 * Fills a BillListWithAsset from the reply object. The base parser runs its own step first, then
 * Gson reads the "list" array into the bill data and the "asset" object into the asset field. Each
 * is read only when its key is present, so a missing key leaves that field untouched, and asset
 * stays null. If a key holds another JSON kind, such as null, getAsJsonArray or getAsJsonObject
 * throws an IllegalStateException.
 */
package com.brarara.qianji.bill.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

import java.util.ArrayList;

public class BillListWithAssetParser extends BaseParser<BillListWithAsset> {
    @Override
    protected BillListWithAsset createBean() {
        return new BillListWithAsset();
    }

    @Override
    protected void onDataParsed(BillListWithAsset item, JsonObject object) {
        super.onDataParsed(item, object);
        Gson gson = new Gson();
        if (object.has("list")) {
            item.setData((ArrayList<Bill>) gson.fromJson(object.get("list").getAsJsonArray(), new TypeToken<ArrayList<Bill>>() {
            }.getType()));
        }
        if (object.has("asset")) {
            item.asset = gson.fromJson(object.get("asset").getAsJsonObject(), new TypeToken<AssetAccount>() {
            }.getType());
        }
    }
}
