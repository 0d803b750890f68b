/*
 * Stand-in for the adx SDK's debug log: android.util.Log.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

public class BLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
