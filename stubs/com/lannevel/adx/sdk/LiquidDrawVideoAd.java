/*
 * Stand-in for an adx draw-video ad (the adx ad server cannot be had here), built from its data.
 * Its view is built with the adx SDK's context; render reports that view, startVideo marks the
 * video as playing, and the listener handed to it stays in a public field for whoever plays the
 * network.
 */
package com.lannevel.adx.sdk;

import android.view.View;
import android.widget.FrameLayout;

public class LiquidDrawVideoAd {
    private final String id;
    private final String title;
    private final double duration;
    private View view;
    public InteractionListener interactionListener;
    public boolean videoStarted;

    public interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    public LiquidDrawVideoAd(String id, String title, double duration) {
        this.id = id;
        this.title = title;
        this.duration = duration;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    public void render() {
        View rendered = getView();
        interactionListener.onRenderSuccess(rendered, rendered.getWidth(), rendered.getHeight());
    }

    public View getView() {
        if (view == null) {
            view = new FrameLayout(AdTool.getAdTool().getContext());
        }
        return view;
    }

    public void startVideo() {
        videoStarted = true;
    }

    public void destroy() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Seconds.
     */
    public double getDuration() {
        return duration;
    }
}
