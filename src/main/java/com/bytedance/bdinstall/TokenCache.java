/*
 * The device token last handed out by the install server, for the library's caller to read.
 */
package com.bytedance.bdinstall;

public class TokenCache {
    public static volatile String deviceToken;
}
