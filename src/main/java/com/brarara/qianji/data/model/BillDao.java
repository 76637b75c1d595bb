/*
 * Maps Bill objects to the 24-column user_bill table through greenDAO. Two converter instances
 * turn the images list and the BillExtra object into text for the IMAGES and EXTRA columns, and
 * turn that text back into objects on read. bindValues fills statement slots 1–24, and readEntity
 * reads cursor columns offset+0 to offset+23; Properties gives the same positions as ordinals
 * 0–23, so these must change together. The autoincrement _id is the greenDAO key, while billid is
 * a separate value kept unique by an index. Several fields map to columns with different names,
 * for example timeInSec to TIME and createtimeInSec to createtime.
 */
package com.brarara.qianji.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.brarara.qianji.db.dao.BillExtraConverter;
import com.brarara.qianji.db.dao.StringListConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;

public class BillDao extends AbstractDao<Bill, Long> {
  public static final String TABLENAME = "user_bill";
  /**
   * One converter of each kind per DAO, used both when binding and when reading, so a value
   * written by one is read back by the same converter.
   */
  private final StringListConverter imagesConverter = new StringListConverter();
  private final BillExtraConverter extraConverter = new BillExtraConverter();

  /**
   * Each ordinal is the column position used by bindValues and readEntity. The last argument is
   * the real column name, which differs from the field name for timeInSec (TIME), updateTimeInSec
   * (updatetime), createtimeInSec (createtime) and bookId (bookid), so queries should use these
   * constants.
   */
  public static class Properties {
    public static final Property Remark = new Property(5, String.class, "remark", false, "REMARK");
    public static final Property Descinfo = new Property(18, String.class, "descinfo", false, "DESCINFO");
    public static final Property CreatetimeInSec = new Property(12, Long.TYPE, "createtimeInSec", false, "createtime");
    public static final Property Status = new Property(7, Integer.TYPE, "status", false, "STATUS");
    public static final Property Paytype = new Property(10, Integer.TYPE, "paytype", false, "PAYTYPE");
    public static final Property TimeInSec = new Property(3, Long.TYPE, "timeInSec", false, "TIME");
    public static final Property Billid = new Property(1, Long.TYPE, "billid", false, "billid");
    public static final Property ImportPackId = new Property(23, Long.TYPE, "importPackId", false, "IMPORT_PACK_ID");
    public static final Property Userid = new Property(2, String.class, "userid", false, "USERID");
    public static final Property Fromact = new Property(21, String.class, "fromact", false, "FROMACT");
    public static final Property Images = new Property(9, String.class, "images", false, "IMAGES");
    public static final Property Platform = new Property(13, Integer.TYPE, "platform", false, "PLATFORM");
    public static final Property CategoryId = new Property(8, Long.TYPE, "categoryId", false, "CATEGORY_ID");
    public static final Property Targetid = new Property(16, Long.TYPE, "targetid", false, "TARGETID");
    public static final Property Type = new Property(4, Integer.TYPE, "type", false, "TYPE");
    /**
     * Only _id is flagged as the primary key; billid is not the greenDAO key even though it is
     * unique.
     */
    public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
    public static final Property Username = new Property(20, String.class, "username", false, "USERNAME");
    public static final Property Targetact = new Property(22, String.class, "targetact", false, "TARGETACT");
    public static final Property Money = new Property(6, Double.TYPE, "money", false, "MONEY");
    public static final Property UpdateTimeInSec = new Property(11, Long.TYPE, "updateTimeInSec", false, "updatetime");
    public static final Property Assetid = new Property(14, Long.TYPE, "assetid", false, "ASSETID");
    public static final Property Extra = new Property(17, String.class, "extra", false, "EXTRA");
    public static final Property Fromid = new Property(15, Long.TYPE, "fromid", false, "FROMID");
    public static final Property BookId = new Property(19, Long.TYPE, "bookId", false, "bookid");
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
    // Primitive fields map to NOT NULL columns, and the text, images and extra columns may be
    // NULL. MONEY is REAL because it holds a double.
    builder.append("\"user_bill\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"billid\" INTEGER NOT NULL ,\"USERID\" TEXT,\"TIME\" INTEGER NOT NULL ,\"TYPE\" INTEGER NOT NULL ,\"REMARK\" TEXT,\"MONEY\" REAL NOT NULL ,\"STATUS\" INTEGER NOT NULL ,\"CATEGORY_ID\" INTEGER NOT NULL ,\"IMAGES\" TEXT,\"PAYTYPE\" INTEGER NOT NULL ,\"updatetime\" INTEGER NOT NULL ,\"createtime\" INTEGER NOT NULL ,\"PLATFORM\" INTEGER NOT NULL ,\"ASSETID\" INTEGER NOT NULL ,\"FROMID\" INTEGER NOT NULL ,\"TARGETID\" INTEGER NOT NULL ,\"EXTRA\" TEXT,\"DESCINFO\" TEXT,\"bookid\" INTEGER NOT NULL ,\"USERNAME\" TEXT,\"FROMACT\" TEXT,\"TARGETACT\" TEXT,\"IMPORT_PACK_ID\" INTEGER NOT NULL );");
    db.execSQL(builder.toString());
    builder = new StringBuilder();
    // The same clause is reused, so with ifNotExists both the table and the index statements
    // succeed on an existing schema.
    builder.append("CREATE UNIQUE INDEX ");
    builder.append(clause);
    // Because the billid index is unique, two rows can never share a billid; an insert with a
    // billid already in the table fails the constraint.
    builder.append("IDX_user_bill_billid ON \"user_bill\" (\"billid\" ASC);");
    db.execSQL(builder.toString());
  }

