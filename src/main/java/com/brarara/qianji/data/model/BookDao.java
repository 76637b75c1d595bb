/*
 * Maps Book objects to rows of the user_book table through the greenDAO base class. The Properties
 * ordinals, the column order in createTable, the bind positions and the cursor offsets all follow
 * one layout: ordinal n is bound at position n + 1 and read at offset + n. Object-typed fields may
 * be null and are left unbound, while primitive fields go to NOT NULL columns and are always
 * bound. The local _id is the key: it is left to AUTOINCREMENT when null and written back into the
 * entity after insert. Book's config field has no column, so it is not stored.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookDao extends AbstractDao<Book, Long> {

    /**
     * Must match the table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "user_book";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position used by bindValues and readEntity; the two time
         * columns are named createtime and updatetime rather than the upper-case form of the
         * others.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property BookId = new Property(1, Long.class, "bookId", false, "BOOK_ID");
        public final static Property Userid = new Property(2, String.class, "userid", false, "USERID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property CreatetimeInSec = new Property(5, long.class, "createtimeInSec", false, "createtime");
        public final static Property UpdateTimeInSec = new Property(6, long.class, "updateTimeInSec", false, "updatetime");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Visible = new Property(8, int.class, "visible", false, "VISIBLE");
        public final static Property Sort = new Property(9, int.class, "sort", false, "SORT");
        public final static Property MemberCount = new Property(10, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property MemberId = new Property(11, String.class, "memberId", false, "MEMBER_ID");
        public final static Property Typename = new Property(12, String.class, "typename", false, "TYPENAME");
    }


    public BookDao(DaoConfig config) {
        super(config);
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as is; otherwise creating an existing
        // table fails in SQLite.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by primitive fields are NOT NULL, and the object-typed ones allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"user_book\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"BOOK_ID\" INTEGER," + // 1: bookId
                "\"USERID\" TEXT," + // 2: userid
                "\"NAME\" TEXT," + // 3: name
                "\"COVER\" TEXT," + // 4: cover
                "\"createtime\" INTEGER NOT NULL ," + // 5: createtimeInSec
                "\"updatetime\" INTEGER NOT NULL ," + // 6: updateTimeInSec
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"VISIBLE\" INTEGER NOT NULL ," + // 8: visible
                "\"SORT\" INTEGER NOT NULL ," + // 9: sort
                "\"MEMBER_COUNT\" INTEGER NOT NULL ," + // 10: memberCount
                "\"MEMBER_ID\" TEXT," + // 11: memberId
                "\"TYPENAME\" TEXT);"); // 12: typename
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_book\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Clearing first stops values of the previous entity staying on a reused statement; a
        // parameter left unbound is NULL in SQLite.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // When _id is null nothing is bound at position 1, so the AUTOINCREMENT key assigns
            // the row id on insert.
            stmt.bindLong(1, _id);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
        // Primitive fields are always bound, since their columns are NOT NULL.
        stmt.bindLong(6, entity.getCreatetimeInSec());
        stmt.bindLong(7, entity.getUpdateTimeInSec());
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getVisible());
        stmt.bindLong(10, entity.getSort());
        stmt.bindLong(11, entity.getMemberCount());

        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(12, memberId);
        }

        String typename = entity.getTypename();
        if (typename != null) {
            stmt.bindString(13, typename);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Long bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(2, bookId);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
        stmt.bindLong(6, entity.getCreatetimeInSec());
        stmt.bindLong(7, entity.getUpdateTimeInSec());
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getVisible());
        stmt.bindLong(10, entity.getSort());
        stmt.bindLong(11, entity.getMemberCount());

        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(12, memberId);
        }

        String typename = entity.getTypename();
        if (typename != null) {
            stmt.bindString(13, typename);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the given offset, null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor; for example with offset
        // 3, _id is read from column 3 and typename from column 15.
        Book entity = new Book(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bookId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
                cursor.getLong(offset + 5), // createtimeInSec
                cursor.getLong(offset + 6), // updateTimeInSec
                cursor.getInt(offset + 7), // type
                cursor.getInt(offset + 8), // visible
                cursor.getInt(offset + 9), // sort
                cursor.getInt(offset + 10), // memberCount
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // memberId
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // typename
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatetimeInSec(cursor.getLong(offset + 5));
        entity.setUpdateTimeInSec(cursor.getLong(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setVisible(cursor.getInt(offset + 8));
        entity.setSort(cursor.getInt(offset + 9));
        entity.setMemberCount(cursor.getInt(offset + 10));
        entity.setMemberId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTypename(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Book entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Book entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Book entity) {
        // A Book with no _id is treated as not yet inserted.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updating stored rows rather than only inserting or deleting.
        return true;
    }

}
