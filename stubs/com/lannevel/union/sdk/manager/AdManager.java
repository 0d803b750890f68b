/*
 * Stand-in for the union SDK's waterfall loader, which asks ad servers that cannot be had here:
 * it logs each preload request.
 */
package com.lannevel.union.sdk.manager;

import android.util.Log;

import com.lannevel.union.sdk.UnionAdSlot;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void preloadDrawAdWf(UnionAdSlot adSlot) {
        Log.d("UAD_LOG", "preloadDrawAdWf scene=" + (adSlot == null ? "none" : adSlot.getScene()));
    }
}
