/*
 * Maps Bank objects to the banks table through greenDAO, as four nullable TEXT columns with no key
 * column. The key type is Void: getKey, readKey and updateKeyAfterInsert return null, and hasKey
 * returns false, so a Bank row cannot be fetched, updated or deleted by key. bindValues writes
 * name, icon, color and sort to slots 1–4, and readEntity reads them from columns offset+0 to
 * offset+3. createTable, both bind methods, both read methods and Properties must keep this order.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BankDao extends AbstractDao<Bank, Void> {
  public static final String TABLENAME = "banks";

  public BankDao(DaoConfig config) {
    super(config);
  }

  public BankDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(Database db, boolean ifNotExists) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE ");
    String clause;
    if (ifNotExists) {
      clause = "IF NOT EXISTS ";
    } else {
      clause = "";
    }
    builder.append(clause);
    // No primary key column is declared. SORT is TEXT, so ordering on it compares strings: "10"
    // sorts before "9".
    builder.append("\"banks\" (\"NAME\" TEXT,\"ICON\" TEXT,\"COLOR\" TEXT,\"SORT\" TEXT);");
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
    builder.append("\"banks\"");
    db.execSQL(builder.toString());
  }

  @Override
  protected final void bindValues(SQLiteStatement statement, Bank bank) {
    // Clearing first makes any field skipped for being null bind as NULL rather than as the
    // previous bank's value.
    statement.clearBindings();
    // One variable is reused for name, icon and color; sort uses its own.
    String value = bank.getName();
    if (value != null) {
      statement.bindString(1, value);
    }
    value = bank.getIcon();
    if (value != null) {
      statement.bindString(2, value);
    }
    value = bank.getColor();
    if (value != null) {
      statement.bindString(3, value);
    }
    String sort = bank.getSort();
    if (sort != null) {
      statement.bindString(4, sort);
    }
  }

  @Override
  protected final void bindValues(DatabaseStatement statement, Bank bank) {
    statement.clearBindings();
    String value = bank.getName();
    if (value != null) {
      statement.bindString(1, value);
    }
    value = bank.getIcon();
    if (value != null) {
      statement.bindString(2, value);
    }
    value = bank.getColor();
    if (value != null) {
      statement.bindString(3, value);
    }
    String sort = bank.getSort();
    if (sort != null) {
      statement.bindString(4, sort);
    }
  }

  @Override
  public Void getKey(Bank bank) {
    return null;
  }

  @Override
  public boolean hasKey(Bank bank) {
    return false;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }

  @Override
  public Bank readEntity(Cursor cursor, int offset) {
    String none = null;
    String name;
    if (cursor.isNull(offset + 0)) {
      name = null;
    } else {
      name = cursor.getString(offset + 0);
    }
    String icon;
    if (cursor.isNull(offset + 1)) {
      icon = null;
    } else {
      icon = cursor.getString(offset + 1);
    }
    String color;
    if (cursor.isNull(offset + 2)) {
      color = null;
    } else {
      color = cursor.getString(offset + 2);
    }
    // sort starts as null and is replaced only when the column is non-NULL, which gives the same
    // result as the if/else branches above.
    String sort = none;
    if (!cursor.isNull(offset + 3)) {
      sort = cursor.getString(offset + 3);
    }
    return new Bank(name, icon, color, sort);
  }

  @Override
  public void readEntity(Cursor cursor, Bank bank, int offset) {
    String none = null;
    String text;
    if (cursor.isNull(offset + 0)) {
      text = null;
    } else {
      text = cursor.getString(offset + 0);
    }
    bank.setName(text);
    if (cursor.isNull(offset + 1)) {
      text = null;
    } else {
      text = cursor.getString(offset + 1);
    }
    bank.setIcon(text);
    if (cursor.isNull(offset + 2)) {
      text = null;
    } else {
      text = cursor.getString(offset + 2);
    }
    bank.setColor(text);
    String sort = none;
    if (!cursor.isNull(offset + 3)) {
      sort = cursor.getString(offset + 3);
    }
    bank.setSort(sort);
  }

  @Override
  public Void readKey(Cursor cursor, int offset) {
    return null;
  }

  @Override
  protected final Void updateKeyAfterInsert(Bank bank, long rowId) {
    return null;
  }

  /**
   * Ordinals 0–3 match the column positions; no property is flagged as the primary key.
   */
  public static class Properties {
    public static final Property Icon = new Property(1, String.class, "icon", false, "ICON");
    public static final Property Name = new Property(0, String.class, "name", false, "NAME");
    public static final Property Color = new Property(2, String.class, "color", false, "COLOR");
    public static final Property Sort = new Property(3, String.class, "sort", false, "SORT");
  }
}
