/*
 * Stores and queries account books that belong to a user, where a book counts as the user's if its
 * owner id or its member id equals the user id. Deletes use hand-built SQL on the user_book table,
 * with quotes escaped by escapeSql. Reads use greenDAO query builders sorted by visibility, sort
 * order and creation time. insertOrReplace and saveAll remove matching rows first and then write
 * the new ones.
 */
package com.brarara.qianji.data.bill;

import app.log.Logger;

import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.BookDao;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class BookCache extends BaseDaoCache<BookDao, Book> {

    @Override
    public BookDao getDao() {
        return AppDatabase.getDaoSession().getBookDao();
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // String.valueOf turns a null value into the text null, so the literal matches that text
        // rather than SQL NULL. For example, a'b becomes a''b.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Removes the book with this id whether the user owns it or is a member. An exception is
     * printed and reported as false, and a null dao also returns false.
     */
    public boolean deleteById(long bookid, String userid) {
        if (dao != null) {
            try {
                String sql = "DELETE FROM user_book WHERE " + BookDao.Properties.BookId.columnName + "=" + bookid + " AND (" + BookDao.Properties.Userid.columnName + "='" + escapeSql(userid) + "' OR " + BookDao.Properties.MemberId.columnName + "='" + escapeSql(userid) + "');";
                if (Logger.isEnabled()) {
                    Logger.d(TAG, "deleteByID " + sql);
                }
                dao.getDatabase().execSQL(sql);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * A visible of -1 skips the visibility filter. onlyMine keeps owned books only; otherwise
     * books where the user is a member are included too.
     */
    public List<Book> listAll(String userid, boolean onlyMine, int visible) {
        QueryBuilder<Book> queryBuilder = dao.queryBuilder();

        // A null userid is matched as the empty string, which selects rows with an empty owner or
        // member id instead of failing.
        if (userid == null) userid = "";
        if (visible != -1) {
            queryBuilder.where(BookDao.Properties.Visible.eq(visible));
        }

        if (onlyMine) {
            queryBuilder.where(BookDao.Properties.Userid.eq(userid));
        } else {
            WhereCondition condition1 = BookDao.Properties.Userid.eq(userid);
            WhereCondition condition2 = BookDao.Properties.MemberId.eq(userid);

            WhereCondition condition = queryBuilder.or(condition1, condition2);
            queryBuilder.where(condition);
        }


        // Rows with the higher visible value come first, then rows are sorted by ascending sort
        // field, with creation time breaking ties.
        queryBuilder.orderDesc(BookDao.Properties.Visible);
        queryBuilder.orderAsc(BookDao.Properties.Sort);
        queryBuilder.orderAsc(BookDao.Properties.CreatetimeInSec);

        return queryBuilder.list();
    }

    /**
     * Matches on member id only, so books the user owns without being listed as a member are left
     * out.
     */
    public List<Book> listAvailableBooksNonVip(String userid, int visible) {
        QueryBuilder<Book> queryBuilder = dao.queryBuilder();

        if (visible != -1) {
            queryBuilder.where(BookDao.Properties.Visible.eq(visible));
        }

        queryBuilder.where(BookDao.Properties.MemberId.eq(userid));

        queryBuilder.orderDesc(BookDao.Properties.Visible);
        queryBuilder.orderAsc(BookDao.Properties.Sort);
        queryBuilder.orderAsc(BookDao.Properties.CreatetimeInSec);

        return queryBuilder.list();
    }

    /**
     * Returns the first match, or null when nothing matches or dao is null. No ordering is set, so
     * with several matches the pick depends on the database.
     */
    public Book findById(String userid, long bookid) {
        Book rsl = null;
        if (dao != null) {
            QueryBuilder<Book> queryBuilder = dao.queryBuilder();

            queryBuilder.where(BookDao.Properties.BookId.eq(bookid), queryBuilder.or(BookDao.Properties.Userid.eq(userid), BookDao.Properties.MemberId.eq(userid)));

            List<Book> list = queryBuilder.list();
            if (Logger.isEnabled()) {
                Logger.d(TAG, "查询账本 " + userid + "  bookid=" + bookid + "  " + list.size());
            }

            if (list.size() > 0) {
                rsl = list.get(0);
            }
        }
        return rsl;
    }

    public Book findByName(String userid, String name) {
        Book rsl = null;
        if (dao != null) {
            QueryBuilder<Book> queryBuilder = dao.queryBuilder();

            queryBuilder.where(BookDao.Properties.Name.eq(name), queryBuilder.or(BookDao.Properties.Userid.eq(userid), BookDao.Properties.MemberId.eq(userid)));

            List<Book> list = queryBuilder.list();

            if (Logger.isEnabled()) {
                Logger.d(TAG, "查询账本 " + userid + "  name=" + name + "  " + list.size());
            }

            if (list.size() > 0) {
                rsl = list.get(0);
            }
        }
        return rsl;
    }

    /**
     * Deletes any row for this book id where the owner or member matches, then does a plain
     * insert. Returns true only for a positive row id.
     */
    @Override
    public boolean insertOrReplace(Book obj) {
        if (dao == null) return false;
        deleteById(obj.getBookId(), obj.getUserid());

        return dao.insert(obj) > 0;
    }

    /**
     * 保存book列表，保存之前先将数据清空
     */
    public boolean saveAll(String userid, List<Book> dataList, int visible) {
        boolean ok = true;
        try {
            String sql;
            // A visible of -1 clears all of the user's books. Any other value maps 1 to 1 and
            // everything else to 0, so visible 5 deletes only rows with visible 0.
            if (visible == -1) {
                sql = "DELETE FROM user_book WHERE (" + BookDao.Properties.Userid.columnName + "='" + escapeSql(userid) + "' OR " + BookDao.Properties.MemberId.columnName + "='" + escapeSql(userid) + "');";
            } else {
                sql = "DELETE FROM user_book WHERE (" + BookDao.Properties.Userid.columnName + "='" + escapeSql(userid) + "' OR " + BookDao.Properties.MemberId.columnName + "='" + escapeSql(userid) + "') AND " + BookDao.Properties.Visible.columnName + "=" + (visible == 1 ? 1 : 0);
            }
            if (Logger.isEnabled()) {
                Logger.d(TAG, "清空账本SQL: " + sql);
            }
            dao.getDatabase().execSQL(sql);
        } catch (Throwable e) {
            ok = false;
            e.printStackTrace();
        }

        // If clearing fails, nothing is inserted and the old rows stay.
        if (!ok) {
            return false;
        }

        // Saves with insert-or-replace. A null or empty list returns false even though the delete
        // has already run.
        return saveList(dataList, false);
    }
}
