/*
 * Narrows the category store to what book setup needs: reads go through the base overload with
 * fixed flags, and a saved list is written under its first item's user and book.
 */
package com.brarara.qianji.data.db.dao;

import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.model.Category;

import java.util.Collection;
import java.util.List;

/**
 * The category store as the book setup uses it: one book's categories of a type (-1 for all),
 * assembled, and the server's list saved over the book it came from.
 */
public class CategoryDao extends CategoryManager {

    public List<Category> getByType(String userId, long bookId, int type) {
        return getByType(userId, bookId, type, false, true);
    }

    @Override
    public boolean saveList(Collection<Category> collection, boolean clearBeforeSave) {
        if (collection == null || collection.isEmpty()) {
            return false;
        }
        // A null or empty collection returns false and writes nothing. Every item is taken to
        // share the first one's user and book, clearBeforeSave is not used, and type -1 covers all
        // types.
        Category first = collection.iterator().next();
        return saveList(first.getUserId(), first.getBookId(), -1, collection);
    }
}
