/*
 * Eagerly created singleton that forwards every read and write to PrefUtils. Each reader supplies
 * the default for an absent key: 0, 0L or false.
 */
package com.brarara.qianji.data.prefs;

import lib.base.core.prefs.PrefUtils;

/**
 * App-wide settings, the same for every user; kept in the app preference store.
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * 0 when the key was never saved.
     */
    public int readInt(String key) {
        return readInt(key, 0);
    }

    public int readInt(String key, int def) {
        return PrefUtils.getInt(key, def);
    }

    /**
     * 0L when the key was never saved.
     */
    public long readLong(String key) {
        return PrefUtils.getLong(key, 0L);
    }

    /**
     * false when the key was never saved.
     */
    public boolean readBoolean(String key) {
        return PrefUtils.getBoolean(key, false);
    }

    /**
     * The stored type is whatever value is passed, so read a value back with the matching reader,
     * for example save an int and then call readInt.
     */
    public void save(String key, Object value) {
        PrefUtils.put(key, value);
    }
}
