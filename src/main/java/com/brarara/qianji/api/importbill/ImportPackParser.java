/*
 * Reads the "pack" member of a reply into an ImportPack with Gson, as used for the file-submission
 * reply; a missing member yields null.
 */
package com.brarara.qianji.api.importbill;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.ImportPack;

public class ImportPackParser extends ValueParser<ImportPack> {

    @Override
    protected ImportPack parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject.get("pack"), ImportPack.class);
    }

}
