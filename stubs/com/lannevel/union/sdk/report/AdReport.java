/*
 * Stand-in for the union SDK's report service, whose server cannot be had here: it logs each
 * report with its values.
 */
package com.lannevel.union.sdk.report;

import android.util.Log;

import com.lannevel.union.sdk.banner.AdInfo;

/**
 * A null adInfo is still logged, as id=null, and reportPlayPause adds the played milliseconds
 * after the id.
 */
public class AdReport {
    private static void log(String event, AdInfo adInfo, String extra) {
        Log.d("UAD_LOG", "report " + event + " id=" + (adInfo == null ? null : adInfo.id) + extra);
    }

    public static void reportShow(AdInfo adInfo) {
        log("show", adInfo, "");
    }

    public static void reportExpose(AdInfo adInfo) {
        log("expose", adInfo, "");
    }

    public static void reportClick(AdInfo adInfo) {
        log("click", adInfo, "");
    }

    public static void reportPlayPause(AdInfo adInfo, long playedMillis) {
        log("pause", adInfo, " played=" + playedMillis);
    }

    public static void reportVideoComplete(AdInfo adInfo) {
        log("complete", adInfo, "");
    }

    public static void reportDownloadStart(AdInfo adInfo) {
        log("downloadStart", adInfo, "");
    }

    public static void reportDownloadFinish(AdInfo adInfo) {
        log("downloadFinish", adInfo, "");
    }

    public static void reportError(String posId, String source, int code, String detail) {
        Log.d("UAD_LOG", "report error pos=" + posId + " source=" + source + " code=" + code + " detail=" + detail);
    }
}
