package com.brarara.qianji.book.manager;

import com.brarara.qianji.data.model.Book;

import java.util.List;

/**
 * Storage and switching of books for the logged-in user, including which book is current.
 */
public interface BookStore {
    boolean add(Book book);

    void clear();

    boolean delete(Book book);

    List<Book> getAllBooks(boolean z, int i);

    Book getCurrentBook();

    boolean isCurrentBook(long j);

    boolean quit(long j);

    boolean save(Book book);

    boolean saveBooks(List<Book> list, int i);

    void switchBook(Book book);

    void switchToDefault();
}
