/*
 * The mode design's saved values, in the app's SharedPreferences: the three option positions, the
 * output with its "cc", the count, and the two results last calculated. The defaults are the
 * values the mode design's layout starts with.
 */
package com.cyrelio.XThrusterLite.DataSave;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String NAME = "MODEL_DESIGN";

    public static final String MODEL_KEY_1 = "model_set_1";
    public static final String MODEL_KEY_2 = "model_set_2";
    public static final String MODEL_KEY_3 = "model_set_3";
    public static final String MODEL_KEY_4 = "model_set_4";
    public static final String MODEL_KEY_5 = "model_set_5";
    public static final String CAL_KEY_1 = "model_get_1";
    public static final String CAL_KEY_2 = "model_get_2";

    public static final int MODEL_DEFAULT_1 = 0;
    public static final int MODEL_DEFAULT_2 = 0;
    public static final int MODEL_DEFAULT_3 = 0;
    public static final String MODEL_DEFAULT_4 = "4000cc";
    public static final int MODEL_DEFAULT_5 = 4;
    public static final String CAL_DEFAULT_1 = "1000";
    public static final String CAL_DEFAULT_2 = "29.1";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getIntegerParam(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static String getStringParam(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setParam(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void setParam(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
