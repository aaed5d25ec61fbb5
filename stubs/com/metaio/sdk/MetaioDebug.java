/*
 * Stand-in for the AR SDK (com.metaio.*), which no registry serves: a plain replacement, written
 * from its callers in this app, so that the app runs without the real camera, tracker or renderer.
 */
package com.metaio.sdk;

import android.util.Log;

public class MetaioDebug {
    static final String TAG = "MetaioSDK";

    public static void log(String message) {
        log(Log.DEBUG, message);
    }

    public static void log(int level, String message) {
        Log.println(level, TAG, message);
    }

    public static void printStackTrace(int level, Exception e) {
        log(level, Log.getStackTraceString(e));
    }
}
