/*
 * Forwards error messages to Android's Log.e, passing the caller's tag through unchanged.
 */
package com.ralrirex.futian.roto.util;

import android.util.Log;

/**
 * 日志
 */

public class MyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
