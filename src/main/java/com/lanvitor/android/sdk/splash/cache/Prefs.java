package com.lanvitor.android.sdk.splash.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The splash SDK's key-value store, set up once by its Builder.
 */
public final class Prefs {
    /**
     * Null until Builder.build() runs, so every accessor called before that throws
     * NullPointerException.
     */
    private static SharedPreferences sPrefs;

    private Prefs() {
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, but the new value can be read at once.
        sPrefs.edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        sPrefs.edit().remove(key).apply();
    }

    public static class Builder {
        private Context context;
        private int mode = Context.MODE_PRIVATE;
        private String prefsName;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        /** Use the app's default preferences instead of the named file. */
        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        /**
         * Each build replaces the store that all the static methods use.
         */
        public void build() {
            // A missing name also selects the default preferences, and mode then has no effect.
            sPrefs = useDefault || prefsName == null ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(prefsName, mode);
        }
    }
}
