package com.elrovo.express.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in their own preferences file (not the default one, which
 * NavigateUtil clears). Values are Boolean, Long or String.
 */
public class PrefsUtils {
    static final String PREFS_NAME = "express_prefs";

    private static PrefsUtils mSelf;
    private SharedPreferences mPrefs;

    private PrefsUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (mSelf == null) {
            mSelf = new PrefsUtils(context);
        }
    }

    /**
     * Only after init(Context).
     */
    public static PrefsUtils getInstance() {
        return mSelf;
    }

    public static PrefsUtils getInstance(Context context) {
        init(context);
        return mSelf;
    }

    /**
     * Returns defValue when the key is absent; the stored value's type follows defValue's.
     */
    @SuppressWarnings("unchecked")
    public <T> T readPref(String key, T defValue) {
        if (!mPrefs.contains(key)) {
            return defValue;
        }
        Object value;
        if (defValue instanceof Boolean) {
            value = mPrefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            value = mPrefs.getLong(key, (Long) defValue);
        } else {
            value = mPrefs.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public <T> void writePref(String key, T value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
