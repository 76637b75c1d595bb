/*
 * Maps AutoTaskLog objects to the auto_task_log SQLite table through greenDAO. createTable and
 * dropTable manage the schema. bindValues writes an entity into statement slots 1–8, and
 * readEntity reads it back from cursor columns offset+0 to offset+7; both follow the column order
 * of createTable, and Properties records the same ordinals. The _id column is the key: it is null
 * on a new entity, and updateKeyAfterInsert sets it from the row id after insert. Any column
 * change must be made in createTable, both bindValues methods, both readEntity methods and
 * Properties together.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AutoTaskLogDao extends AbstractDao<AutoTaskLog, Long> {
  public static final String TABLENAME = "auto_task_log";

  public AutoTaskLogDao(DaoConfig config) {
    super(config);
  }

  public AutoTaskLogDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE ");
    String constraint;
    // With IF NOT EXISTS, calling this against an existing table does not raise an error.
    if (ifNotExists) {
      constraint = "IF NOT EXISTS ";
    } else {
      constraint = "";
    }
    builder.append(constraint);
    // TIME, STATUS and BILL_ID are NOT NULL because they back primitive fields; the four text
    // columns may hold NULL.
    builder.append("\"auto_task_log\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"USERID\" TEXT,\"TIME\" INTEGER NOT NULL ,\"STATUS\" INTEGER NOT NULL ,\"VALUE\" TEXT,\"BILL_ID\" INTEGER NOT NULL ,\"FROM\" TEXT,\"ERROR\" TEXT);");
    db.execSQL(builder.toString());
  }

  public static void dropTable(Database db, boolean ifExists) {
    StringBuilder builder = new StringBuilder();
    builder.append("DROP TABLE ");
    String clause;
    if (ifExists) {
      clause = "IF EXISTS ";
    } else {
      clause = "";
    }
    builder.append(clause);
    builder.append("\"auto_task_log\"");
    db.execSQL(builder.toString());
  }

  @Override
  protected final void bindValues(SQLiteStatement statement, AutoTaskLog log) {
    // Statements are reused, so bindings are cleared first; a slot skipped below for a null field
    // then stays NULL instead of keeping the previous entity's value.
    statement.clearBindings();
    Long id = log.get_id();
    // A null _id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT id.
    if (id != null) {
      statement.bindLong(1, id.longValue());
    }
    String userid = log.getUserid();
    if (userid != null) {
      statement.bindString(2, userid);
    }
    // Primitive fields are always bound; a log whose time or billId was never set stores 0.
    statement.bindLong(3, log.getTime());
    statement.bindLong(4, log.getStatus());
    String value = log.getValue();
    if (value != null) {
      statement.bindString(5, value);
    }
    statement.bindLong(6, log.getBillId());
    String from = log.getFrom();
    if (from != null) {
      statement.bindString(7, from);
    }
    String error = log.getError();
    if (error != null) {
      statement.bindString(8, error);
    }
  }

  @Override
  protected final void bindValues(DatabaseStatement statement, AutoTaskLog log) {
    statement.clearBindings();
    Long id = log.get_id();
    if (id != null) {
      statement.bindLong(1, id.longValue());
    }
    String userid = log.getUserid();
    if (userid != null) {
      statement.bindString(2, userid);
    }
    statement.bindLong(3, log.getTime());
    statement.bindLong(4, log.getStatus());
    String value = log.getValue();
    if (value != null) {
      statement.bindString(5, value);
    }
    statement.bindLong(6, log.getBillId());
    String from = log.getFrom();
    if (from != null) {
      statement.bindString(7, from);
    }
    String error = log.getError();
    if (error != null) {
      statement.bindString(8, error);
    }
  }

  @Override
  public Long getKey(AutoTaskLog log) {
    Long key;
    if (log != null) {
      key = log.get_id();
    } else {
      key = null;
    }
    return key;
  }

  @Override
  public boolean hasKey(AutoTaskLog log) {
    boolean bool;
    if (log.get_id() != null) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }

  @Override
  public AutoTaskLog readEntity(Cursor cursor, int offset) {
    Long id;
    if (cursor.isNull(offset + 0)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    String userid;
    if (cursor.isNull(offset + 1)) {
      userid = null;
    } else {
      userid = cursor.getString(offset + 1);
    }
    long time = cursor.getLong(offset + 2);
    int status = cursor.getInt(offset + 3);
    String value;
    if (cursor.isNull(offset + 4)) {
      value = null;
    } else {
      value = cursor.getString(offset + 4);
    }
    long billId = cursor.getLong(offset + 5);
    String from;
    if (cursor.isNull(offset + 6)) {
      from = null;
    } else {
      from = cursor.getString(offset + 6);
    }
    String error;
    if (cursor.isNull(offset + 7)) {
      error = null;
    } else {
      error = cursor.getString(offset + 7);
    }
    return new AutoTaskLog(id, userid, time, status, value, billId, from, error);
  }

  @Override
  public void readEntity(Cursor cursor, AutoTaskLog log, int offset) {
    Long id;
    if (cursor.isNull(offset + 0)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    log.set_id(id);
    String text;
    if (cursor.isNull(offset + 1)) {
      text = null;
    } else {
      text = cursor.getString(offset + 1);
    }
    log.setUserid(text);
    log.setTime(cursor.getLong(offset + 2));
    log.setStatus(cursor.getInt(offset + 3));
    if (cursor.isNull(offset + 4)) {
      text = null;
    } else {
      text = cursor.getString(offset + 4);
    }
    log.setValue(text);
    log.setBillId(cursor.getLong(offset + 5));
    if (cursor.isNull(offset + 6)) {
      text = null;
    } else {
      text = cursor.getString(offset + 6);
    }
    log.setFrom(text);
    if (cursor.isNull(offset + 7)) {
      text = null;
    } else {
      text = cursor.getString(offset + 7);
    }
    log.setError(text);
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    Long key = null;
    offset += 0;
    if (!cursor.isNull(offset)) {
      key = Long.valueOf(cursor.getLong(offset));
    }
    return key;
  }

  @Override
  protected final Long updateKeyAfterInsert(AutoTaskLog log, long rowId) {
    log.set_id(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }

  /**
   * Each ordinal is the column position used in bindValues and readEntity; only _id is flagged as
   * the primary key.
   */
  public static class Properties {
    public static final Property Status = new Property(3, Integer.TYPE, "status", false, "STATUS");
    public static final Property BillId = new Property(5, Long.TYPE, "billId", false, "BILL_ID");
    public static final Property Userid = new Property(1, String.class, "userid", false, "USERID");
    public static final Property Error = new Property(7, String.class, "error", false, "ERROR");
    public static final Property From = new Property(6, String.class, "from", false, "FROM");
    public static final Property Time = new Property(2, Long.TYPE, "time", false, "TIME");
    public static final Property Value = new Property(4, String.class, "value", false, "VALUE");
    public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
  }
}
