/*
 * Copies legacy SharedPreferences files into the PrefUtils key-value store once per source file,
 * and writes server-delivered JSON config objects into a PrefStore under a key prefix. Each
 * migration reads every entry of one preferences file, puts it into the system or user store, then
 * records a done flag with putSys so later calls return at once. Config saving walks the top-level
 * JSON members and maps each JSON kind onto a store value type, prefixing every key.
 */
package com.brarara.qianji.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.base.context.AppContextHolder;
import lib.base.core.prefs.PrefStore;
import lib.base.core.prefs.PrefUtils;
import app.log.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;

/**
 * 服务器下发的配置以 apiconfa_ / apiconfu_ 为前缀存储
 * <p>
 * 类型:
 * null: 删除该配置
 * "1" | "0": 存为整数
 * 其他字符串：String
 */
public class ConfigPrefs {
    /**
     * Prepended to every key saveSysConfigs writes into store 0; USER_CONFIG_PREF does the same
     * for saveUserConfigs into store 1, so server keys cannot collide with other stored keys.
     */
    public static final String APP_CONFIG_PREF = "apiconfa_";
    public static final String USER_CONFIG_PREF = "apiconfu_";

    /**
     * The file name is the application package name plus ".pref" plus spFileKey, so ".app" opens
     * "<package>.pref.app"; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPrefs(Context context, String spFileKey) {
        String prefFileName = AppContextHolder.getApplication().getPackageName() + ".pref" + spFileKey;
        return context.getSharedPreferences(prefFileName, 0);
    }

    static void migrateSysPrefs(Context context) {
        importFromSp(context, ".app", "migarate_sys_pref_to_kv", false);
    }

    public static void saveSysConfigs(JsonObject json) {
        saveJsonConfigs(PrefUtils.getStore(0), APP_CONFIG_PREF, json);
    }

    public static void saveUserConfigs(JsonObject json) {
        saveJsonConfigs(PrefUtils.getStore(1), USER_CONFIG_PREF, json);
    }

    /**
     * The done flag includes the uid, so each account that logs in on this device is migrated
     * separately, and its entries go to the user store rather than the system store.
     */
    static void migrateUserPrefs(Context context, String uid) {
        importFromSp(context, uid, "migarate_user_pref_to_kv_" + uid, true);
    }

    static void migrateAppConfigPrefs(Context context) {
        importFromSp(context, ".app_config", "migarate_appconfig_pref_to_kv", false);
    }

    private static void importFromSp(Context context, String spFileKey, String doneFlagKey, boolean userConfig) {
        // The flag is read here and written at the end of this method, so a fully migrated file is
        // never copied again.
        if (PrefUtils.getBoolean(doneFlagKey, false)) {
            Logger.log("KvCompat", "__importFromSP SP 不需要迁移 spFileKey=" + spFileKey);
            return;
        }
        SharedPreferences sp = getPrefs(context, spFileKey);
        if (sp == null) {
            return;
        }
        Map<String, ?> all = sp.getAll();
        // An empty or missing file returns without setting the done flag, so the check repeats on
        // each call until the file has entries.
        if (all == null || all.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ?> e : all.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            // Entries with a null key or value are skipped; all others are copied with their
            // stored type unchanged.
            if (key == null || value == null) continue;

            if (userConfig) {
                PrefUtils.putUser(key, value);
                Logger.log("KvCompat", "迁移 User SP spFile=" + spFileKey + "  key=" + key + "  value=" + value);
            } else {
                PrefUtils.putSys(key, value);
                Logger.log("KvCompat", "迁移 Sys SP spFile=" + spFileKey + "  key=" + key + "  value=" + value);
            }
        }
        // Set only after the loop finishes, so if a put throws part-way the whole file is copied
        // again next time.
        PrefUtils.putSys(doneFlagKey, true);
    }

    private static void saveJsonConfigs(PrefStore prefStore, String prefix, JsonObject json) {
        // A null object or store makes the call a no-op; members with an empty name or null value
        // are skipped below.
        if (json == null || prefStore == null) {
            return;
        }
        long start = System.currentTimeMillis();
        Set<Map.Entry<String, JsonElement>> entrySet = json.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Example: member "theme" saved through saveSysConfigs is stored as "apiconfa_theme".
            key = prefix + key;

            JsonElement elem = entry.getValue();
            if (elem == null) {
                continue;
            }
            if (elem.isJsonNull()) {
                prefStore.remove(key);
            } else if (elem instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = elem.getAsJsonPrimitive();
                if (jsonPrimitive == null)
                    continue;
                if (jsonPrimitive.isBoolean()) {
                    // Booleans keep their boolean type rather than becoming 1 or 0.
                    prefStore.put(key, jsonPrimitive.getAsBoolean());
                } else if (jsonPrimitive.isString()) {
                    String value = jsonPrimitive.getAsString();
                    if (value.equals("1")) {
                        prefStore.put(key, 1);
                    } else if (value.equals("0")) {
                        prefStore.put(key, 0);
                    } else {
                        prefStore.put(key, value);
                    }
                } else if (jsonPrimitive.isNumber()) {
                    // Numbers are narrowed with intValue, so 2.7 is stored as 2.
                    prefStore.put(key, jsonPrimitive.getAsNumber().intValue());
                }
            } else if (elem.isJsonObject()) {
                // Nested objects and arrays are stored as their JSON text, for example {"a":1} as
                // the string "{\"a\":1}", to be parsed again by the reader.
                prefStore.put(key, elem.getAsJsonObject().toString());
            } else if (elem.isJsonArray()) {
                prefStore.put(key, elem.getAsJsonArray().toString());
            }
        }

        // Elapsed time is logged only when debug logging is on.
        if (Logger.isDebug()) {
            Logger.log("KvCompat", "tang------saveJsonConfigs 耗时 " + (System.currentTimeMillis() - start));
        }
    }
}
