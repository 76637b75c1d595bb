/*
 * Maps ErrorLog entities to rows of the error_log SQLite table through greenDAO's AbstractDao,
 * with the Long _id column as the key. createTable and dropTable manage the schema. The bindValues
 * overloads copy an entity's fields into a statement, and readKey and the readEntity methods turn
 * cursor rows back into entities. The column order is shared by the Properties ordinals, the
 * CREATE TABLE statement, the 1-based bind positions and the cursor offsets, so a column change
 * must be made in all four places.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class ErrorLogDao extends AbstractDao<ErrorLog, Long> {
	public static final String TABLENAME = "error_log";

	/**
	 * Each Property's first argument is its column ordinal. It matches offset + ordinal in the
	 * read methods and ordinal + 1 in bindValues, and only _id is flagged as the primary key.
	 */
	public static class Properties {
		public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
		public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
		public final static Property Time = new Property(2, long.class, "time", false, "TIME");
		public final static Property Code = new Property(3, int.class, "code", false, "CODE");
		public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
		public final static Property Extra = new Property(5, String.class, "extra", false, "EXTRA");
	}

public ErrorLogDao(DaoConfig config) {
    super(config);
}

public ErrorLogDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
}

/** Creates the underlying database table. */

public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "error_log" (...), so
    // running it against an existing table does nothing instead of failing.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint + "\"error_log\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
        "\"USERID\" TEXT," + // 1: userid
        "\"TIME\" INTEGER NOT NULL ," + // 2: time
        "\"CODE\" INTEGER NOT NULL ," + // 3: code
        "\"MESSAGE\" TEXT," + // 4: message
        "\"EXTRA\" TEXT);"); // 5: extra
}

/** Drops the underlying database table. */

public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists? "IF EXISTS " : "") + "\"error_log\"";
    db.execSQL(sql);
}

/** @inheritdoc */

@Override
protected final void bindValues(DatabaseStatement stmt, ErrorLog entity) {
    // Clearing first means each nullable field skipped below is bound as NULL, rather than keeping
    // a value left from a previous entity on a reused statement.
    stmt.clearBindings();
    
    Long id = entity.get_id();
    // A null _id stays unbound, so the AUTOINCREMENT primary key lets SQLite assign the row id on
    // insert.
    if (id != null) {
        stmt.bindLong(1, id);
    }
 
    String userid = entity.getUserid();
    if (userid != null) {
        stmt.bindString(2, userid);
    }
    // time and code are primitives in the entity and NOT NULL in the table, so they are always
    // bound without a null check.
    stmt.bindLong(3, entity.getTime());
    stmt.bindLong(4, entity.getCode());
 
    String message = entity.getMessage();
    if (message != null) {
        stmt.bindString(5, message);
    }
 
    String extra = entity.getExtra();
    if (extra != null) {
        stmt.bindString(6, extra);
    }
}

/**
 * Makes the same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; the two
 * bodies must be kept identical.
 */
@Override
protected final void bindValues(SQLiteStatement stmt, ErrorLog entity) {
    stmt.clearBindings();
    
    Long id = entity.get_id();
    if (id != null) {
        stmt.bindLong(1, id);
    }
 
    String userid = entity.getUserid();
    if (userid != null) {
        stmt.bindString(2, userid);
    }
    stmt.bindLong(3, entity.getTime());
    stmt.bindLong(4, entity.getCode());
 
    String message = entity.getMessage();
    if (message != null) {
        stmt.bindString(5, message);
    }
 
    String extra = entity.getExtra();
    if (extra != null) {
        stmt.bindString(6, extra);
    }
}

@Override
public Long readKey(Cursor cursor, int offset) {
    // offset is where this entity's columns start in the cursor row, and _id is the first of them.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
}    
 
/** @inheritdoc */
@Override
public ErrorLog readEntity(Cursor cursor, int offset) {
    // Constructor arguments follow the column order. Offsets + 2 and + 3 skip the null check
    // because those columns are NOT NULL.
    ErrorLog entity = new ErrorLog( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
        cursor.getLong(offset + 2), // time
        cursor.getInt(offset + 3), // code
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // extra
    );
    return entity;
}
     
/** @inheritdoc */
@Override
public void readEntity(Cursor cursor, ErrorLog entity, int offset) {
    // Fills an existing entity in place, reading the same column positions as the
    // constructor-based readEntity.
    entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setTime(cursor.getLong(offset + 2));
    entity.setCode(cursor.getInt(offset + 3));
    entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setExtra(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
 }
    
/** @inheritdoc */
@Override
protected final Long updateKeyAfterInsert(ErrorLog entity, long rowId) {
    // Stores the row id SQLite assigned on insert back into the entity, so later updates and
    // deletes find the row by _id.
    entity.set_id(rowId);
    return rowId;
}
    
@Override
public Long getKey(ErrorLog entity) {
    // A null entity yields a null key instead of an exception.
    if(entity != null) {
        return entity.get_id();
    } else {
        return null;
    }
}

@Override
public boolean hasKey(ErrorLog entity) {
    // Unlike getKey, this dereferences entity, so callers must pass a non-null one. An entity that
    // has not been inserted yet has a null _id and returns false.
    return entity.get_id() != null;
}

@Override
protected final boolean isEntityUpdateable() {
    return true;
}
    
}
