package sdk.base.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import sdk.base.lib.AppContextProvider;

/**
 * The SDK's one preferences store: a single SharedPreferences file of the application context,
 * so a value put by one caller is read by every other.
 */
public final class SpHelper {

    private static final String FILE_NAME = "pwrd_sdk_preferences";

    private SpHelper() {
    }

    private static SharedPreferences prefs() {
        return AppContextProvider.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long, Float or Set of Strings under its own type; any
     * other value is stored as its text, and null removes the key.
     */
    @SuppressWarnings("unchecked")
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void putValue(String key, Object value) {
        put(key, value);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void putStringSet(String key, Set<String> value) {
        put(key, value);
    }

    /**
     * The stored value whatever its type, null when absent.
     */
    public static Object getValue(String key) {
        return prefs().getAll().get(key);
    }

    /**
     * The stored text, "" when absent.
     */
    public static String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public static String get(String key) {
        return getString(key);
    }

    public static String getStringOrDefault(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * A boolean that is false until set.
     */
    public static boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    /**
     * The stored number, 0 when absent.
     */
    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    /**
     * The stored set, null when absent.
     */
    public static Set<String> getStringSet(String key) {
        return prefs().getStringSet(key, null);
    }
}
