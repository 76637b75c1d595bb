/*
 * Deserialises the whole reply object into an UpdateInfo with Gson; checkUpdate relies on this
 * parser.
 */
package com.brarara.qianji.api.system;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.gartedor.free2017.update.UpdateInfo;

public class UpdateInfoParser extends ValueParser<UpdateInfo> {

    @Override
    protected UpdateInfo parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, UpdateInfo.class);
    }

}
