/*
 * Value parser that reads a numeric primitive as an Integer through Gson's getAsInt.
 */
package com.brarara.arc.http.parser;

import com.google.gson.JsonPrimitive;

public class IntParser extends ValueParser<Integer> {

    @Override
    protected Integer parsePrimitive(JsonPrimitive primitive) {
        return primitive.getAsInt();
    }
}