  public BillDao(DaoConfig config) {
    super(config);
  }

  public BillDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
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
    builder.append("\"user_bill\"");
    db.execSQL(builder.toString());
  }

  @Override
  protected final void bindValues(SQLiteStatement statement, Bill bill) {
    // Clearing first makes every slot skipped below for a null value bind as NULL rather than keep
    // the previous bill's value.
    statement.clearBindings();
    // A null _id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT id.
    Long id = bill.get_id();
    if (id != null) {
      statement.bindLong(1, id.longValue());
    }
    // billid is a primitive and is always bound. Two bills whose billid was never set both bind 0,
    // so the unique index rejects the second one.
    statement.bindLong(2, bill.getBillid());
    String text = bill.getUserid();
    if (text != null) {
      statement.bindString(3, text);
    }
    statement.bindLong(4, bill.getTimeInSec());
    statement.bindLong(5, bill.getType());
    text = bill.getRemark();
    if (text != null) {
      statement.bindString(6, text);
    }
    // Bound as a double into the REAL column; for example, 12.5 is stored as 12.5.
    statement.bindDouble(7, bill.getMoney());
    statement.bindLong(8, bill.getStatus());
    statement.bindLong(9, bill.getCategoryId());
    // The list is turned into one string by StringListConverter; a null list leaves IMAGES NULL,
    // and the converter is not called.
    ArrayList<String> images = bill.getImages();
    if (images != null) {
      statement.bindString(10, this.imagesConverter.convertToDatabaseValue(images));
    }
    statement.bindLong(11, bill.getPaytype());
    statement.bindLong(12, bill.getUpdateTimeInSec());
    statement.bindLong(13, bill.getCreatetimeInSec());
    statement.bindLong(14, bill.getPlatform());
    statement.bindLong(15, bill.getAssetid());
    statement.bindLong(16, bill.getFromid());
    statement.bindLong(17, bill.getTargetid());
    // Same pattern for EXTRA: BillExtraConverter is called only for a non-null extra.
    BillExtra extra = bill.getExtra();
    if (extra != null) {
      statement.bindString(18, this.extraConverter.convertToDatabaseValue(extra));
    }
    text = bill.getDescinfo();
    if (text != null) {
      statement.bindString(19, text);
    }
    statement.bindLong(20, bill.getBookId());
    text = bill.getUsername();
    if (text != null) {
      statement.bindString(21, text);
    }
    text = bill.getFromact();
    if (text != null) {
      statement.bindString(22, text);
    }
    text = bill.getTargetact();
    if (text != null) {
      statement.bindString(23, text);
    }
    // The last slot, 24, corresponds to cursor column offset+23 in readEntity.
    statement.bindLong(24, bill.getImportPackId());
  }

  @Override
  protected final void bindValues(DatabaseStatement statement, Bill bill) {
    statement.clearBindings();
    Long id = bill.get_id();
    if (id != null) {
      statement.bindLong(1, id.longValue());
    }
    statement.bindLong(2, bill.getBillid());
    String text = bill.getUserid();
    if (text != null) {
      statement.bindString(3, text);
    }
    statement.bindLong(4, bill.getTimeInSec());
    statement.bindLong(5, bill.getType());
    text = bill.getRemark();
    if (text != null) {
      statement.bindString(6, text);
    }
    statement.bindDouble(7, bill.getMoney());
    statement.bindLong(8, bill.getStatus());
    statement.bindLong(9, bill.getCategoryId());
    ArrayList<String> images = bill.getImages();
    if (images != null) {
      statement.bindString(10, this.imagesConverter.convertToDatabaseValue(images));
    }
    statement.bindLong(11, bill.getPaytype());
    statement.bindLong(12, bill.getUpdateTimeInSec());
    statement.bindLong(13, bill.getCreatetimeInSec());
    statement.bindLong(14, bill.getPlatform());
    statement.bindLong(15, bill.getAssetid());
    statement.bindLong(16, bill.getFromid());
    statement.bindLong(17, bill.getTargetid());
    BillExtra extra = bill.getExtra();
    if (extra != null) {
      statement.bindString(18, this.extraConverter.convertToDatabaseValue(extra));
    }
    text = bill.getDescinfo();
    if (text != null) {
      statement.bindString(19, text);
    }
    statement.bindLong(20, bill.getBookId());
    text = bill.getUsername();
    if (text != null) {
      statement.bindString(21, text);
    }
    text = bill.getFromact();
    if (text != null) {
      statement.bindString(22, text);
    }
    text = bill.getTargetact();
    if (text != null) {
      statement.bindString(23, text);
    }
    statement.bindLong(24, bill.getImportPackId());
  }

  @Override
  public Long getKey(Bill bill) {
    Long key;
    if (bill != null) {
      key = bill.get_id();
    } else {
      key = null;
    }
    return key;
  }

  @Override
  public boolean hasKey(Bill bill) {
    boolean bool;
    if (bill.get_id() != null) {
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
  public Bill readEntity(Cursor cursor, int offset) {
    Long id;
    if (cursor.isNull(offset + 0)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    long billid = cursor.getLong(offset + 1);
    String userid;
    if (cursor.isNull(offset + 2)) {
      userid = null;
    } else {
      userid = cursor.getString(offset + 2);
    }
    long timeInSec = cursor.getLong(offset + 3);
    int type = cursor.getInt(offset + 4);
    String remark;
    if (cursor.isNull(offset + 5)) {
      remark = null;
    } else {
      remark = cursor.getString(offset + 5);
    }
    double money = cursor.getDouble(offset + 6);
    int status = cursor.getInt(offset + 7);
    long categoryId = cursor.getLong(offset + 8);
    ArrayList<String> images;
    if (cursor.isNull(offset + 9)) {
      images = null;
    } else {
      // Text is converted back to a list only when the column is non-NULL, so the converter never
      // receives null.
      images = this.imagesConverter.convertToEntityProperty(cursor.getString(offset + 9));
    }
    int paytype = cursor.getInt(offset + 10);
    long updateTimeInSec = cursor.getLong(offset + 11);
    long createtimeInSec = cursor.getLong(offset + 12);
    int platform = cursor.getInt(offset + 13);
    long assetid = cursor.getLong(offset + 14);
    long fromid = cursor.getLong(offset + 15);
    long targetid = cursor.getLong(offset + 16);
    BillExtra extra;
    if (cursor.isNull(offset + 17)) {
      extra = null;
    } else {
      // Same rule for EXTRA: a NULL column gives a null extra without calling BillExtraConverter.
      extra = this.extraConverter.convertToEntityProperty(cursor.getString(offset + 17));
    }
    String descinfo;
    if (cursor.isNull(offset + 18)) {
      descinfo = null;
    } else {
      descinfo = cursor.getString(offset + 18);
    }
    long bookId = cursor.getLong(offset + 19);
    String username;
    if (cursor.isNull(offset + 20)) {
      username = null;
    } else {
      username = cursor.getString(offset + 20);
    }
    String fromact;
    if (cursor.isNull(offset + 21)) {
      fromact = null;
    } else {
      fromact = cursor.getString(offset + 21);
    }
    String targetact;
    if (cursor.isNull(offset + 22)) {
      targetact = null;
    } else {
      targetact = cursor.getString(offset + 22);
    }
    // importPackId is read inline as the last argument; the argument order follows the column
    // order.
    return new Bill(id, billid, userid, timeInSec, type, remark, money, status, categoryId, images, paytype, updateTimeInSec, createtimeInSec, platform, assetid, fromid, targetid, extra, descinfo, bookId, username, fromact, targetact, cursor.getLong(offset + 23));
  }

  @Override
  public void readEntity(Cursor cursor, Bill bill, int offset) {
    String none = null;
    Long id;
    if (cursor.isNull(offset + 0)) {
      id = null;
    } else {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    bill.set_id(id);
    bill.setBillid(cursor.getLong(offset + 1));
    String text;
    if (cursor.isNull(offset + 2)) {
      text = null;
    } else {
      text = cursor.getString(offset + 2);
    }
    bill.setUserid(text);
    bill.setTimeInSec(cursor.getLong(offset + 3));
    bill.setType(cursor.getInt(offset + 4));
    if (cursor.isNull(offset + 5)) {
      text = null;
    } else {
      text = cursor.getString(offset + 5);
    }
    bill.setRemark(text);
    bill.setMoney(cursor.getDouble(offset + 6));
    bill.setStatus(cursor.getInt(offset + 7));
    bill.setCategoryId(cursor.getLong(offset + 8));
    ArrayList<String> images;
    if (cursor.isNull(offset + 9)) {
      images = null;
    } else {
      images = this.imagesConverter.convertToEntityProperty(cursor.getString(offset + 9));
    }
    bill.setImages(images);
    bill.setPaytype(cursor.getInt(offset + 10));
    bill.setUpdateTimeInSec(cursor.getLong(offset + 11));
    bill.setCreatetimeInSec(cursor.getLong(offset + 12));
    bill.setPlatform(cursor.getInt(offset + 13));
    bill.setAssetid(cursor.getLong(offset + 14));
    bill.setFromid(cursor.getLong(offset + 15));
    bill.setTargetid(cursor.getLong(offset + 16));
    BillExtra extra;
    if (cursor.isNull(offset + 17)) {
      extra = null;
    } else {
      extra = this.extraConverter.convertToEntityProperty(cursor.getString(offset + 17));
    }
    bill.setExtra(extra);
    if (cursor.isNull(offset + 18)) {
      text = null;
    } else {
      text = cursor.getString(offset + 18);
    }
    bill.setDescinfo(text);
    bill.setBookId(cursor.getLong(offset + 19));
    if (cursor.isNull(offset + 20)) {
      text = null;
    } else {
      text = cursor.getString(offset + 20);
    }
    bill.setUsername(text);
    if (cursor.isNull(offset + 21)) {
      text = null;
    } else {
      text = cursor.getString(offset + 21);
    }
    bill.setFromact(text);
    // targetact starts from null and is replaced only for a non-NULL column, which gives the same
    // result as the if/else branches above.
    text = none;
    if (!cursor.isNull(offset + 22)) {
      text = cursor.getString(offset + 22);
    }
    bill.setTargetact(text);
    bill.setImportPackId(cursor.getLong(offset + 23));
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
  protected final Long updateKeyAfterInsert(Bill bill, long rowId) {
    bill.set_id(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }
}
