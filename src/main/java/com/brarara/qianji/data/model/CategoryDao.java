/*
 * Maps Category objects to rows of the category table. Unlike Card, the key is a primitive long id
 * stored in _id as INTEGER PRIMARY KEY without AUTOINCREMENT, so every category carries its key
 * from construction. Property ordinals give column positions: field n binds at index n+1 and reads
 * from cursor index offset+n. Column names are uppercase except bookid.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CategoryDao extends AbstractDao<Category, Long> {
   /**
    * Ordinals 0 to 9 follow the createTable column order. Id is the primary key, stored in the _id
    * column.
    */
   public static class Properties {
      public static final Property BookId = new Property(6, long.class, "bookId", false, "bookid");
      public static final Property Editable = new Property(5, int.class, "editable", false, "EDITABLE");
      public static final Property Icon = new Property(4, String.class, "icon", false, "ICON");
      public static final Property Id = new Property(0, long.class, "id", true, "_id");
      public static final Property Level = new Property(9, int.class, "level", false, "LEVEL");
      public static final Property Name = new Property(1, String.class, "name", false, "NAME");
      public static final Property ParentId = new Property(8, long.class, "parentId", false, "PARENT_ID");
      public static final Property Sort = new Property(3, int.class, "sort", false, "SORT");
      public static final Property Type = new Property(2, int.class, "type", false, "TYPE");
      public static final Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
   }

   /**
    * Must equal the table name written literally in createTable and dropTable.
    */
   public static final String TABLENAME = "category";

   public CategoryDao(DaoConfig config) {
      super(config);
   }

   public CategoryDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /**
    * With ifNotExists true, an existing category table and its rows are left alone; with false,
    * SQLite reports an error.
    */
   public static void createTable(Database db, boolean ifNotExists) {
      String clause;
      if(ifNotExists) {
         clause = "IF NOT EXISTS ";
      } else {
         clause = "";
      }

      // bookid is lowercase here and in the BookId property. Queries must use that exact column
      // name.
      db.execSQL("CREATE TABLE " + clause + "\"category\" (" + "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + "\"NAME\" TEXT," + "\"TYPE\" INTEGER NOT NULL ," + "\"SORT\" INTEGER NOT NULL ," + "\"ICON\" TEXT," + "\"EDITABLE\" INTEGER NOT NULL ," + "\"bookid\" INTEGER NOT NULL ," + "\"USER_ID\" TEXT," + "\"PARENT_ID\" INTEGER NOT NULL ," + "\"LEVEL\" INTEGER NOT NULL );");
   }

   /**
    * With ifExists false, dropping a missing table is an SQLite error.
    */
   public static void dropTable(Database db, boolean ifExists) {
      StringBuilder builder = new StringBuilder().append("DROP TABLE ");
      String clause;
      if(ifExists) {
         clause = "IF EXISTS ";
      } else {
         clause = "";
      }

      db.execSQL(builder.append(clause).append("\"category\"").toString());
   }

   /**
    * The id is always bound at index 1, so inserts keep the caller's key. An id of 0 is stored as
    * row 0, not replaced by a fresh row id. clearBindings prevents a null name, icon or userId
    * from inheriting the previous row's value.
    */
   @Override
   protected final void bindValues(SQLiteStatement statement, Category category) {
      statement.clearBindings();
      statement.bindLong(1, category.getId());
      String value = category.getName();
      if(value != null) {
         statement.bindString(2, value);
      }

      statement.bindLong(3, category.getType());
      statement.bindLong(4, category.getSort());
      value = category.getIcon();
      if(value != null) {
         statement.bindString(5, value);
      }

      statement.bindLong(6, category.getEditable());
      statement.bindLong(7, category.getBookId());
      value = category.getUserId();
      if(value != null) {
         statement.bindString(8, value);
      }

      statement.bindLong(9, category.getParentId());
      statement.bindLong(10, category.getLevel());
   }

   /**
    * Mirrors the SQLiteStatement overload index for index. Change both together.
    */
   @Override
   protected final void bindValues(DatabaseStatement stmt, Category category) {
      stmt.clearBindings();
      stmt.bindLong(1, category.getId());
      String value = category.getName();
      if(value != null) {
         stmt.bindString(2, value);
      }

      stmt.bindLong(3, category.getType());
      stmt.bindLong(4, category.getSort());
      value = category.getIcon();
      if(value != null) {
         stmt.bindString(5, value);
      }

      stmt.bindLong(6, category.getEditable());
      stmt.bindLong(7, category.getBookId());
      value = category.getUserId();
      if(value != null) {
         stmt.bindString(8, value);
      }

      stmt.bindLong(9, category.getParentId());
      stmt.bindLong(10, category.getLevel());
   }

   /**
    * Returns null only for a null category. Otherwise the primitive id is boxed.
    */
   @Override
   public Long getKey(Category category) {
      Long key;
      if(category != null) {
         key = category.getId();
      } else {
         key = null;
      }

      return key;
   }

   /**
    * Returning true allows updates of existing rows.
    */
   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

   /**
    * A primitive key always has a value, so the "has a key yet" question has no meaning here and
    * is rejected with UnsupportedOperationException.
    */
   @Override
   public boolean hasKey(Category category) {
      throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
   }

   /**
    * No isNull check is needed: _id is NOT NULL, and the key is never null.
    */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.getLong(offset + 0);
   }

   /**
    * Arguments are passed in column order. Only NAME, ICON and USER_ID can be NULL, so only those
    * are checked with isNull.
    */
   @Override
   public Category readEntity(Cursor cursor, int offset) {
      Category category = new Category(cursor.getLong(offset + 0),
         cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
         cursor.getInt(offset + 2), cursor.getInt(offset + 3),
         cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
         cursor.getInt(offset + 5), cursor.getLong(offset + 6),
         cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
         cursor.getLong(offset + 8), cursor.getInt(offset + 9));
      return category;
   }

   /**
    * Overwrites every field of an existing Category from the row at offset. The value variable is
    * reused for each nullable String column.
    */
   @Override
   public void readEntity(Cursor cursor, Category category, int offset) {
      String value;
      category.setId(cursor.getLong(offset + 0));
      if(cursor.isNull(offset + 1)) {
         value = null;
      } else {
         value = cursor.getString(offset + 1);
      }

      category.setName(value);
      category.setType(cursor.getInt(offset + 2));
      category.setSort(cursor.getInt(offset + 3));
      if(cursor.isNull(offset + 4)) {
         value = null;
      } else {
         value = cursor.getString(offset + 4);
      }

      category.setIcon(value);
      category.setEditable(cursor.getInt(offset + 5));
      category.setBookId(cursor.getLong(offset + 6));
      if(cursor.isNull(offset + 7)) {
         value = null;
      } else {
         value = cursor.getString(offset + 7);
      }

      category.setUserId(value);
      category.setParentId(cursor.getLong(offset + 8));
      category.setLevel(cursor.getInt(offset + 9));
   }

   /**
    * Because the id was bound before the insert, rowId normally equals it. Writing it back keeps
    * the object and the row in agreement.
    */
   @Override
   protected final Long updateKeyAfterInsert(Category category, long rowId) {
      category.setId(rowId);
      return rowId;
   }
}
