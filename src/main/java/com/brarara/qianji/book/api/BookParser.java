/*
 * Turns a single reply JSON object into a Book with a fresh Gson instance, for ValueParser to
 * wrap.
 */
package com.brarara.qianji.book.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.Book;

public class BookParser extends ValueParser<Book> {

    @Override
    protected Book parseObject(JsonObject obj) {
        return new Gson().fromJson(obj, Book.class);
    }
}
