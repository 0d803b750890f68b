/*
 * When the config loads, saves the string to that config's preferences under the device token key
 * and republishes it to the shared value store under the same key.
 */
package com.bytedance.bdinstall;

import android.content.Context;

final class DeviceTokenStore extends AdInfo {
    private final Context context;

    public DeviceTokenStore(final Context context, final BlogConfig blog) {
        this.context = context;
    }

    @Override
    public void onConfigLoaded(String deviceToken, BlogConfig blog) {
        blog.getPreferences(context).edit().putString("device_token", deviceToken).apply();
        SharedValueStore.getInstance(this.context).put("device_token", deviceToken);
    }
}
