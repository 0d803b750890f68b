/*
 * Opens the system installer for the APK that an ad downloaded: <packageName>.apk in the app's
 * external files folder for downloads. Without that file it only logs.
 */
package com.lannevel.union.sdk.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.banner.AdInfo;

import java.io.File;

public class ApkInstallHelper {
    public static void installApk(String packageName, AdInfo adInfo) {
        Context context = AdUnionTool.getAdTool().getContext();
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), packageName + ".apk");
        if (!apk.isFile()) {
            Log.d("UAD_LOG", "no downloaded apk for " + packageName + " at " + apk);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
