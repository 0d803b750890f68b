/*
 * Example: starts the union library, then shows one draw-video ad of each network in an activity
 * and plays the network's part through the stand-in's kept listeners, printing what the app's
 * listeners receive, the countdown label and the report lines.
 */
package com.lannevel.union.sdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.banner.DrawVideoAdImpl;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdExample {
    /**
     * Built once before the first ad. The render-success listener in show puts each ad's view into
     * it as its content, replacing the previous ad, and label and the action lookup search only
     * that content.
     */
    private Activity activity;

    @Test
    public void showEachSource() {
        ShadowLog.stream = System.out;
        // Runs before the activity is built, so the application context is kept and the lifecycle
        // callbacks are registered before that activity's lifecycle starts.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        final TTDrawFeedAd feed = new TTDrawFeedAd(activity, "森林探险", "一起去森林里探险吧", "查看详情",
                null, null, 15.0, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        // For each network, the first runnable plays the show and the start of play before the
        // three seconds of looper time. The second plays pause, continue and complete afterwards,
        // and for this ad also a download under way and then finished.
        show("tt feed scene 0", new DrawVideoAdImpl(feed, adInfo("tt-1"), slot(0)), () -> {
            feed.interactionListener.onAdShow(feed);
            feed.videoAdListener.onVideoAdStartPlay(feed);
        }, () -> {
            feed.videoAdListener.onVideoAdPaused(feed);
            feed.videoAdListener.onVideoAdContinuePlay(feed);
            feed.videoAdListener.onVideoAdComplete(feed);
            feed.downloadListener.onDownloadActive(100, 10, "a.apk", "森林探险");
            feed.downloadListener.onDownloadFinished(100, "a.apk", "森林探险");
        });

        final TTDrawFeedAd compact = new TTDrawFeedAd(activity, "海底世界", "潜入海底", "立即下载",
                null, null, 15.0, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        // Same feed type as above but with scene 1, and without the download callbacks.
        show("tt feed scene 1", new DrawVideoAdImpl(compact, adInfo("tt-2"), slot(1)), () -> {
            compact.interactionListener.onAdShow(compact);
            compact.videoAdListener.onVideoAdStartPlay(compact);
        }, () -> {
            compact.videoAdListener.onVideoAdPaused(compact);
            compact.videoAdListener.onVideoAdContinuePlay(compact);
            compact.videoAdListener.onVideoAdComplete(compact);
        });

        final TTNativeExpressAd express = new TTNativeExpressAd(activity, 360, 640, 3);
        show("tt express", new DrawVideoAdImpl(express, adInfo("tt-3"), slot(0)), () -> {
            // Passes the express view and 3, the same value given to the constructor.
            express.interactionListener.onAdShow(express.getExpressAdView(), 3);
            express.videoAdListener.onVideoAdStartPlay();
        }, () -> {
            express.videoAdListener.onVideoAdPaused();
            express.videoAdListener.onVideoAdContinuePlay();
            express.videoAdListener.onVideoAdComplete();
        });

        final NativeUnifiedADData gdt = new NativeUnifiedADData("星空相机", null, "星空相机", true, 2);
        show("gdt scene 1", new DrawVideoAdImpl(gdt, adInfo("gdt-1"), 1, slot(1)), () -> {
            gdt.eventListener.onADExposed();
            gdt.mediaListener.onVideoStart();
        }, () -> {
            gdt.mediaListener.onVideoPause();
            gdt.mediaListener.onVideoResume();
            // Runs two more seconds of main-looper time after the resume and prints the label. The
            // printout therefore shows what the ad's timer did after a pause and resume, before
            // completion is played.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("  label after resume: " + label());
            gdt.mediaListener.onVideoCompleted();
        });

        final KsDrawAd ks = new KsDrawAd();
        show("ks scene 1", new DrawVideoAdImpl(ks, adInfo("ks-1"), 1, slot(1)), () -> {
            ks.interactionListener.onAdShow();
            ks.interactionListener.onVideoPlayStart();
        }, () -> {
            ks.interactionListener.onVideoPlayPause();
            ks.interactionListener.onVideoPlayResume();
            ks.interactionListener.onVideoPlayEnd();
        });

        // No network callbacks are played for this ad: the start runnable is empty, and the rest
        // only prints the ad's own videoStarted flag.
        final LiquidDrawVideoAd adx = new LiquidDrawVideoAd("adx-1", "城市夜景", 12.5);
        show("adx", new DrawVideoAdImpl(adx, adInfo("adx-1"), slot(0)), () -> {
        }, () -> System.out.println("  adx video started: " + adx.videoStarted));
    }

    /**
     * The common steps: listeners that print, the rendered view in the activity, render, the
     * network's show and start, three seconds of play, the rest of the network's part, and a tap
     * on the action view.
     */
    private void show(String name, DrawVideoAdImpl ad, Runnable start, Runnable rest) {
        System.out.println("== " + name);
        // Both listeners are set before render, so render's success or failure and every later
        // playback callback are printed.
        ad.setVideoListener(new UnionDrawVideoAd.VideoListener() {
            public void onVideoLoad() {
                System.out.println("  video load");
            }

            public void onVideoError(int errorCode, int extraCode) {
                System.out.println("  video error " + errorCode + ":" + extraCode);
            }

            public void onVideoAdStartPlay() {
                System.out.println("  video start");
            }

            public void onVideoAdPaused() {
                System.out.println("  video paused");
            }

            public void onVideoAdContinuePlay() {
                System.out.println("  video continues");
            }

            public void onProgressUpdate(long current, long duration) {
                System.out.println("  progress " + current + "/" + duration);
            }

            public void onVideoAdComplete() {
                System.out.println("  video complete");
            }
        });
        ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            public void onAdClick(View view, int type) {
                System.out.println("  click type=" + type);
            }

            public void onAdShow(View view, int type) {
                System.out.println("  show type=" + type);
            }

            public void onRenderFail(View view, String msg, int code) {
                System.out.println("  render fail " + code + " " + msg);
            }

            public void onRenderSuccess(View view, float width, float height) {
                System.out.println("  render success " + view.getClass().getSimpleName() + " " + width + "x" + height);
                // Without this line the activity would still hold the previous ad's view, and
                // label and the action lookup would search the wrong content.
                activity.setContentView(view);
            }
        });
        // Renders before the network's own callbacks run, so the view exists when show and play
        // are reported.
        ad.render();
        start.run();
        // idleFor advances the main looper's clock by three seconds and runs every task due in
        // that time, such as timer updates, before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("  label after 3 s: " + label());
        rest.run();
        // Tries layoutAction first, which the compact tt and gdt holders have; then
        // tv_video_ad_action, which the full tt and gdt holders have; and if neither exists,
        // clicks the ad's draw view itself.
        View action = activity.findViewById(R.id.layoutAction);
        if (action == null) {
            action = activity.findViewById(R.id.tv_video_ad_action);
        }
        (action != null ? action : ad.getDrawView()).performClick();
        // Runs whatever the click posted to the main looper before the ad is released.
        shadowOf(Looper.getMainLooper()).idle();
        ad.release();
    }

    private String label() {
        TextView time = activity.findViewById(R.id.ad_video_time);
        // Gives "(none)" when the current content has no ad_video_time view, and appends "
        // (hidden)" when it is not VISIBLE; for example, text "5" on a gone view gives "5
        // (hidden)".
        return time == null ? "(none)" : time.getText() + (time.getVisibility() == View.VISIBLE ? "" : " (hidden)");
    }

    /**
     * Every field is built from the id; for example, "tt-1" gives posId "pos-tt-1" and title "示例广告
     * tt-1". videoDuration 15000 is 15 s in AdInfo's milliseconds, and validTime stays 0, the
     * default window.
     */
    private static AdInfo adInfo(String id) {
        AdInfo adInfo = new AdInfo();
        adInfo.id = id;
        adInfo.posId = "pos-" + id;
        adInfo.title = "示例广告 " + id;
        adInfo.appName = "示例应用";
        adInfo.packageName = "com.example.demo";
        adInfo.videoDuration = 15000;
        return adInfo;
    }

    /**
     * Only the scene is set; the examples pass 0 or 1.
     */
    private static UnionAdSlot slot(int scene) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setScene(scene);
        return slot;
    }
}
