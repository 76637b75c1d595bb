/*
 * Creates the greenDAO schema on first install and brings older databases up to the current one.
 * onUpgrade drops the asset table for versions below 59, then runs onCreate, which makes any
 * absent table with every current column while leaving existing tables and rows alone. Next it
 * moves rows from the legacy BILL table into user_bill, and finally adds, through DbColumnUtil,
 * each column introduced after the stored version. Where a table was just created whole, adding a
 * column it already has throws inside DbColumnUtil and is ignored.
 */
package com.brarara.qianji.data.bill;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.qianji.data.model.AssetAccountDao;
import com.brarara.qianji.data.model.BillDao;
import com.brarara.qianji.data.model.BookDao;
import com.brarara.qianji.data.model.CategoryDao;
import com.brarara.qianji.data.model.DaoMaster;
import com.brarara.qianji.data.model.ErrorLogDao;
import com.brarara.qianji.data.model.InstallmentDao;

import org.greenrobot.greendao.database.Database;

import app.device.vendor.FunctionUtils;
import app.log.Logger;

public class DbOpenHelper extends DaoMaster.OpenHelper {
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, name, cursorFactory);
    }

    // Copies rows of the legacy BILL table into user_bill, then drops it
    private void migrateBillTable(Database db, int oldVersion) {
        // Databases at version 16 or later skip this step.
        if (oldVersion >= 16) {
            return;
        }
        // If BILL does not exist this throws, and the caller's try block catches it.
        Cursor cursor = db.rawQuery("SELECT * FROM BILL", null);
        if (cursor != null && cursor.getCount() > 0) {
            // Migrated rows get _id values 1, 2, 3… in cursor order.
            int index = 1;
            while (cursor.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                // The columns are named: the table already has the full current schema, and every
                // NOT NULL column needs a value.
                sb.append("INSERT INTO user_bill(_id,billid,USERID,TIME,TYPE,REMARK,MONEY,STATUS,CATEGORY_ID,IMAGES,createtime,"
                        + "updatetime,PAYTYPE,PLATFORM,ASSETID,FROMID,TARGETID,bookid,IMPORT_PACK_ID) VALUES(");
                sb.append(index);
                sb.append(",");
                // Each row gets a fresh billid from FunctionUtils.generateId.
                sb.append(FunctionUtils.generateId());
                sb.append(",");
                // USERID is written as an empty quoted string.
                sb.append("'");
                sb.append("");
                sb.append("'");
                sb.append(",");
                sb.append(cursor.getLong(cursor.getColumnIndex(BillDao.Properties.TimeInSec.columnName)));
                sb.append(",");
                sb.append(cursor.getInt(cursor.getColumnIndex(BillDao.Properties.Type.columnName)));
                sb.append(",");
                sb.append("'");
                String remark = cursor.getString(cursor.getColumnIndex(BillDao.Properties.Remark.columnName));
                // Doubling single quotes keeps the remark one SQL string literal: it's becomes
                // 'it''s'.
                sb.append(remark == null ? "" : remark.replace("'", "''"));
                sb.append("'");
                sb.append(",");
                sb.append(cursor.getDouble(cursor.getColumnIndex(BillDao.Properties.Money.columnName)));
                sb.append(",");
                // STATUS is 1 for every migrated row, and IMAGES below is an empty string.
                sb.append(1);
                sb.append(",");
                sb.append(cursor.getLong(cursor.getColumnIndex(BillDao.Properties.CategoryId.columnName)));
                sb.append(",");
                sb.append("''");
                sb.append(",");
                // The creation and update times are set to the moment of migration, in seconds.
                long now = System.currentTimeMillis() / 1000;
                sb.append(now);
                sb.append(",");
                sb.append(now);
                // PAYTYPE gets the Bill field's default 0, the later columns the defaults their
                // upgrade steps below give old rows.
                sb.append(",0,0,0,0,0,-1,-1);");
                db.execSQL(sb.toString());
                if (Logger.isDebug()) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("迁移Bill数据表 ");
                    // The log counts rows from 0 while _id starts at 1.
                    sb2.append(index - 1);
                    sb2.append("  ");
                    sb2.append(sb.toString());
                    Logger.debug("DBOpenHelper", sb2.toString());
                }
                index++;
            }
        }
        // Runs even when BILL was empty or the cursor was null.
        db.execSQL("DROP TABLE IF EXISTS BILL");
    }

    @Override
    public void onCreate(Database db) {
        Logger.info("DBOpenHelper", "----------------onCreate  Database");
        // Passing true creates only the tables that are missing.
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Logger.debug("DBOpenHelper", "数据库升级 " + oldVersion + " " + newVersion);
        // The asset table loses its rows here; onCreate below rebuilds it empty with the current
        // schema, so the later asset column steps meet columns already present.
        if (oldVersion < 59) {
            Logger.info("DBOpenHelper", "----------------onUpgrade  清空资产表");
            AssetAccountDao.dropTable(db, true);
        }
        onCreate(db);
        try {
            // Each step is guarded by the oldVersion in which its columns appeared. A user several
            // versions behind gets every later step in order. New steps belong at the end with the
            // next version number. A failed bill migration leaves the steps after it to run.
            try {
                // Has to run after onCreate, which makes user_bill when it is missing.
                migrateBillTable(db, oldVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (oldVersion < 17) {
                DbColumnUtil.addIntColumn(db, "user_bill", BillDao.Properties.CreatetimeInSec.columnName, 0);
            }
            if (oldVersion < 20) {
                DbColumnUtil.addIntColumn(db, "user_bill", BillDao.Properties.Platform.columnName, 0);
            }
            if (oldVersion < 28) {
                DbColumnUtil.addIntColumn(db, "user_bill", BillDao.Properties.Assetid.columnName, 0);
                DbColumnUtil.addIntColumn(db, "user_bill", BillDao.Properties.Fromid.columnName, 0);
                DbColumnUtil.addIntColumn(db, "user_bill", BillDao.Properties.Targetid.columnName, 0);
            }
            if (oldVersion < 46) {
                DbColumnUtil.addStringColumn(db, "user_bill", BillDao.Properties.Descinfo.columnName, null);
            }
            if (oldVersion < 48) {
                DbColumnUtil.addStringColumn(db, "user_bill", BillDao.Properties.Extra.columnName, null);
            }
            if (oldVersion < 49) {
                DbColumnUtil.addIntColumn(db, "user_asset", AssetAccountDao.Properties.Usecount.columnName, 0);
            }
            if (oldVersion < 54) {
                DbColumnUtil.addIntColumn(db, "user_asset", AssetAccountDao.Properties.Status.columnName, 0);
            }
            if (oldVersion < 55) {
                DbColumnUtil.addStringColumn(db, "error_log", ErrorLogDao.Properties.Extra.columnName, null);
            }
            if (oldVersion < 56) {
                // For example, upgrading from version 50 marks every existing category editable
                // (1), while default categories are the ones with Editable 0.
                DbColumnUtil.addIntColumn(db, "category", CategoryDao.Properties.Editable.columnName, 1);
            }
            if (oldVersion < 69) {
                // Old categories and bills get book id -1, the value getByType treats as not tied
                // to a book.
                DbColumnUtil.addLongColumn(db, "category", CategoryDao.Properties.BookId.columnName, -1);
                DbColumnUtil.addStringColumn(db, "category", CategoryDao.Properties.UserId.columnName, "");
                DbColumnUtil.addLongColumn(db, "user_bill", BillDao.Properties.BookId.columnName, -1);
            }
            if (oldVersion < 70) {
                DbColumnUtil.addIntColumn(db, "user_asset", AssetAccountDao.Properties.Sort.columnName, 0);
                DbColumnUtil.addLongColumn(db, "user_book", BookDao.Properties.MemberId.columnName, 0);
                DbColumnUtil.addStringColumn(db, "user_bill", BillDao.Properties.Username.columnName, null);
            }
            if (oldVersion < 72) {
                DbColumnUtil.addStringColumn(db, "user_book", BookDao.Properties.Typename.columnName, null);
            }
            if (oldVersion < 74) {
                DbColumnUtil.addStringColumn(db, "user_bill", BillDao.Properties.Fromact.columnName, null);
                DbColumnUtil.addStringColumn(db, "user_bill", BillDao.Properties.Targetact.columnName, null);
            }
            if (oldVersion < 76) {
                DbColumnUtil.addLongColumn(db, "user_asset", AssetAccountDao.Properties.LastPayTime.columnName, 0);
            }
            if (oldVersion < 77) {
                DbColumnUtil.addStringColumn(db, "user_asset", AssetAccountDao.Properties.Extra.columnName, null);
            }
            if (oldVersion < 79) {
                // ParentId -1 with Level 1 makes every existing category a top-level parent.
                DbColumnUtil.addLongColumn(db, "category", CategoryDao.Properties.ParentId.columnName, -1);
                DbColumnUtil.addIntColumn(db, "category", CategoryDao.Properties.Level.columnName, 1);
            }
            if (oldVersion < 82) {
                // Old bills get import pack -1, the same value the BILL migration writes.
                DbColumnUtil.addIntColumn(db, "user_bill", BillDao.Properties.ImportPackId.columnName, -1);
            }
            if (oldVersion < 88) {
                // Existing installments get an InCount of 1.
                DbColumnUtil.addIntColumn(db, "user_installment", InstallmentDao.Properties.InCount.columnName, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
