/*
 * Reply bean with its own parser. Parser maps the reply object onto inAsset and billList by their
 * Java names, since neither field has @SerializedName.
 */
package com.brarara.qianji.network.api.bill;

import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The answer of a v2 reimbursement: the account that received the money (null when none) and the
 * reimbursed bills with the income bills booked for them.
 */
public class BaoxiaoResult {
    public AssetAccount inAsset;
    /**
     * null when the reply carries no billList key.
     */
    public List<Bill> billList;

    public static class Parser extends ValueParser<BaoxiaoResult> {
        @Override
        protected BaoxiaoResult parseObject(JsonObject jsonObject) {
            return new Gson().fromJson(jsonObject, BaoxiaoResult.class);
        }
    }
}
