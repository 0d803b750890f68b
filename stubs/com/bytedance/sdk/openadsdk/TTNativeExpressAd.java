/*
 * Stand-in for a tt express draw-video ad, which the network renders itself (the network cannot
 * be had here). render reports its own view with the express size it was built for; a tap on
 * that view is a click. The listeners handed to it stay in public fields for whoever plays the
 * network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    private final FrameLayout expressView;
    private final float width;
    private final float height;
    private final int interactionType;
    public ExpressAdInteractionListener interactionListener;
    public ExpressVideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    public TTNativeExpressAd(Context context, float width, float height, int interactionType) {
        this.expressView = new FrameLayout(context);
        this.width = width;
        this.height = height;
        this.interactionType = interactionType;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setExpressInteractionListener(final ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
        expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, interactionType);
            }
        });
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void render() {
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(expressView, width, height);
        }
    }

    public View getExpressAdView() {
        return expressView;
    }

    public void destroy() {
    }
}
