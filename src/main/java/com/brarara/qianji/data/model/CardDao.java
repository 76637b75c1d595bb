/*
 * Maps Card objects to rows of the user_card table and back. Each Property ordinal is a column
 * position: bindValues writes field n to statement index n+1, and readEntity reads it from cursor
 * index offset+n. The surrogate key _id is a nullable Long filled by SQLite AUTOINCREMENT, while
 * the int id is an ordinary NOT NULL column. After an insert, updateKeyAfterInsert copies the new
 * row id back into the Card, so hasKey and getKey see it.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CardDao extends AbstractDao<Card, Long> {
   /**
    * Declared out of order, but the ordinals 0 to 8 follow the column order of createTable. Only
    * _id carries the primary-key flag. Changing an ordinal means changing the bind indexes and
    * cursor offsets below to match.
    */
   public static class Properties {
      public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
      public static final Property Bank = new Property(5, String.class, "bank", false, "BANK");
      public static final Property CreateTimeInSec = new Property(8, long.class, "createTimeInSec", false, "CREATE_TIME_IN_SEC");
      public static final Property Id = new Property(1, int.class, "id", false, "ID");
      public static final Property Owner = new Property(6, String.class, "owner", false, "OWNER");
      public static final Property Remark = new Property(7, String.class, "remark", false, "REMARK");
      public static final Property Type = new Property(4, int.class, "type", false, "TYPE");
      public static final Property Userid = new Property(2, String.class, "userid", false, "USERID");
      public static final Property Cardno = new Property(3, String.class, "cardno", false, "CARDNO");
   }

   /**
    * Must equal the table name written literally in createTable and dropTable.
    */
   public static final String TABLENAME = "user_card";

   public CardDao(DaoConfig config) {
      super(config);
   }

   public CardDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /**
    * With ifNotExists false, SQLite raises an error when user_card already exists; with true, a
    * repeated call leaves the existing table and its rows untouched.
    */
   public static void createTable(Database db, boolean ifNotExists) {
      String clause;
      if(ifNotExists) {
         clause = "IF NOT EXISTS ";
      } else {
         clause = "";
      }

      // TEXT columns may hold NULL and map to nullable Strings. The INTEGER NOT NULL columns map
      // to primitives, which are always bound.
      db.execSQL("CREATE TABLE " + clause + "\"user_card\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"ID\" INTEGER NOT NULL ," + "\"USERID\" TEXT," + "\"CARDNO\" TEXT," + "\"TYPE\" INTEGER NOT NULL ," + "\"BANK\" TEXT," + "\"OWNER\" TEXT," + "\"REMARK\" TEXT," + "\"CREATE_TIME_IN_SEC\" INTEGER NOT NULL );");
   }

   /**
    * With ifExists false, dropping a table that is not there raises an SQLite error.
    */
   public static void dropTable(Database db, boolean ifExists) {
      StringBuilder builder = new StringBuilder().append("DROP TABLE ");
      String clause;
      if(ifExists) {
         clause = "IF EXISTS ";
      } else {
         clause = "";
      }

      db.execSQL(builder.append(clause).append("\"user_card\"").toString());
   }

   /**
    * Bindings are cleared first because the statement is reused between rows. Without that, a null
    * String field would keep the previous card's value instead of becoming NULL. For a card with
    * _id null and bank "X", index 1 stays unbound, so SQLite assigns the key, and index 6 gets
    * "X".
    */
   @Override
   protected final void bindValues(SQLiteStatement statement, Card card) {
      statement.clearBindings();
      Long id = card.get_id();
      if(id != null) {
         statement.bindLong(1, id);
      }

      // Primitive fields cannot be null, so they are bound unconditionally.
      statement.bindLong(2, card.getId());
      String value = card.getUserid();
      if(value != null) {
         statement.bindString(3, value);
      }

      value = card.getCardno();
      if(value != null) {
         statement.bindString(4, value);
      }

      statement.bindLong(5, card.getType());
      value = card.getBank();
      if(value != null) {
         statement.bindString(6, value);
      }

      value = card.getOwner();
      if(value != null) {
         statement.bindString(7, value);
      }

      value = card.getRemark();
      if(value != null) {
         statement.bindString(8, value);
      }

      statement.bindLong(9, card.getCreateTimeInSec());
   }

   /**
    * Same binding as the SQLiteStatement overload, through the Database abstraction. Both
    * overloads must keep identical indexes.
    */
   @Override
   protected final void bindValues(DatabaseStatement stmt, Card card) {
      stmt.clearBindings();
      Long id = card.get_id();
      if(id != null) {
         stmt.bindLong(1, id.longValue());
      }

      stmt.bindLong(2, card.getId());
      String value = card.getUserid();
      if(value != null) {
         stmt.bindString(3, value);
      }

      value = card.getCardno();
      if(value != null) {
         stmt.bindString(4, value);
      }

      stmt.bindLong(5, card.getType());
      value = card.getBank();
      if(value != null) {
         stmt.bindString(6, value);
      }

      value = card.getOwner();
      if(value != null) {
         stmt.bindString(7, value);
      }

      value = card.getRemark();
      if(value != null) {
         stmt.bindString(8, value);
      }

      stmt.bindLong(9, card.getCreateTimeInSec());
   }

   /**
    * Null-safe. It returns null both for a null card and for a card never inserted.
    */
   @Override
   public Long getKey(Card card) {
      Long key;
      if(card != null) {
         key = card.get_id();
      } else {
         key = null;
      }

      return key;
   }

   /**
    * Returning true lets update calls write changes to existing rows.
    */
   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

   /**
    * Unlike getKey, this dereferences the card, so it needs a non-null argument. It is true once
    * _id is set by the caller or by updateKeyAfterInsert.
    */
   @Override
   public boolean hasKey(Card card) {
      return card.get_id() != null;
   }

   /**
    * offset is the cursor index of this entity's first column, which is non-zero when the query
    * selects other columns first. A NULL _id becomes a null key.
    */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   /**
    * Arguments are passed in column order. isNull checks guard only the nullable TEXT and _id
    * columns. The NOT NULL integer columns are read directly.
    */
   @Override
   public Card readEntity(Cursor cursor, int offset) {
      Card card = new Card(
         cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
         cursor.getInt(offset + 1),
         cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
         cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
         cursor.getInt(offset + 4),
         cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
         cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
         cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
         cursor.getLong(offset + 8));
      return card;
   }

   /**
    * Refreshes an existing Card in place rather than allocating one. The single value variable is
    * reused for each nullable String column in turn.
    */
   @Override
   public void readEntity(Cursor cursor, Card card, int offset) {
      String value;
      card.set_id(cursor.isNull(offset + 0)? null: Long.valueOf(cursor.getLong(offset + 0)));
      card.setId(cursor.getInt(offset + 1));
      if(cursor.isNull(offset + 2)) {
         value = null;
      } else {
         value = cursor.getString(offset + 2);
      }

      card.setUserid(value);
      if(cursor.isNull(offset + 3)) {
         value = null;
      } else {
         value = cursor.getString(offset + 3);
      }

      card.setCardno(value);
      card.setType(cursor.getInt(offset + 4));
      if(cursor.isNull(offset + 5)) {
         value = null;
      } else {
         value = cursor.getString(offset + 5);
      }

      card.setBank(value);
      if(cursor.isNull(offset + 6)) {
         value = null;
      } else {
         value = cursor.getString(offset + 6);
      }

      card.setOwner(value);
      if(cursor.isNull(offset + 7)) {
         value = null;
      } else {
         value = cursor.getString(offset + 7);
      }

      card.setRemark(value);
      card.setCreateTimeInSec(cursor.getLong(offset + 8));
   }

   /**
    * rowId is the row id SQLite assigned. For example, after inserting into an empty table, rowId
    * 1 is stored in _id and returned as the key.
    */
   @Override
   protected final Long updateKeyAfterInsert(Card card, long rowId) {
      card.set_id(rowId);
      return rowId;
   }
}
