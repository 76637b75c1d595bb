/*
 * Supplies ListParser with the Gson type List<PayChannel>, the form into which the import platform
 * list is deserialised.
 */
package com.brarara.qianji.api.importbill;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.channel.model.PayChannel;

import java.lang.reflect.Type;
import java.util.List;

public class ImportPlatformListParser extends ListParser<PayChannel> {

    @Override
    protected Type getItemType() {
        return new TypeToken<List<PayChannel>>() {
        }.getType();
    }
}
