/*
 * Stand-in for a self-rendered tt draw-video ad (the ad network cannot be had here), built from
 * its data. It keeps the listeners handed to it in public fields, so whoever plays the network
 * fires show, video and download events through them; a tap on a registered click view calls
 * onAdClicked, on a creative view onAdCreativeClick.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTDrawFeedAd implements TTFeedAd {
    private final View adView;
    private final String title;
    private final String description;
    private final String buttonText;
    private final TTImage icon;
    private final TTImage cover;
    private final double videoDuration;
    private final int interactionType;
    public AdInteractionListener interactionListener;
    public VideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;
    public boolean destroyed;

    public TTDrawFeedAd(Context context, String title, String description, String buttonText, String iconUrl,
                        String coverUrl, double videoDuration, int interactionType) {
        this.adView = new View(context);
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = iconUrl == null ? null : new TTImage(iconUrl);
        this.cover = coverUrl == null ? null : new TTImage(coverUrl);
        this.videoDuration = videoDuration;
        this.interactionType = interactionType;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        this.interactionListener = listener;
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTDrawFeedAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTDrawFeedAd.this);
                }
            });
        }
    }

    /**
     * The network's player view; here a plain view that stands where the video plays.
     */
    public View getAdView() {
        return adView;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public TTImage getIcon() {
        return icon;
    }

    /**
     * The network's "ad" mark: a small solid badge.
     */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(28, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public TTImage getVideoCoverImage() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * Seconds.
     */
    public double getVideoDuration() {
        return videoDuration;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }
}
