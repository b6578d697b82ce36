/*
 * Static typed get and put wrappers over one private SharedPreferences file, fetched again through
 * the application context on every call. Writes use apply(), so the next get sees the new value at
 * once while the disk write happens later in the background.
 */
package relax.sleep.relaxation.sleepingsounds.utils;

import android.content.Context;
import android.content.SharedPreferences;

import relax.sleep.relaxation.sleepingsounds.App;

/**
 * The app's settings, in a preferences file of their own.
 */
public final class PrefsHelper {
    /**
     * Renaming this file starts every setting from its default, since stored values stay in the
     * old file.
     */
    private static final String FILE = "sleep_sounds_prefs";

    private PrefsHelper() {
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        // A key stored under a different type makes the get throw ClassCastException instead of
        // returning def.
        return prefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
