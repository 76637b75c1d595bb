/*
 * Maps BookMember objects to rows of the book_member table for greenDAO, using a text primary key.
 * Properties fixes each column's index and name, and createTable declares the same columns in the
 * same order. bindValues fills an insert or update statement from an entity. The readEntity
 * methods fill an entity from a cursor row starting at a given column offset. The key for every
 * row comes from BookMember.getPrimaryKey, which derives it from bookId and userId.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "book_member".
*/
public class BookMemberDao extends AbstractDao<BookMember, String> {

    public static final String TABLENAME = "book_member";

    /**
     * Properties of entity BookMember.
     */
    public static class Properties {
        /**
         * Ordinals here are zero-based cursor positions and must match the column order in
         * createTable; the bind positions in bindValues are these ordinals plus one.
         */
        public final static Property PrimaryKey = new Property(0, String.class, "primaryKey", true, "PRIMARY_KEY");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property BookId = new Property(4, long.class, "bookId", false, "BOOK_ID");
        public final static Property VipType = new Property(5, int.class, "vipType", false, "VIP_TYPE");
        public final static Property VipEnd = new Property(6, long.class, "vipEnd", false, "VIP_END");
    }


    public BookMemberDao(DaoConfig config) {
        super(config);
    }
    
    public BookMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is left alone instead of making the statement
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"book_member\" (" + //
                "\"PRIMARY_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: primaryKey
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 4: bookId
                "\"VIP_TYPE\" INTEGER NOT NULL ," + // 5: vipType
                "\"VIP_END\" INTEGER NOT NULL );"); // 6: vipEnd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"book_member\"";
        db.execSQL(sql);
    }
    
    /**
     * Clears earlier bindings first so a reused statement keeps nothing from the previous entity;
     * a null string is then left unbound and stored as SQL NULL. Positions 1 to 7 follow the
     * Properties order. The three numeric fields are always bound, with vipType widened to long.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, BookMember entity) {
        stmt.clearBindings();
 
        String primaryKey = entity.getPrimaryKey();
        if (primaryKey != null) {
            stmt.bindString(1, primaryKey);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getBookId());
        stmt.bindLong(6, entity.getVipType());
        stmt.bindLong(7, entity.getVipEnd());
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for the platform SQLiteStatement;
     * the two must stay identical.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, BookMember entity) {
        stmt.clearBindings();
 
        String primaryKey = entity.getPrimaryKey();
        if (primaryKey != null) {
            stmt.bindString(1, primaryKey);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getBookId());
        stmt.bindLong(6, entity.getVipType());
        stmt.bindLong(7, entity.getVipEnd());
    }

    /**
     * Reads the key from the first column of the row segment that starts at offset, returning null
     * when that column is NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookMember readEntity(Cursor cursor, int offset) {
        BookMember entity = new BookMember( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // primaryKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.getLong(offset + 4), // bookId
            cursor.getInt(offset + 5), // vipType
            cursor.getLong(offset + 6) // vipEnd
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place using the same column mapping; the primaryKey field set
     * here is not what getPrimaryKey returns.
     */
    @Override
    public void readEntity(Cursor cursor, BookMember entity, int offset) {
        entity.setPrimaryKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookId(cursor.getLong(offset + 4));
        entity.setVipType(cursor.getInt(offset + 5));
        entity.setVipEnd(cursor.getLong(offset + 6));
     }
    
    /**
     * The key is not the SQLite row id, so after an insert the entity's derived key is returned
     * unchanged.
     */
    @Override
    public final String updateKeyAfterInsert(BookMember entity, long rowId) {
        return entity.getPrimaryKey();
    }
    
    @Override
    public String getKey(BookMember entity) {
        if(entity != null) {
            return entity.getPrimaryKey();
        } else {
            return null;
        }
    }

    /**
     * getPrimaryKey concatenates a long and a string, so its result is never null, and this
     * returns true for any non-null entity.
     */
    @Override
    public boolean hasKey(BookMember entity) {
        return entity.getPrimaryKey() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
