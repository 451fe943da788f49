package com.zallarix.monitor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The monitor's preferences (gray-config check times and results, the block upload count): the
 * game SDK's helper with the long values the monitor also keeps.
 */
public class SharedPreferenceHelper extends com.renletra.misc.SharedPreferenceHelper {
    private static final String FILE_NAME = "apm_sdk";
    private static SharedPreferenceHelper sInstance;
    private final SharedPreferences mPreferences;

    private SharedPreferenceHelper(Context context) {
        super(context, FILE_NAME);
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferenceHelper(context);
        }
        return sInstance;
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }
}
