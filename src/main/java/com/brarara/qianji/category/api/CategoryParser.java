/*
 * Turns a single reply JSON object into a Category with a fresh Gson instance, for ValueParser to
 * wrap.
 */
package com.brarara.qianji.category.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.Category;

public class CategoryParser extends ValueParser<Category> {
    @Override
    protected Category parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, Category.class);
    }
}
