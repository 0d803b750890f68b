/*
 * Stand-in for the adx ad SDK's entry point (its ad server cannot be had here): init keeps the
 * application context that its ads build their views with.
 */
package com.lannevel.adx.sdk;

import android.content.Context;

public class AdTool {
    private static final AdTool adTool = new AdTool();
    private Context context;

    public static AdTool getAdTool() {
        return adTool;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
