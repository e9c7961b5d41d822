package com.evmevex.sunwayapps.utilities;

/**
 * App-wide flags.
 */
public class Constant {
    /**
     * Set when the videos on the device changed (a download finished or a video was deleted), so
     * the local list rescans on its next resume.
     */
    public static boolean anydownload = false;
}
