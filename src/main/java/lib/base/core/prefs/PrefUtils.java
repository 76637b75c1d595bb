package lib.base.core.prefs;

import android.content.Context;
import android.text.TextUtils;

/**
 * Two stores: the app store ("sys"), shared by every user, and a per-user store named after the
 * user id that the provider given to init returns at each call (the logged-out user has its own
 * store too). Plain names read and write the app store; names with "User" the per-user one.
 */
public class PrefUtils {

    public static final int STORE_APP = 0;
    public static final int STORE_USER = 1;

    public interface UserIdProvider {
        String getUserId();
    }

    private static Context appContext;
    private static UserIdProvider userIdProvider;
    private static PrefStore appStore;
    private static PrefStore userStore;
    private static String userStoreId;

    public static void init(Context context, UserIdProvider provider) {
        appContext = context.getApplicationContext();
        userIdProvider = provider;
        appStore = null;
        userStore = null;
        userStoreId = null;
    }

    private static PrefStore open(String name) {
        return new PrefStore(appContext.getSharedPreferences(appContext.getPackageName() + ".kv." + name, Context.MODE_PRIVATE));
    }

    private static synchronized PrefStore app() {
        if (appStore == null) {
            appStore = open("sys");
        }
        return appStore;
    }

    private static synchronized PrefStore user() {
        String uid = userIdProvider == null ? null : userIdProvider.getUserId();
        if (TextUtils.isEmpty(uid)) {
            uid = "";
        }
        if (userStore == null || !uid.equals(userStoreId)) {
            userStore = open("user_" + uid);
            userStoreId = uid;
        }
        return userStore;
    }

    /**
     * STORE_APP (0) or STORE_USER (1).
     */
    public static PrefStore getStore(int type) {
        return type == STORE_USER ? user() : app();
    }

    // app store

    public static boolean getBoolean(String key, boolean def) {
        return app().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return app().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return app().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return app().getString(key, def);
    }

    public static String get(String key, String def) {
        return getString(key, def);
    }

    public static boolean put(String key, Object value) {
        return app().put(key, value);
    }

    public static boolean putValue(String key, Object value) {
        return put(key, value);
    }

    public static void putSys(String key, Object value) {
        put(key, value);
    }

    public static void save(String key, Object value) {
        put(key, value);
    }

    public static void setValue(String key, Object value) {
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static boolean hasKey(String key) {
        return app().contains(key);
    }

    public static void remove(String key) {
        app().remove(key);
    }

    public static void removeKey(String key) {
        remove(key);
    }

    public static long getAppTime(String key, long def) {
        return getLong(key, def);
    }

    public static boolean setAppTime(String key, long time) {
        return put(key, time);
    }

    // per-user store

    public static boolean getUserBoolean(String key, boolean def) {
        return user().getBoolean(key, def);
    }

    public static int getUserInt(String key, int def) {
        return user().getInt(key, def);
    }

    public static String getUserString(String key, String def) {
        return user().getString(key, def);
    }

    public static long getUserTime(String key, long def) {
        return user().getLong(key, def);
    }

    public static boolean setUserTime(String key, long time) {
        return user().put(key, time);
    }

    public static boolean putUser(String key, Object value) {
        return user().put(key, value);
    }

    public static boolean putUserValue(String key, Object value) {
        return putUser(key, value);
    }

    public static boolean hasUserKey(String key) {
        return user().contains(key);
    }

    public static void removeUserKey(String key) {
        user().remove(key);
    }
}
