/*
 * Holds a single app-wide greenDAO session over the SQLite database "qianjiapp", opened through
 * DbOpenHelper.
 */
package com.brarara.qianji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brarara.qianji.data.model.DaoMaster;
import com.brarara.qianji.data.model.DaoSession;
import com.brarara.qianji.data.bill.DbOpenHelper;

public class AppDatabase {

    private static DaoSession daoSession;

    /**
     * Returns null until init has run, so init must be called before any DAO is used.
     */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Each call opens a writable database and replaces the shared session.
     */
    public static void init(Context context) {
        // 创建数据库信息
        SQLiteDatabase db = new DbOpenHelper(context, "qianjiapp", null).getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

}
