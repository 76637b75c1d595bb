/*
 * Tells ListParser to decode each reply list item as a Card, using a Gson TypeToken for
 * ArrayList<Card>.
 */
package com.brarara.qianji.card.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Card;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CardListParser extends ListParser<Card> {

    @Override
    protected Type getItemType() {
        return new TypeToken<ArrayList<Card>>() {
        }.getType();
    }
}
