/*
 * Deserialises the whole reply object, not a nested member, into a ConfigResult using that class's
 * SerializedName mappings.
 */
package com.brarara.qianji.api.system;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;

public class ConfigResultParser extends ValueParser<ConfigResult> {

    @Override
    protected ConfigResult parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, ConfigResult.class);
    }

}
