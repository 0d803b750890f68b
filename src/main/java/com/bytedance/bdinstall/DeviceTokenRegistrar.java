/*
 * Registers itself with the shared value store for the device token key, but both of its callbacks
 * are empty, so events it receives have no effect.
 */
package com.bytedance.bdinstall;

import android.content.Context;

final class DeviceTokenRegistrar extends AdInfo implements SharedValueStore.ValueListener {
    public DeviceTokenRegistrar(final Context context) {
        SharedValueStore.getInstance(context).addListener("device_token", this);
    }

    @Override
    public void onConfigLoaded(String deviceToken, BlogConfig blog) {

    }

    @Override
    public void onValueChanged(String value) {

    }
}
