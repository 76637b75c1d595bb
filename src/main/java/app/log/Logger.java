package app.log;

public class Logger {

    private static boolean debuggable;

    private static boolean isDebuggable(){
        return debuggable;
    }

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
}
