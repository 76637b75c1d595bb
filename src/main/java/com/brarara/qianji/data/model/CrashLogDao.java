/*
 * Maps CrashLog entities to rows of the "crash_log" SQLite table for greenDAO, using a Long
 * primary key that SQLite assigns on insert. Properties gives the column order and names, and
 * createTable builds matching columns. The two bindValues overloads write an entity into statement
 * slots 1 to 4 in that order, and the readEntity pair reads cursor columns offset plus 0 to 3
 * back. After an insert, updateKeyAfterInsert stores the new row id in the entity, so getKey and
 * hasKey then see it. A change to column order must be made in all of these places together.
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
 * DAO for table "crash_log".
 */
public class CrashLogDao extends AbstractDao<CrashLog, Long> {

    public static final String TABLENAME = "crash_log";

    /**
     * Properties of entity CrashLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; ordinals follow the CREATE TABLE column order and the
         * cursor offsets used in readEntity.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        /**
         * Time is a primitive long, so its column is NOT NULL, and it is always bound and read
         * without a null check.
         */
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
    }


    public CrashLogDao(DaoConfig config) {
        super(config);
    }

    public CrashLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"crash_log\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"USERID\" TEXT," + // 1: userid
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"MESSAGE\" TEXT);"); // 3: message
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"crash_log\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement databaseStatement, CrashLog entity) {
        // Clearing first matters because a statement can be reused: a null userid skips slot 2,
        // and the slot then goes in as NULL instead of keeping the previous entity's value.
        databaseStatement.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // When _id is null, slot 1 stays unbound, so NULL goes into the AUTOINCREMENT key and
            // SQLite picks the id.
            databaseStatement.bindLong(1, _id);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            databaseStatement.bindString(2, userid);
        }
        databaseStatement.bindLong(3, entity.getTime());

        String message = entity.getMessage();
        if (message != null) {
            databaseStatement.bindString(4, message);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CrashLog entity) {
        // Binds the same values as the DatabaseStatement overload, for the plain Android
        // SQLiteStatement path; the two must stay in step.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
        stmt.bindLong(3, entity.getTime());

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a cursor row; the key sits
        // at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CrashLog readEntity(Cursor cursor, int offset) {
        CrashLog entity = new CrashLog( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
                cursor.getLong(offset + 2), // time
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // message
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CrashLog entity, int offset) {
        // Refills an existing entity in place rather than creating one; null columns become null
        // fields, except time, which is a primitive.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(CrashLog entity, long rowId) {
        // Writes the SQLite row id back so the entity now reports a key; for example, an insert
        // that gets row id 7 leaves get_id() returning 7.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CrashLog entity) {
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CrashLog entity) {
        // Unlike getKey, this does not guard against a null entity.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
