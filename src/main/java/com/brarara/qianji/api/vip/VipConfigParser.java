/*
 * Produces a ValueResponse that holds a VipConfig. After the base parser step, the config object
 * in the reply is mapped with Gson and set as the data.
 */
package com.brarara.qianji.api.vip;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.data.model.VipConfig;

public class VipConfigParser extends BaseParser<ValueResponse<VipConfig>> {
    @Override
    protected ValueResponse<VipConfig> createResult() {
        return new ValueResponse<>();
    }

    @Override
    protected void onDataParsed(ValueResponse<VipConfig> result, JsonObject jsonObject) {
        super.onDataParsed(result, jsonObject);
        // There is no has check here: if the config key is missing, get returns null and
        // getAsJsonObject throws.
        result.setData(new Gson().fromJson(jsonObject.get("config").getAsJsonObject(), VipConfig.class));
    }
}
