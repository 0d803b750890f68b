/*
 * One draw-video ad of the union SDK, whatever network it came from, and the listeners through
 * which it reports rendering, clicks, shows, video play and the download dialog.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.banner.AdInfo;

public interface UnionDrawVideoAd {
    void setInteractionListener(InteractionListener interactionListener);

    void setVideoListener(VideoListener videoListener);

    void setCustomItemClickListener(CustomItemClickListener customItemClickListener);

    /**
     * Reports its result through the InteractionListener's onRenderSuccess or onRenderFail. The
     * example sets both listeners before calling it, so no result is missed.
     */
    void render();

    View getDrawView();

    void resume();

    void destroy();

    void release();

    boolean isValid();

    String getCacheTime();

    String getId();

    String getTitle();

    double getVideoDuration();

    String getCpm();

    String getWfSort();

    String getSource();

    String source();

    int getProType();

    void setAdInfo(AdInfo adInfo);

    AdInfo getAdInfo();

    /**
     * A view is passed with every callback. In the example, onRenderSuccess is where the rendered
     * view is placed on screen, and onAdShow's type carries a value given by the network's ad.
     */
    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();
    }

    /**
     * Callbacks for a tap on the title and for the download dialog's two choices, download or
     * cancel.
     */
    interface CustomItemClickListener {
        void onTitleClick(int type);

        void onDownload();

        void onCancel();
    }
}
