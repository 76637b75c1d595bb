/*
 * Records an ErrorLog. It ignores null, echoes the entry to the debug log when logging is enabled,
 * and wraps the ErrorLogManager insert-or-replace in a Runnable passed to ThreadUtils.execute, so
 * the store is not written directly on the caller's stack.
 */
package com.brarara.qianji.helper;

import app.base.core.thread.ThreadUtils;
import app.log.Logger;

import com.brarara.qianji.data.model.ErrorLog;
import com.brarara.qianji.data.bill.ErrorLogManager;

public class ErrorLogRecorder {

    public static void record(ErrorLog errorLog) {
        if (errorLog == null) {
            return;
        }
        if (Logger.isEnabled()) {
            Logger.log("ErrorLog", errorLog.toString());
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ErrorLogManager errorLogManager = new ErrorLogManager();
                errorLogManager.insertOrReplace(errorLog);
            }
        });
    }

}
