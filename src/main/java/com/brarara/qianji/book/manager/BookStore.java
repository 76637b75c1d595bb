/*
 * Contract for storing a user's books and tracking which one is current; BookManager implements it
 * with a local cache and a saved current-book id.
 */
package com.brarara.qianji.book.manager;

import com.brarara.qianji.data.model.Book;

import java.util.List;

public interface BookStore {
    boolean add(Book book);

    void clear();

    boolean delete(Book book);

    List<Book> getAllBooks(boolean onlyMine, int visible);

    Book getCurrentBook();

    boolean isCurrentBook(long bookId);

    boolean quit(long bookId);

    boolean save(Book book);

    boolean saveBooks(List<Book> list, int visible);

    void switchBook(Book book);

    void switchToDefault();
}
