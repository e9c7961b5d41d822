/*
 * Reads widthPixels and heightPixels from the context's resource display metrics, so the pair
 * follows the current configuration, such as a rotated screen.
 */
package com.evmevex.sunwayapps;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * The display size in pixels, as (width, height).
 */
public class ScreenResolution {
    public static Pair<Integer, Integer> getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
