/*
 * Entry point of the union SDK. init keeps the application context, starts the adx SDK with it
 * and follows the application's activities, so ads can inflate their views and show dialogs.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

public class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();
    private Context context;

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        AdTool.getAdTool().init(this.context);
        ((Application) this.context).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
    }

    public Context getContext() {
        return context;
    }
}
