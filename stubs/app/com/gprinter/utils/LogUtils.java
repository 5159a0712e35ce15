/*
 * Stand-in for the Gprinter SDK's com.gprinter.utils.LogUtils (the vendor SDK is not served by any
 * registry): debug and error lines written to the Android log.
 */
package com.gprinter.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
