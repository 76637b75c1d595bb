/*
 * Wraps one SharedPreferences file. put picks the typed setter from the value's runtime type. The
 * getters read the raw stored object and convert between types, so a key written as one type can
 * still be read as another.
 */
package lib.base.core.prefs;

import android.content.SharedPreferences;

/**
 * One key-value store. Values keep their type: booleans, ints, longs, floats and strings; any other
 * value is stored as its text, and null removes the key.
 */
public class PrefStore {

    private final SharedPreferences prefs;

    public PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns true once the value is handed to the store (written in the background).
     */
    public boolean put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte are stored as int, so they come back from getInt and not as their own
            // type.
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            // A Double is narrowed to float, e.g. 0.1 reads back as the float nearest 0.1 rather
            // than the double.
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            editor.putString(key, value.toString());
        }
        // apply queues the write and returns at once, so put has no write failure to report.
        editor.apply();
        return true;
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    private Object raw(String key) {
        // Every getter goes through the stored map, which is why a value of any stored type can be
        // found under the key and converted.
        return prefs.getAll().get(key);
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = raw(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        // A string other than true or 1, e.g. yes, gives false rather than def. def comes back
        // only when the key is missing or holds another type.
        if (v instanceof String) return "true".equals(v) || "1".equals(v);
        return def;
    }

    public int getInt(String key, int def) {
        Object v = raw(key);
        // Longs and floats are cut down by intValue, e.g. a stored 2.7f reads as 2. A string that
        // does not parse as an int falls through to def.
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public long getLong(String key, long def) {
        Object v = raw(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException ignored) {
            }
        }
        // Reached for a missing key, for an unparsable string, and for a stored boolean, which has
        // no long case here.
        return def;
    }

    public String getString(String key, String def) {
        Object v = raw(key);
        // Any stored type comes back as its text, e.g. an int 5 reads as 5.
        return v == null ? def : v.toString();
    }
}
