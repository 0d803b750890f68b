/*
 * Source of a device identifier string, looked up with an Android context.
 */
package com.bytedance.bdinstall;

import android.content.Context;

public interface DeviceIdProvider {
    String getDeviceId(Context context);
}
