/*
 * Writes a caught exception to the log and stores it as an ErrorLog for the logged-in user,
 * keeping the message and the stack trace as text.
 */
package kk

import app.device.vendor.FunctionUtils
import app.log.Logger
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.data.model.ErrorLog
import com.brarara.qianji.helper.ErrorLogRecorder

/**
 * Keeps a caught exception in the local error log, which is uploaded with the other error logs.
 */
object CrashReporter {

    @JvmStatic
    fun record(message: String, throwable: Throwable) {
        Logger.e(message, throwable)
        // The message is joined to throwable.message with no separator. A null exception message
        // appends the text null.
        ErrorLogRecorder.record(
            ErrorLog(AccountManager.getInstance().loginUserID, 0, message + throwable.message, FunctionUtils.getStackTraceString(throwable))
        )
    }
}
