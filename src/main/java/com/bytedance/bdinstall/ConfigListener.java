/*
 * Notified with the device token and the blog configuration that goes with it.
 */
package com.bytedance.bdinstall;

public interface ConfigListener {
    void onConfigLoaded(String deviceToken, BlogConfig blogConfig);
}
