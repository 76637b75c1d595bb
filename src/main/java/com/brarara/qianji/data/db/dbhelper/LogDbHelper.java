/*
 * Appends a code 0 log row for the user who is logged in at call time.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.ErrorLogManager;
import com.brarara.qianji.data.model.ErrorLog;

/**
 * Writes a record of what the user did (code 0) into the app's log table.
 */
public class LogDbHelper {

    public static void insert(String tag, String message) {
        // Each call builds a new ErrorLogManager, and insertOrReplace writes the row.
        new ErrorLogManager().insertOrReplace(new ErrorLog(AccountManager.getInstance().getLoginUserID(), 0, tag, message));
    }
}
