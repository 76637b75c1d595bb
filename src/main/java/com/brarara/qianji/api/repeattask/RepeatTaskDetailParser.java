/*
 * Turns the JSON of a repeat task submit reply into a RepeatTaskDetail. The base parser step runs
 * first. Gson then maps the task object to the result's data and, when present, the bills array to
 * a Bill list.
 */
package com.brarara.qianji.api.repeattask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.RepeatTask;

import java.util.ArrayList;

public class RepeatTaskDetailParser extends BaseParser<RepeatTaskDetail> {
    @Override
    protected RepeatTaskDetail createResult() {
        return new RepeatTaskDetail();
    }

    @Override
    protected void onDataParsed(RepeatTaskDetail result, JsonObject jsonObject) {
        super.onDataParsed(result, jsonObject);
        Gson gson = new Gson();
        result.setData((RepeatTask) gson.fromJson(jsonObject.getAsJsonObject("task"), RepeatTask.class));
        // The has check lets a reply without bills parse; bills then stays null.
        if (jsonObject.has("bills")) {
            result.bills = (ArrayList) gson.fromJson(jsonObject.get("bills").getAsJsonArray(), new TypeToken<ArrayList<Bill>>() {
            }.getType());
        }
    }
}
