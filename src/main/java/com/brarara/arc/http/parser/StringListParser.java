/*
 * List parser that reads the list array as strings; for example, ["a","b"] becomes a two-element
 * List<String>.
 */
package com.brarara.arc.http.parser;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StringListParser extends ListParser<String> {
    @Override
    protected Type getItemType() {
        return new TypeToken<List<String>>() {
        }.getType();
    }
}
