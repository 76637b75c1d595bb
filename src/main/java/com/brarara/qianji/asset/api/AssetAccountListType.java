/*
 * A ListParser whose items are AssetAccount; AssetApi uses it for the delete, list and listLoan
 * replies.
 */
package com.brarara.qianji.asset.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.AssetAccount;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 资产账户列表.
 */

public class AssetAccountListType extends ListParser<AssetAccount> {

    @Override
    protected Type getItemType() {
        // The anonymous TypeToken captures ArrayList<AssetAccount> at runtime despite generic
        // erasure.
        return new TypeToken<ArrayList<AssetAccount>>() {
        }.getType();
    }

}
