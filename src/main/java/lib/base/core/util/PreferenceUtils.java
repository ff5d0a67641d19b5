/*
 * Reads and writes single values in one private preference file named after the package, choosing
 * the typed getter or setter from the runtime class of the value passed.
 */
package lib.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preference store for the app; values are typed by the default value (boolean, int, else
 * String).
 */
public class PreferenceUtils {
    private static SharedPreferences getPreferences(Context context) {
        // Every call reopens the same file, so all callers share one store.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        // Only Boolean and Integer are told apart from String; a null default matches neither and
        // reaches getString.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, but a later get in the same process already sees
        // the new value.
        editor.apply();
    }
}
