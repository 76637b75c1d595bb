/*
 * A package-private ListParser whose items are Bank, used by AssetApi.bankList.
 */
package com.brarara.qianji.asset.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Bank;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 银行列表
 */

class BankListType extends ListParser<Bank> {

    @Override
    protected Type getItemType() {
        // Captures ArrayList<Bank> through an anonymous TypeToken so the element type survives
        // erasure.
        return new TypeToken<ArrayList<Bank>>() {
        }.getType();
    }
}
