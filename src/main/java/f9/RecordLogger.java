/*
 * Writes each auto-record message twice, to the app Logger and to DiagnosticLogger, appending the
 * error's text after a space when one is given. error prefixes the message with ERROR and then
 * takes the same path.
 */
package f9;

import android.content.Context;

import app.log.Logger;
import diagnostic.DiagnosticLogger;

/** Logs an auto-record step to the app log and to the diagnostic log. */
public final class RecordLogger {

    public static final RecordLogger INSTANCE = new RecordLogger();

    private RecordLogger() {
    }

    public void log(Context context, String tag, String msg, Throwable error) {
        String line = error == null ? msg : msg + " " + error;
        Logger.log(tag, line);
        DiagnosticLogger.log(context, tag, line);
    }

    public void error(Context context, String tag, String msg, Throwable error) {
        log(context, tag, "ERROR " + msg, error);
    }

    /** Bit 8 of mask leaves the error out. */
    public static void log$default(RecordLogger logger, Context context, String tag, String msg, Throwable error, int mask, Object marker) {
        // When mask has the 8 flag set, null replaces the error, so only msg is written.
        logger.log(context, tag, msg, (mask & 8) != 0 ? null : error);
    }
}
