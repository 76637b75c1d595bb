/*
 * Turns the JSON of a submit reply into an InstallmentDetail. The base parser step runs first.
 * Gson then maps the install object to the result's data and, when present, the bills array to a
 * Bill list.
 */
package com.brarara.qianji.api.installment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Installment;

import java.util.ArrayList;

public class InstallmentDetailParser extends BaseParser<InstallmentDetail> {
    @Override
    protected InstallmentDetail createResult() {
        return new InstallmentDetail();
    }

    @Override
    protected void onDataParsed(InstallmentDetail result, JsonObject jsonObject) {
        super.onDataParsed(result, jsonObject);
        Gson gson = new Gson();
        result.setData((Installment) gson.fromJson(jsonObject.getAsJsonObject("install"), Installment.class));
        // The has check lets a reply without bills parse; bills then stays null.
        if (jsonObject.has("bills")) {
            result.bills = (ArrayList) gson.fromJson(jsonObject.get("bills").getAsJsonArray(), new TypeToken<ArrayList<Bill>>() {
            }.getType());
        }
    }
}
