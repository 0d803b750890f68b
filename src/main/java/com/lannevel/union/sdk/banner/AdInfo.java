/*
 * What the union SDK knows of one loaded ad: its ids, texts, app, price and waterfall place, and
 * how long it stays valid and plays.
 */
package com.lannevel.union.sdk.banner;

public class AdInfo {
    public String id;
    public String title;
    public String posId;
    public String source;
    public String appName;
    public String packageName;
    public String iconUrl;
    public String cpm;
    public String wfSort;
    public int proType;
    /**
     * Milliseconds the ad stays valid after it is created; 0 means the default window.
     */
    public long validTime;
    /**
     * Length of the ad's video in milliseconds.
     */
    public double videoDuration;
}
