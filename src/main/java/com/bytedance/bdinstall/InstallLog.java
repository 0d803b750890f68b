/*
 * Log of the install SDK: to the Logger the caller set, else to android.util.Log.
 */
package com.bytedance.bdinstall;

import android.util.Log;

public class InstallLog {
    public static volatile boolean debugEnabled;
    /**
     * Volatile, so a Logger set on one thread is seen by logging calls on the install looper.
     */
    private static volatile Logger logger;

    public static void setLogger(Logger logger) {
        InstallLog.logger = logger;
    }

    static void info(String message) {
        // Reads the field once into a local, so a setLogger(null) between the check and the call
        // cannot cause a null dereference.
        Logger current = logger;
        if (current != null) {
            current.info(message, null);
        } else {
            // With no Logger set, messages go to android.util.Log under the tag "bdinstall".
            Log.i("bdinstall", message);
        }
    }

    static void debug(String message) {
        Logger current = logger;
        if (current != null) {
            current.debug(message, null);
        } else {
            Log.d("bdinstall", message);
        }
    }
}
