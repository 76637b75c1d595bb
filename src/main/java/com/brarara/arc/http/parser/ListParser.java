/*
 * Parser for responses whose data holds an array under list. After the base hooks run, Gson
 * deserializes that array into a ListResponse.
 */
package com.brarara.arc.http.parser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.response.ListResponse;

import java.lang.reflect.Type;
import java.util.List;

public abstract class ListParser<D> extends BaseParser<ListResponse<D>> {

    @Override
    protected ListResponse<D> createBean() {
        return new ListResponse<>();
    }

    @Override
    protected void onDataParsed(ListResponse<D> listResponse, JsonObject data) {
        super.onDataParsed(listResponse, data);

        // Requires data to contain an array under the key list.
        listResponse.setData((List<D>) new Gson()
                .fromJson(data.get("list").getAsJsonArray(), getItemType()));
    }

    /**
     * Must return the type of the whole list, such as List<Long>, because Gson deserializes the
     * array itself with it.
     */
    protected abstract Type getItemType();
}
