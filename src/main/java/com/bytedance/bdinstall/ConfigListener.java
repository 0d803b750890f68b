/*
 * Notified with a string and the blog configuration that goes with it.
 */
package com.bytedance.bdinstall;

public interface ConfigListener {
    void onConfigLoaded(String string, BlogConfig blogConfig);
}
