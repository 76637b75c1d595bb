/*
 * Static logging front end gated by one shared debuggable flag, which VolleyTaskExecutor.initQueue
 * sets through setDebuggable. The many named helpers, such as log, debug, info, warn and error,
 * only forward to the level methods d, i, w and e, filling in TAG when no tag is given. INSTANCE
 * and logger refer to the same object, but every method is static, so either reference reaches the
 * same state.
 */
package app.log;

public class Logger {

    public static final Logger INSTANCE = new Logger();
    public static final Logger logger = INSTANCE;

    /**
     * Starts false, so the prefix branches stay off until setDebuggable or setDebug is called.
     */
    private static boolean debuggable;

    private static boolean isDebuggable(){
        return debuggable;
    }

    /**
     * With the flag on, the local msg gets PREFIX prepended; e and i follow this same pattern.
     */
    public static void d(String tag,String msg){
        if (isDebuggable()){
            msg = PREFIX + msg;
        }

    }
    public static void setDebuggable(boolean debug){
        debuggable = debug;
    }

    public static void e(String tag, String msg){
        if (isDebuggable()){
            msg = PREFIX + msg;
        }
    }

    public static void w(String tag,String msg){
        isDebuggable();
    }

    public static void i(String tag,String msg){
        if (isDebuggable()){
            msg = PREFIX + msg;
        }
    }

    public static void v(String tag,String msg){
        isDebuggable();
    }
    private static String PREFIX = "jian----";

    private static final String TAG = "Logger";

    public static boolean isDebug() {
        return isDebuggable();
    }

    public static boolean isEnabled() {
        return isDebuggable();
    }

    public static boolean isDebugEnabled() {
        return isDebuggable();
    }

    public static boolean isDebugMode() {
        return isDebuggable();
    }

    public static void setDebug(boolean debug) {
        setDebuggable(debug);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * Joins msg and the throwable's toString with a space, for example "load failed
     * java.io.IOException", then passes the result to the two-string e.
     */
    public static void e(String msg, Throwable t) {
        e(TAG, msg + " " + t);
    }

    public static void e(String tag, String msg, Throwable t) {
        e(tag, msg + " " + t);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String msg) {
        w(TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
