/*
 * Tells ListParser to decode each reply list item as a Category, using a Gson TypeToken for
 * ArrayList<Category>.
 */
package com.brarara.qianji.category.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Category;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategoryListParser extends ListParser<Category> {

    @Override
    protected Type getItemType() {
        return new TypeToken<ArrayList<Category>>() {
        }.getType();
    }
}
