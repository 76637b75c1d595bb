/*
 * Schema-upgrade helpers that each append one column to an existing SQLite table with ALTER TABLE
 * ... ADD. Each builds the statement from table, column and default, logs it when debug logging is
 * on, and executes it. Any exception, such as SQLite rejecting a column that already exists, is
 * printed and swallowed, so the caller's next upgrade step still runs.
 */
package com.brarara.qianji.data.bill;

import android.text.TextUtils;

import org.greenrobot.greendao.database.Database;

import app.log.Logger;

class DbColumnUtil {
    static void addIntColumn(Database db, String table, String column, int defaultValue) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE " + table);
            // For example table "category", column "col" and default 1 give: ALTER TABLE category
            // ADD 'col' INT DEFAULT 1.
            sb.append(" ADD '" + column + "' INT DEFAULT ");
            sb.append(defaultValue);
            String sql = sb.toString();
            if (Logger.isDebug()) {
                Logger.info("DBUtil", "add_column_int:" + sql);
            }
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void addLongColumn(Database db, String table, String column, long defaultValue) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE " + table);
            // SQLite stores INTEGER as a signed 64-bit value, so long defaults such as -1 fit.
            sb.append(" ADD '" + column + "' INTEGER DEFAULT " + defaultValue);
            String sql = sb.toString();
            if (Logger.isDebug()) {
                Logger.info("DBUtil", "add_column_long:" + sql);
            }
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void addStringColumn(Database db, String table, String column, String defaultValue) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE " + table);
            // SQLite does not enforce the declared length of 50.
            sb.append(" ADD '" + column + "' VARCHAR(50) ");
            // The default is appended as written, so the caller supplies it as an SQL literal; a
            // null or empty default leaves out the DEFAULT clause and existing rows get NULL.
            if (!TextUtils.isEmpty(defaultValue)) {
                sb.append(" DEFAULT " + defaultValue);
            }
            String sql = sb.toString();
            if (Logger.isDebug()) {
                Logger.info("DBUtil", "add_column_str:" + sql);
            }
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
