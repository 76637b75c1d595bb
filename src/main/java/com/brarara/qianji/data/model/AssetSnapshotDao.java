/*
 * Maps AssetSnapshot to the user_asset_snapshot table for greenDAO, storing only the data id, user
 * id, asset id, time and value. The model's transient fields are neither written nor restored.
 * Object-typed overrides cast and forward to typed overloads. Cursor reads use offsets offset to
 * offset+4, and writes bind positions 1 to 5, in the same column order that Properties and
 * createTable use.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AssetSnapshotDao extends AbstractDao {
  public static final String TABLENAME = "user_asset_snapshot";

  public AssetSnapshotDao(DaoConfig config) {
    super(config);
  }

  public AssetSnapshotDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public void bindValues(SQLiteStatement statement, Object entity) {
    bindValues(statement, (AssetSnapshot) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public Object getKey(Object entity) {
    return getKey((AssetSnapshot) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public boolean hasKey(Object entity) {
    return hasKey((AssetSnapshot) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public Object updateKeyAfterInsert(Object entity, long rowId) {
    return updateKeyAfterInsert((AssetSnapshot) entity, rowId);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public void bindValues(DatabaseStatement statement, Object entity) {
    bindValues(statement, (AssetSnapshot) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public void readEntity(Cursor cursor, Object entity, int offset) {
    readEntity(cursor, (AssetSnapshot) entity, offset);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public String readKey(Cursor cursor, int offset) {
    // Reads just the data id column at offset; a NULL there gives null.
    if (cursor.isNull(offset)) {
      return null;
    }
    return cursor.getString(offset);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public AssetSnapshot readEntity(Cursor cursor, int offset) {
    // ASSET_ID and TIME_IN_SEC are nullable INTEGER columns, so they are boxed to Long and kept
    // null when NULL. VALUE is NOT NULL and read as a plain double.
    return new AssetSnapshot(cursor.isNull(offset) ? null : cursor.getString(offset),
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
        cursor.isNull(offset + 2) ? null : Long.valueOf(cursor.getLong(offset + 2)),
        cursor.isNull(offset + 3) ? null : Long.valueOf(cursor.getLong(offset + 3)), cursor.getDouble(offset + 4));
  }

  /**
   * In-place variant that reuses an existing object. Transient fields such as asset and diff keep
   * whatever they held before.
   */
  public void readEntity(Cursor cursor, AssetSnapshot assetSnapshot, int offset) {
    assetSnapshot.setDataId(cursor.isNull(offset) ? null : cursor.getString(offset));
    assetSnapshot.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    assetSnapshot.setAssetId(cursor.isNull(offset + 2) ? null : Long.valueOf(cursor.getLong(offset + 2)));
    assetSnapshot.setTimeInSec(cursor.isNull(offset + 3) ? null : Long.valueOf(cursor.getLong(offset + 3)));
    assetSnapshot.setValue(cursor.getDouble(offset + 4));
  }

  /**
   * The key is the entity's own data id, so the SQLite row id is not used.
   */
  public final String updateKeyAfterInsert(AssetSnapshot assetSnapshot, long rowId) {
    return assetSnapshot.getDataId();
  }

  public String getKey(AssetSnapshot assetSnapshot) {
    if (assetSnapshot != null) {
      return assetSnapshot.getDataId();
    }
    return null;
  }

  /**
   * Dereferences the entity, so unlike getKey it does not accept null.
   */
  public boolean hasKey(AssetSnapshot assetSnapshot) {
    return assetSnapshot.getDataId() != null;
  }

  /**
   * clearBindings makes unbound positions NULL; without it, a null field would keep the previous
   * row's value in a reused statement. Value is bound every time because its column is NOT NULL.
   */
  public final void bindValues(DatabaseStatement statement, AssetSnapshot assetSnapshot) {
    statement.clearBindings();
    String dataId = assetSnapshot.getDataId();
    if (dataId != null) {
      statement.bindString(1, dataId);
    }
    String userid = assetSnapshot.getUserid();
    if (userid != null) {
      statement.bindString(2, userid);
    }
    Long assetId = assetSnapshot.getAssetId();
    if (assetId != null) {
      statement.bindLong(3, assetId);
    }
    Long timeInSec = assetSnapshot.getTimeInSec();
    if (timeInSec != null) {
      statement.bindLong(4, timeInSec);
    }
    statement.bindDouble(5, assetSnapshot.getValue());
  }

  /**
   * Binds exactly as the DatabaseStatement overload does. Both overloads must change together when
   * a column changes.
   */
  public final void bindValues(SQLiteStatement statement, AssetSnapshot assetSnapshot) {
    statement.clearBindings();
    String dataId = assetSnapshot.getDataId();
    if (dataId != null) {
      statement.bindString(1, dataId);
    }
    String userid = assetSnapshot.getUserid();
    if (userid != null) {
      statement.bindString(2, userid);
    }
    Long assetId = assetSnapshot.getAssetId();
    if (assetId != null) {
      statement.bindLong(3, assetId);
    }
    Long timeInSec = assetSnapshot.getTimeInSec();
    if (timeInSec != null) {
      statement.bindLong(4, timeInSec);
    }
    statement.bindDouble(5, assetSnapshot.getValue());
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // The text data id is stored in a column named _ID and serves as the primary key. VALUE is the
    // only NOT NULL data column.
    db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
        + "\"user_asset_snapshot\" (\"_ID\" TEXT PRIMARY KEY NOT NULL ,\"USERID\" TEXT,\"ASSET_ID\" INTEGER,\"TIME_IN_SEC\" INTEGER,\"VALUE\" REAL NOT NULL );");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "")
        .append("\"user_asset_snapshot\"").toString());
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public final boolean isEntityUpdateable() {
    return true;
  }

  public static class Properties {
    /**
     * Ordinals match cursor offsets and equal the bind position minus one. DataId is the primary
     * key, mapped to the _ID column.
     */
    public static final Property DataId = new Property(0, String.class, "dataId", true, "_ID");
    public static final Property Userid = new Property(1, String.class, "userid", false, "USERID");
    public static final Property AssetId = new Property(2, Long.class, "assetId", false, "ASSET_ID");
    public static final Property TimeInSec = new Property(3, Long.class, "timeInSec", false, "TIME_IN_SEC");
    public static final Property Value = new Property(4, double.class, "value", false, "VALUE");
  }
}
