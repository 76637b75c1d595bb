/*
 * Maps Budget to the SQLite table user_budget through greenDAO's AbstractDao, keyed by the
 * nullable budgetId. Properties, createTable, both bindValues overloads and readEntity share one
 * column order, _ID through MONEY at positions 0 to 8. Bind positions are those plus one, because
 * SQL parameters start at 1. When an entity is inserted with a null key, updateKeyAfterInsert
 * writes the row id back into it so later updates and deletes find the row. Only the nine stored
 * fields pass through here; used, count, category and the category totals are not persisted.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class BudgetDao extends AbstractDao<Budget, Long> {

  public static final String TABLENAME = "user_budget";

  public static class Properties {
    /**
     * The first Property argument is the cursor position read by readEntity and the boolean marks
     * the primary key. Reordering here means changing the table and both binders in step.
     */
    public final static Property BudgetId = new Property(0, Long.class, "budgetId", true, "_ID");
    public final static Property BookId = new Property(1, long.class, "bookId", false, "BOOK_ID");
    public final static Property Userid = new Property(2, String.class, "userid", false, "USERID");
    public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    public final static Property TypeInfo = new Property(4, String.class, "typeInfo", false, "TYPE_INFO");
    public final static Property Flag = new Property(5, int.class, "flag", false, "FLAG");
    public final static Property CategoryId = new Property(6, long.class, "categoryId", false, "CATEGORY_ID");
    public final static Property Createtime = new Property(7, long.class, "createtime", false, "CREATETIME");
    public final static Property Money = new Property(8, double.class, "money", false, "MONEY");
  }

  public BudgetDao(DaoConfig config) {
    super(config);
  }

  public BudgetDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // _ID is an INTEGER PRIMARY KEY, so SQLite fills it with a new row id when NULL is bound.
    // USERID and TYPE_INFO are the only nullable data columns.
    db.execSQL("CREATE TABLE " + constraint + "\"user_budget\" (" +
        "\"_ID\" INTEGER PRIMARY KEY ," + // 0: budgetId
        "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: bookId
        "\"USERID\" TEXT," + // 2: userid
        "\"TYPE\" INTEGER NOT NULL ," + // 3: type
        "\"TYPE_INFO\" TEXT," + // 4: typeInfo
        "\"FLAG\" INTEGER NOT NULL ," + // 5: flag
        "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 6: categoryId
        "\"CREATETIME\" INTEGER NOT NULL ," + // 7: createtime
        "\"MONEY\" REAL NOT NULL );"); // 8: money
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_budget\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, Budget entity) {
    // Statements are reused across entities. Without clearing, a null userid or typeInfo would
    // leave the previous entity's value bound instead of NULL.
    stmt.clearBindings();

    Long budgetId = entity.getBudgetId();
    // An unbound key is inserted as NULL, letting SQLite assign it.
    if (budgetId != null) {
      stmt.bindLong(1, budgetId);
    }
    stmt.bindLong(2, entity.getBookId());

    String userid = entity.getUserid();
    if (userid != null) {
      stmt.bindString(3, userid);
    }
    stmt.bindLong(4, entity.getType());

    String typeInfo = entity.getTypeInfo();
    if (typeInfo != null) {
      stmt.bindString(5, typeInfo);
    }
    stmt.bindLong(6, entity.getFlag());
    stmt.bindLong(7, entity.getCategoryId());
    stmt.bindLong(8, entity.getCreatetime());
    stmt.bindDouble(9, entity.getMoney());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Budget entity) {
    // Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; the two
    // must stay identical.
    stmt.clearBindings();

    Long budgetId = entity.getBudgetId();
    if (budgetId != null) {
      stmt.bindLong(1, budgetId);
    }
    stmt.bindLong(2, entity.getBookId());

    String userid = entity.getUserid();
    if (userid != null) {
      stmt.bindString(3, userid);
    }
    stmt.bindLong(4, entity.getType());

    String typeInfo = entity.getTypeInfo();
    if (typeInfo != null) {
      stmt.bindString(5, typeInfo);
    }
    stmt.bindLong(6, entity.getFlag());
    stmt.bindLong(7, entity.getCategoryId());
    stmt.bindLong(8, entity.getCreatetime());
    stmt.bindDouble(9, entity.getMoney());
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /**
   * @inheritdoc
   */
  @Override
  public Budget readEntity(Cursor cursor, int offset) {
    // Nullable columns are checked with isNull before reading, while NOT NULL columns are read
    // directly; offset is this entity's first column in the row.
    Budget entity = new Budget( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // budgetId
        cursor.getLong(offset + 1), // bookId
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userid
        cursor.getInt(offset + 3), // type
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // typeInfo
        cursor.getInt(offset + 5), // flag
        cursor.getLong(offset + 6), // categoryId
        cursor.getLong(offset + 7), // createtime
        cursor.getDouble(offset + 8) // money
    );
    return entity;
  }

  /**
   * @inheritdoc
   */
  @Override
  public void readEntity(Cursor cursor, Budget entity, int offset) {
    // Refills an existing instance in place and leaves its display fields untouched.
    entity.setBudgetId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setBookId(cursor.getLong(offset + 1));
    entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setType(cursor.getInt(offset + 3));
    entity.setTypeInfo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setFlag(cursor.getInt(offset + 5));
    entity.setCategoryId(cursor.getLong(offset + 6));
    entity.setCreatetime(cursor.getLong(offset + 7));
    entity.setMoney(cursor.getDouble(offset + 8));
  }

  /**
   * @inheritdoc
   */
  @Override
  protected final Long updateKeyAfterInsert(Budget entity, long rowId) {
    // Stores the new row id so hasKey reports the entity as persisted from then on.
    entity.setBudgetId(rowId);
    return rowId;
  }

  /**
   * @inheritdoc
   */
  @Override
  public Long getKey(Budget entity) {
    if (entity != null) {
      return entity.getBudgetId();
    } else {
      return null;
    }
  }

  @Override
  public boolean hasKey(Budget entity) {
    // A null key means the entity has not been inserted yet.
    return entity.getBudgetId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }

}
