/*
 * Supplies ListParser with the Gson type List<ImportBill>, used for the paged bill list of an
 * import pack; the anonymous TypeToken subclass keeps the generic argument at runtime.
 */
package com.brarara.qianji.api.importbill;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.ImportBill;

import java.lang.reflect.Type;
import java.util.List;

public class ImportBillListParser extends ListParser<ImportBill> {

    @Override
    protected Type getItemType() {
        return new TypeToken<List<ImportBill>>() {
        }.getType();
    }
}
