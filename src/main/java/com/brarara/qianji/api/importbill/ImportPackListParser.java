/*
 * Supplies ListParser with the Gson type List<ImportPack> for the pack list reply; the anonymous
 * TypeToken subclass keeps the generic argument.
 */
package com.brarara.qianji.api.importbill;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.ImportPack;

import java.lang.reflect.Type;
import java.util.List;

public class ImportPackListParser extends ListParser<ImportPack> {

    @Override
    protected Type getItemType() {
        return new TypeToken<List<ImportPack>>() {
        }.getType();
    }
}
