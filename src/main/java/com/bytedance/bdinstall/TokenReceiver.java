/*
 * Listener that copies each changed value into TokenCache.deviceToken.
 */
package com.bytedance.bdinstall;

final class TokenReceiver implements SharedValueStore.ValueListener {
    @Override
    public void onValueChanged(String value) {
        TokenCache.deviceToken = value;
    }
}
