/*
 * Thin static wrappers over the default SharedPreferences of the given context. Every caller reads
 * and writes one shared store by key, with the caller's default returned for a key never written.
 */
package app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Scores, counts, bookmarks and reminder countdowns, kept in the default SharedPreferences that
 * PurchaseReminder also reads.
 */
public class AppPrefs {
    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate getInt already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
