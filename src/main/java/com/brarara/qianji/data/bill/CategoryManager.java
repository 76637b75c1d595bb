/*
 * Reads and writes Category rows through greenDAO's CategoryDao, filtered by user id, book id and
 * type. Queries return flat lists, which getByType can hand to CategoryAssembler to nest sub
 * categories under their parents. The scoped saveList replaces a whole scope: it deletes the
 * matching rows, then inserts the parents followed by their sub lists in one transaction. Deleting
 * a single category also removes the budgets tied to its id.
 */
package com.brarara.qianji.data.bill;

import android.text.TextUtils;

import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.CategoryDao;
import com.brarara.qianji.data.model.CategoryDao.Properties;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import app.ui.dialog.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategoryManager extends BaseDaoCache<CategoryDao, Category> {

    public long count() {
        return dao.queryBuilder().count();
    }

    public Category findById(long id) {
        QueryBuilder<Category> queryBuilder = dao.queryBuilder();
        // Id is the key, so at most one row matches; unique() gives null when none does.
        queryBuilder.where(Properties.Id.eq(Long.valueOf(id)), new WhereCondition[0]);
        return queryBuilder.unique();
    }

    /**
     * Looks a category up by exact name within a user, book and type. With useDefault true, a
     * blank or unknown name falls back to the first non-editable category of that scope, for
     * example name "Food" missing gives the default row, and useDefault false gives null.
     */
    public Category findByName(String userId, long bookId, int type, String name, boolean useDefault) {
        Category category = null;
        if (dao == null) {
            return null;
        }
        if (!TextUtils.isEmpty(name)) {
            QueryBuilder<Category> queryBuilder = dao.queryBuilder();
            // The four conditions are ANDed, and limit 1 means duplicate names yield whichever row
            // the database returns first.
            queryBuilder.where(queryBuilder.and(Properties.UserId.eq(userId), Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[]{Properties.Type.eq(Integer.valueOf(type)), Properties.Name.eq(name)}), new WhereCondition[0]);
            queryBuilder.limit(1);
            List<Category> list = queryBuilder.list();
            if (CollectionUtils.notEmpty(list)) {
                category = list.get(0);
            }
        }
        if (category != null || !useDefault) {
            return category;
        }
        // Fall back to the non-editable default category of this type
        QueryBuilder<Category> queryBuilder2 = dao.queryBuilder();
        queryBuilder2.where(queryBuilder2.and(Properties.UserId.eq(userId), Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[]{Properties.Type.eq(Integer.valueOf(type)), Properties.Editable.eq(Integer.valueOf(0))}), new WhereCondition[0]);
        queryBuilder2.limit(1);
        List<Category> list2 = queryBuilder2.list();
        if (CollectionUtils.notEmpty(list2)) {
            return list2.get(0);
        }
        return category;
    }

    /**
     * Unlike findByName this ignores the user id. limit(1) keeps unique() from throwing when a
     * book has several rows with Editable 0.
     */
    public Category findDefaultCategory(long bookId, int type) {
        QueryBuilder<Category> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[]{Properties.Editable.eq(Integer.valueOf(0)), Properties.Type.eq(Integer.valueOf(type))});
        queryBuilder.limit(1);
        return queryBuilder.unique();
    }

    /**
     * A type of -1 means every type, and onlyParent keeps level 1 rows only. A bookId of -1
     * selects rows not tied to a book and so also filters by user; any other bookId filters by
     * book alone. Successive where calls are ANDed.
     */
    public List<Category> getByType(String userId, long bookId, int type, boolean onlyParent, boolean assemble) {
        // An empty or null user id is replaced by a fixed id.
        if (TextUtils.isEmpty(userId)) {
            userId = "u10001";
        }
        // Clears the DAO's identity scope, so this query builds new entity objects instead of
        // returning instances cached from earlier queries; the assembler then adds sub categories
        // to those objects.
        dao.detachAll();
        QueryBuilder<Category> queryBuilder = dao.queryBuilder();
        if (type != -1) {
            queryBuilder.where(Properties.Type.eq(Integer.valueOf(type)), new WhereCondition[0]);
        }
        if (bookId == -1) {
            queryBuilder.where(Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[]{Properties.UserId.eq(userId)});
        } else {
            queryBuilder.where(Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[0]);
        }
        if (onlyParent) {
            queryBuilder.where(Properties.Level.eq(Integer.valueOf(1)), new WhereCondition[0]);
        }
        // Level ascending puts parents (level 1) before sub categories, which assembleCategories
        // needs; Sort, then Id, orders rows within a level.
        queryBuilder.orderAsc(Properties.Level, Properties.Sort, Properties.Id);
        List<Category> list = queryBuilder.list();
        // A parents-only list has nothing to nest, so it is returned flat.
        return (onlyParent || !assemble) ? list : CategoryAssembler.INSTANCE.assembleCategories(list);
    }

    public List<Category> getSubListByParentId(String userId, long bookId, long parentId) {
        if (TextUtils.isEmpty(userId)) {
            userId = "u10001";
        }
        dao.detachAll();
        QueryBuilder<Category> queryBuilder = dao.queryBuilder();
        // Only level 2 rows under the given parent, with the same book and user scoping as
        // getByType.
        queryBuilder.where(Properties.ParentId.eq(Long.valueOf(parentId)), new WhereCondition[]{Properties.Level.eq(Integer.valueOf(2))});
        if (bookId == -1) {
            queryBuilder.where(Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[]{Properties.UserId.eq(userId)});
        } else {
            queryBuilder.where(Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[0]);
        }
        return queryBuilder.list();
    }

    @Override
    public CategoryDao getDao() {
        return AppDatabase.getDaoSession().getCategoryDao();
    }

    /**
     * Always returns false and writes nothing; callers use the scoped overload below.
     */
    @Override
    @Deprecated
    public boolean saveList(Collection<Category> collection, boolean z) {
        return false;
    }

    /**
     * Returns false without touching the table when the DAO is missing or the collection is null
     * or empty.
     */
    public boolean saveList(String userId, long bookId, int type, Collection<Category> collection) {
        if (dao == null || CollectionUtils.isEmpty(collection)) {
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "u10001";
        }
        QueryBuilder<Category> queryBuilder = dao.queryBuilder();
        if (type != -1) {
            // Here the user id always takes part in the filter, even for real book ids. A type of
            // -1 clears every type of that user and book.
            queryBuilder.where(queryBuilder.and(Properties.UserId.eq(userId), Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[]{Properties.Type.eq(Integer.valueOf(type))}), new WhereCondition[0]);
        } else {
            queryBuilder.where(queryBuilder.and(Properties.UserId.eq(userId), Properties.BookId.eq(Long.valueOf(bookId)), new WhereCondition[0]), new WhereCondition[0]);
        }
        // Runs the delete SQL without detaching entities from the identity scope, so the objects
        // in the collection stay usable for the insert below.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        ArrayList arrayList = new ArrayList();
        // Only parents in the collection are saved, each followed by its sub list; a sub category
        // passed at the top level is skipped.
        for (Category category : collection) {
            if (category.isParentCategory()) {
                arrayList.add(category);
                if (category.hasSubList()) {
                    arrayList.addAll(category.getSubList());
                }
            }
        }
        // insertOrReplace in one transaction, so a row whose id already exists is overwritten.
        dao.insertOrReplaceInTx((List) arrayList);
        return true;
    }

    /**
     * Writes the given rows back by key in one transaction, typically after Sort changes; a null
     * or empty list returns false.
     */
    public boolean updateOrders(List<Category> list) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        dao.updateInTx(list);
        return true;
    }

    @Override
    public void delete(Category category) {
        super.delete(category);
        // Runs after the row is deleted, removing budgets keyed by this category's id.
        new BudgetCache().deleteByCategoryId(category.getId());
    }
}
