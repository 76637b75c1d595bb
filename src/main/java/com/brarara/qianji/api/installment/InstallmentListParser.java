/*
 * Gives the shared list parser a Gson TypeToken, which keeps the generic List<Installment> type at
 * runtime, so each item is read as an Installment.
 */
package com.brarara.qianji.api.installment;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Installment;

import java.lang.reflect.Type;
import java.util.List;

public class InstallmentListParser extends ListParser<Installment> {
    @Override
    protected Type getItemType() {
        return new TypeToken<List<Installment>>() {
        }.getType();
    }
}
