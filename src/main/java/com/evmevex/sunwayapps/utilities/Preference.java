/*
 * Stores a single first-run flag in the app-private "settings" shared preferences.
 */
package com.evmevex.sunwayapps.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class Preference {
    private static final String PREFS = "settings";
    private static final String IS_FIRST_TIME = "isFirstTime";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True until the disclaimer's next button clears it.
     */
    public static boolean getIsFirstTime(Context context) {
        // An absent key reads as true, so a fresh install or cleared app data shows the disclaimer
        // again.
        return get(context).getBoolean(IS_FIRST_TIME, true);
    }

    /**
     * apply saves in the background without blocking the caller.
     */
    public static void setIsFirstTime(Context context, boolean isFirstTime) {
        get(context).edit().putBoolean(IS_FIRST_TIME, isFirstTime).apply();
    }
}
