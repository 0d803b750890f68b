/*
 * Stand-in for the tt ad network's constants (the network itself cannot be had here): the
 * interaction type of an ad that downloads an app.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
