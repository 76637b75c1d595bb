/*
 * Reads only the "sync_result" member into a SyncResponse with Gson; other members are ignored,
 * and a missing member yields null.
 */
package com.brarara.qianji.bill.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.sync.SyncResponse;

public class BillSyncResultParser extends ValueParser<SyncResponse> {
    @Override
    protected SyncResponse parseObject(JsonObject object) {
        return new Gson().fromJson(object.get("sync_result"), SyncResponse.class);
    }
}
