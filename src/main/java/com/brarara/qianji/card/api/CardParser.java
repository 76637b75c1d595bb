/*
 * Turns a single reply JSON object into a Card with a fresh Gson instance, for ValueParser to
 * wrap.
 */
package com.brarara.qianji.card.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.Card;

public class CardParser extends ValueParser<Card> {
    @Override
    protected Card parseObject(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, Card.class);
    }
}
