/*
 * Supplies ListParser with the Gson type List<BookType>, captured by an anonymous TypeToken
 * subclass, so each list item is decoded as a BookType.
 */
package com.brarara.qianji.book.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.BookType;

import java.lang.reflect.Type;
import java.util.List;

public class BookTypeListParser extends ListParser<BookType> {
    @Override
    protected Type getItemType() {
        return new TypeToken<List<BookType>>() {
        }.getType();
    }
}
