/*
 * A ListParser whose items are AssetTypeEntry; AssetApi.typeList uses it.
 */
package com.brarara.qianji.asset.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.asset.model.AssetTypeEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 资产类别
 */

public class AssetTypeListType extends ListParser<AssetTypeEntry> {

    @Override
    protected Type getItemType() {
        // The TypeToken subclass keeps ArrayList<AssetTypeEntry> available to Gson at runtime
        // despite erasure.
        return new TypeToken<ArrayList<AssetTypeEntry>>() {
        }.getType();
    }
}
