/*
 * Stand-in for a gdt self-rendered ad (the gdt ad network cannot be had here), built from its
 * data. bindAdToView makes both lists of views click targets that call onADClicked; the
 * listeners handed to it stay in public fields, and appStatus and
 * progress are public, so whoever plays the network fires events and changes the app status.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;

import java.util.List;

public class NativeUnifiedADData {
    private final String title;
    private final String iconUrl;
    private final AppMiitInfo appMiitInfo;
    private final boolean appAd;
    private final int adPatternType;
    public int appStatus;
    public int progress;
    public NativeADEventListener eventListener;
    public NativeADMediaListener mediaListener;
    public int resumeCount;
    public boolean destroyed;

    /**
     * What the network tells of the advertised app.
     */
    public static class AppMiitInfo {
        private final String appName;

        AppMiitInfo(String appName) {
            this.appName = appName;
        }

        public String getAppName() {
            return appName;
        }
    }

    /**
     * appName null means the network gives no app information.
     */
    public NativeUnifiedADData(String title, String iconUrl, String appName, boolean appAd, int adPatternType) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.appMiitInfo = appName == null ? null : new AppMiitInfo(appName);
        this.appAd = appAd;
        this.adPatternType = adPatternType;
    }

    public void bindAdToView(Context context, FrameLayout container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : customClickViews) {
            view.setOnClickListener(click);
        }
    }

    public void bindMediaView(FrameLayout mediaView, VideoOption option, NativeADMediaListener listener) {
        this.mediaListener = listener;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    public AppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isAppAd() {
        return appAd;
    }

    /**
     * 2 is a video ad.
     */
    public int getAdPatternType() {
        return adPatternType;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void resume() {
        resumeCount++;
    }

    public void destroy() {
        destroyed = true;
    }
}
