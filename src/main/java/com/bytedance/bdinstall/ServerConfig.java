/*
 * One install server: its addresses, whether a worker that failed for want of network retries
 * when the network is back, and the preferences file that belongs to it.
 */
package com.bytedance.bdinstall;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConfig {
    final ServerUrls urls;
    private final boolean retryOnNetworkReady;

    /**
     * useCequence and scramble are accepted for the caller's configuration; nothing in this flow
     * reads them.
     */
    public ServerConfig(ServerUrls urls, boolean useCequence, boolean scramble, boolean retryOnNetworkReady) {
        this.urls = urls;
        this.retryOnNetworkReady = retryOnNetworkReady;
    }

    public boolean retryOnNetworkReady() {
        return retryOnNetworkReady;
    }

    /**
     * The preferences file is named from the domain, so each server keeps its own values.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("bdinstall_" + urls.domain.replaceAll("[^A-Za-z0-9]", "_"), Context.MODE_PRIVATE);
    }
}
