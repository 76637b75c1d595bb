/*
 * Lets the shared value parser turn a JSON object into BillStatistics by passing it whole to a new
 * Gson instance.
 */
package com.brarara.qianji.api.statistics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;

public class StatisticsParser extends ValueParser<BillStatistics> {
    @Override
    protected BillStatistics parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, BillStatistics.class);
    }
}
