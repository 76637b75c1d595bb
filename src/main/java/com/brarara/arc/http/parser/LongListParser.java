/*
 * List parser that reads the list array as Long values; for example, [3,7] becomes a two-element
 * List<Long>.
 */
package com.brarara.arc.http.parser;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LongListParser extends ListParser<Long> {
    @Override
    protected Type getItemType() {
        return new TypeToken<List<Long>>() {
        }.getType();
    }
}
