/*
 * Parses a response whose data is a single value, taken either from a lone v entry or from the
 * data object itself. The value is then routed by its JSON kind. Strings and booleans are stored
 * directly, while numbers and objects go to subclass hooks that return null by default.
 */
package com.brarara.arc.http.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.brarara.arc.http.response.ValueResponse;

public abstract class ValueParser<T> extends BaseParser<ValueResponse<T>> {

    @Override
    protected final ValueResponse<T> createBean() {
        return new ValueResponse<>();
    }

    @Override
    protected final void onDataParsed(ValueResponse<T> tValueResponse, JsonObject data) {
        super.onDataParsed(tValueResponse, data);

        /* 如果是一个value，那么值的key是"v" */
        final boolean onlyValue = data.size() == 1 && data.has("v");
        JsonElement jsonElementValue = onlyValue ? data.get("v") : data;
        parseElement(tValueResponse, jsonElementValue);
    }

    private void parseElement(ValueResponse<T> tValueResponse, JsonElement jsonElement) {
        // A v holding JSON null arrives here as JsonNull. An array matches no branch and leaves
        // data unset.
        if (jsonElement.isJsonNull()) {
            /* 接口返回null */
            tValueResponse.setData(null);
        } else if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
            if (primitive.isString()) {
                tValueResponse.setData((T) jsonElement.getAsString());
            } else if (primitive.isBoolean()) {
                tValueResponse.setData((T) ((Object) jsonElement.getAsBoolean()));
            } else {
                tValueResponse.setData(parsePrimitive(primitive));
            }
        } else if (jsonElement.isJsonObject()) {
            tValueResponse.setData(parseObject(jsonElement.getAsJsonObject()));
        }
    }

    /**
     * Called only for numeric primitives, because strings and booleans are handled above.
     */
    protected T parsePrimitive(JsonPrimitive primitive){
        return null;
    }

    protected T parseObject(JsonObject jsonObject){
        return null;
    }
}
