/*
 * Tells the generic ListParser to decode the reply list as Book objects, using a Gson TypeToken
 * for List<Book>.
 */
package com.brarara.qianji.book.api;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Book;

import java.lang.reflect.Type;
import java.util.List;

public class BookListParser extends ListParser<Book> {

    @Override
    protected Type getItemType() {
        return new TypeToken<List<Book>>() {
        }.getType();
    }
}
