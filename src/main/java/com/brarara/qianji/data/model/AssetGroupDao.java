/*
 * Maps AssetGroup to the user_asset_group SQLite table for greenDAO. The Object-typed overrides
 * cast and forward to typed overloads. Reads take cursor columns offset to offset+3 into the
 * entity, and writes bind the same four fields to statement positions 1 to 4. GROUP_ID is a text
 * primary key, so keys come from the entity rather than from SQLite row ids. Properties,
 * createTable, readEntity and bindValues must all list the columns in one order: group id, user
 * id, name, sort.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AssetGroupDao extends AbstractDao {
  public static final String TABLENAME = "user_asset_group";

  public AssetGroupDao(DaoConfig config) {
    super(config);
  }

  public AssetGroupDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public void bindValues(SQLiteStatement statement, Object entity) {
    bindValues(statement, (AssetGroup) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public Object getKey(Object entity) {
    return getKey((AssetGroup) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public boolean hasKey(Object entity) {
    return hasKey((AssetGroup) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public Object updateKeyAfterInsert(Object entity, long rowId) {
    return updateKeyAfterInsert((AssetGroup) entity, rowId);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public void bindValues(DatabaseStatement statement, Object entity) {
    bindValues(statement, (AssetGroup) entity);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public void readEntity(Cursor cursor, Object entity, int offset) {
    readEntity(cursor, (AssetGroup) entity, offset);
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public String readKey(Cursor cursor, int offset) {
    // Only the key column is read: the group id at the given offset, or null when that column is
    // NULL.
    if (cursor.isNull(offset)) {
      return null;
    }
    return cursor.getString(offset);
  }

  /**
   * The offset is where this entity's columns start in the cursor; SORT is NOT NULL, so it is read
   * without a null check.
   */
  @Override // org.greenrobot.greendao.AbstractDao
  public AssetGroup readEntity(Cursor cursor, int offset) {
    return new AssetGroup(cursor.isNull(offset) ? null : cursor.getString(offset),
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.getInt(offset + 3));
  }

  /**
   * Fills an existing instance in place, using the same column order as the constructor-based
   * overload. Sort is read without a null check because its column is NOT NULL.
   */
  public void readEntity(Cursor cursor, AssetGroup assetGroup, int offset) {
    assetGroup.setGroupId(cursor.isNull(offset) ? null : cursor.getString(offset));
    assetGroup.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    assetGroup.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    assetGroup.setSort(cursor.getInt(offset + 3));
  }

  /**
   * rowId is ignored because the key is the text group id already held by the entity.
   */
  public final String updateKeyAfterInsert(AssetGroup assetGroup, long rowId) {
    return assetGroup.getGroupId();
  }

  public String getKey(AssetGroup assetGroup) {
    if (assetGroup != null) {
      return assetGroup.getGroupId();
    }
    return null;
  }

  /**
   * Dereferences the entity, so unlike getKey it does not accept null.
   */
  public boolean hasKey(AssetGroup assetGroup) {
    return assetGroup.getGroupId() != null;
  }

  /**
   * clearBindings matters here because a null field is simply not bound. Without it, a reused
   * statement would keep the previous row's value in that position; with it, the column receives
   * NULL. Positions are 1-based, unlike cursor offsets.
   */
  public final void bindValues(DatabaseStatement statement, AssetGroup assetGroup) {
    statement.clearBindings();
    String groupId = assetGroup.getGroupId();
    if (groupId != null) {
      statement.bindString(1, groupId);
    }
    String userId = assetGroup.getUserId();
    if (userId != null) {
      statement.bindString(2, userId);
    }
    String name = assetGroup.getName();
    if (name != null) {
      statement.bindString(3, name);
    }
    statement.bindLong(4, assetGroup.getSort());
  }

  /**
   * Binds exactly as the DatabaseStatement overload does, for the framework's statement type. Both
   * overloads must change together when a column changes.
   */
  public final void bindValues(SQLiteStatement statement, AssetGroup assetGroup) {
    statement.clearBindings();
    String groupId = assetGroup.getGroupId();
    if (groupId != null) {
      statement.bindString(1, groupId);
    }
    String userId = assetGroup.getUserId();
    if (userId != null) {
      statement.bindString(2, userId);
    }
    String name = assetGroup.getName();
    if (name != null) {
      statement.bindString(3, name);
    }
    statement.bindLong(4, assetGroup.getSort());
  }

  public static void createTable(Database db, boolean ifNotExists) {
    // USER_ID and NAME may be NULL. SORT is NOT NULL, which is why reads of it skip isNull.
    db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
        + "\"user_asset_group\" (\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL ,\"USER_ID\" TEXT,\"NAME\" TEXT,\"SORT\" INTEGER NOT NULL );");
  }

  public static void dropTable(Database db, boolean ifExists) {
    db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "")
        .append("\"user_asset_group\"").toString());
  }

  @Override // org.greenrobot.greendao.AbstractDao
  public final boolean isEntityUpdateable() {
    return true;
  }

  /**
   * The first argument is the column ordinal, equal to the cursor offset and to the bind position
   * minus one. The fourth argument marks GroupId as the primary key.
   */
  public static class Properties {
    public static final Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
    public static final Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
    public static final Property Name = new Property(2, String.class, "name", false, "NAME");
    public static final Property Sort = new Property(3, int.class, "sort", false, "SORT");
  }
}
