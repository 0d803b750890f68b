/*
 * The place an ad is requested for; its scene selects the layout the ad is shown in.
 */
package com.lannevel.union.sdk;

public class UnionAdSlot {
    private int scene;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }
}
