/*
 * Parses a reply whose items are bills by giving ListParser the Gson type ArrayList<Bill>, which
 * an anonymous TypeToken keeps despite erasure.
 */
package com.brarara.qianji.bill.http;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Bill;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BillListParser extends ListParser<Bill> {
    @Override
    protected Type getItemType() {
        return new TypeToken<ArrayList<Bill>>() {
        }.getType();
    }
}
