/*
 * Tells ListParser to decode each item of the icon list reply as an IconItem, using a Gson
 * TypeToken for ArrayList<IconItem>.
 */
package com.brarara.qianji.category.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.ui.category.submit.IconItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategorySubmitListParser extends ListParser<IconItem> {
    @Override
    protected Type getItemType() {
        return new TypeToken<ArrayList<IconItem>>() {
        }.getType();
    }
}
