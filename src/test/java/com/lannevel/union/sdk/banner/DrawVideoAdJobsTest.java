/*
 * One test for each job of DrawVideoAdImpl, through the library as an app starts it, with the
 * stand-in ad networks played through the listeners they keep.
 */
package com.lannevel.union.sdk.banner;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test wraps one network's ad object in a DrawVideoAdImpl: a TTDrawFeedAd, TTNativeExpressAd,
 * NativeUnifiedADData, KsDrawAd or LiquidDrawVideoAd. It then calls the listener fields that
 * object holds, as its network would. Results are read from three places: the Recorder's events,
 * the views in the rendered layout, and the trimmed report lines. idle moves the main looper's
 * clock to run countdowns and animations. Download confirmations go through the dialog
 * UnionSDKDialog builds, and confirmDialog clicks it like a user.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdJobsTest extends AdTestBase {
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void confirmDialog(String button) {
        // Takes the last dialog shown and requires it to be open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The content frame's first child is the dialog's vertical layout, whose children include
        // the buttons. The match is by text, so "下载" clicks the button UnionSDKDialog labels with
        // that same text.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && button.equals(((Button) child).getText().toString())) {
                child.performClick();
            }
        }
        // Either button dismisses before calling back, so the dialog must be closed afterwards.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startJoinsActivitiesAdxContextAndInflation() {
        TTDrawFeedAd feed = new TTDrawFeedAd(activity, "t", "d", "b", null, null, 15, 3);
        View view = listen(new DrawVideoAdImpl(feed, adInfo("a", 0), slot(0))).getDrawView();
        // The inflated view uses the application context, not the activity's.
        assertSame(RuntimeEnvironment.getApplication(), view.getContext());
        assertSame(RuntimeEnvironment.getApplication(), AdTool.getAdTool().getContext());
        // The resumed activity stays current until it is destroyed, and then the field reads null.
        assertSame(activity, UnionActivityUtils.getInstance().getCurrentActivity());
        activityController.pause().stop().destroy();
        assertNull(UnionActivityUtils.getInstance().getCurrentActivity());
    }

    @Test
    public void ttFeedFullLayoutFillsViewsAndAnimatesTheDetail() {
        TTDrawFeedAd feed = new TTDrawFeedAd(activity, "标题", "描述", activity.getString(R.string.view_detail),
                null, null, 15.5, 3);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(feed, adInfo("a", 15000), slot(0)));
        View view = ad.getDrawView();
        assertSame(recorder.rendered, view);
        assertEquals("标题", text(view, R.id.user_nick_name));
        assertEquals("标题", text(view, R.id.tv_app_name));
        assertEquals("描述", text(view, R.id.tv_app_desc));
        TextView desc = view.findViewById(R.id.tv_desc);
        // The description gets " ad" appended, carrying exactly one ImageSpan.
        assertEquals("描述 ad", desc.getText().toString());
        assertEquals(1, ((Spanned) desc.getText()).getSpans(0, desc.length(), ImageSpan.class).length);
        // The same action text appears on both the button and the text view.
        assertEquals("查看详情 >", text(view, R.id.btn_video_ad_action));
        assertEquals("查看详情 >", text(view, R.id.tv_video_ad_action));
        // The feed's own video view becomes the first child of video_layout.
        assertSame(feed.getAdView(), ((ViewGroup) view.findViewById(R.id.video_layout)).getChildAt(0));
        // The progress maximum is the feed's duration in ms: 15.5 s gives 15500.
        assertEquals(15500, ((ProgressBar) view.findViewById(R.id.pb_ad)).getMax());
        Recorder second = new Recorder();
        ad.setInteractionListener(second);
        // In this case a listener set after rendering hears nothing.
        assertTrue(second.events.isEmpty());

        ad.render();
        View button = view.findViewById(R.id.btn_video_ad_action);
        View card = view.findViewById(R.id.rl_ad_detail_card);
        View detail = view.findViewById(R.id.ll_ad_detail);
        // Right after render, the action button and the detail card are both hidden.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
        idle(1000);
        // After 1 s the card is shown in place and the detail panel has moved 1000 px to the left.
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0f, card.getTranslationX(), 0f);
        assertEquals(-1000f, detail.getTranslationX(), 0f);
        idle(2100);
        // The button appears 3.1 s after render (1000 + 2100 ms) and is selected 2 s after that.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isSelected());
        idle(2000);
        assertTrue(button.isSelected());

        view.findViewById(R.id.iv_close).performClick();
        idle(1000);
        // Closing the card reverses the slide: the card moves to -1000 and the detail panel
        // returns to 0.
        assertEquals(-1000f, card.getTranslationX(), 0f);
        assertEquals(0f, detail.getTranslationX(), 0f);

        // A tap on a registered click view is reported and forwarded.
        view.findViewById(R.id.tv_video_ad_action).performClick();
        // The tap reaches the recorder as type 0 and yields exactly one report line.
        assertEquals("click 0", recorder.events.get(recorder.events.size() - 1));
        assertEquals(Arrays.asList("report click"), reports());
    }

    @Test
    public void ttFeedCompactLayoutCountsDownAndConfirmsDownloads() {
        TTDrawFeedAd feed = new TTDrawFeedAd(activity, "标题", "描述", "下载", null, null, 15,
                TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        // Scene 1 gives the compact layout, with the reward text, the download action text and a
        // visible countdown.
        View view = listen(new DrawVideoAdImpl(feed, adInfo("a", 15000), slot(1))).getDrawView();
        assertEquals(activity.getString(R.string.ad_draw_reward_desc), text(view, R.id.tv_ad_desc));
        assertEquals(activity.getString(R.string.feed_ad_action_download), text(view, R.id.ad_action));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_video_time).getVisibility());
        feed.videoAdListener.onVideoAdStartPlay(feed);
        idle(2000);
        // Two seconds after start, the 15 s countdown reads 13s.
        assertEquals("13s", text(view, R.id.ad_video_time));

        // Replaces layoutAction's handler with a recording one. "action clicked" then falls
        // between "titleClick 4" and "download", which shows the title tap reaching layoutAction.
        view.findViewById(R.id.layoutAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.events.add("action clicked");
            }
        });
        view.findViewById(R.id.layoutTitle).performClick();
        // A download-type ad asks for confirmation; "download" in the events comes from the
        // dialog's download button.
        confirmDialog("下载");
        view.findViewById(R.id.layout_container_ad).performClick();
        assertEquals(Arrays.asList("rendered", "start", "titleClick 4", "action clicked", "download", "click 0"),
                recorder.events);
        // Of all these taps, only the container tap produces a report line.
        assertEquals(Arrays.asList("report click"), reports());
    }

    @Test
    public void ttExpressForwardsRenderClicksShowsVideoAndDownloads() {
        // The express view is 360 by 640; the recorder must get 640 as the height.
        TTNativeExpressAd express = new TTNativeExpressAd(activity, 360, 640, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(express, adInfo("e", 15000), slot(0)));
        assertSame(express.getExpressAdView(), recorder.rendered);
        assertSame(express.getExpressAdView(), ad.getDrawView());
        assertEquals(640f, recorder.height, 0f);
        // The type passed to onAdShow, 4, also comes back with the next click.
        express.interactionListener.onAdShow(recorder.rendered, 4);
        express.getExpressAdView().performClick();
        express.videoAdListener.onVideoLoad();
        express.videoAdListener.onVideoAdStartPlay();
        express.videoAdListener.onProgressUpdate(1, 15);
        express.videoAdListener.onVideoAdPaused();
        express.videoAdListener.onVideoAdContinuePlay();
        express.videoAdListener.onVideoError(3, 7);
        express.videoAdListener.onVideoAdComplete();
        // The download callbacks show up only in the report lines, not in the recorder.
        express.downloadListener.onDownloadActive(10, 1, "f", "a");
        express.downloadListener.onDownloadFinished(10, "f", "a");
        assertEquals(Arrays.asList("rendered", "show 4", "click 4", "load", "start", "progress 1/15", "paused",
                "continue", "error 3:7", "complete"), recorder.events);
        // One show gives show and expose reports and a preload for the slot's scene. The video
        // error is reported with code 60009 and the network's own codes as detail.
        assertEquals(Arrays.asList("report show", "report expose", "preloadDrawAdWf scene=0", "report click",
                "report pause", "report error source=tt code=60009 detail=3:7", "report complete",
                "report downloadStart", "report downloadFinish"), reports());
    }

    @Test
    public void gdtCountsDownThroughPauseAndConfirmsAppDownloads() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("标题", null, null, true, 2);
        View view = listen(new DrawVideoAdImpl(gdt, adInfo("g", 15000), 1, slot(1))).getDrawView();
        assertEquals("标题", text(view, R.id.ad_title));
        // Exposure produces "show 0". Three seconds after the video starts, the 15 s countdown
        // reads 12s.
        gdt.eventListener.onADExposed();
        gdt.mediaListener.onVideoStart();
        idle(3000);
        assertEquals("12s", text(view, R.id.ad_video_time));
        gdt.mediaListener.onVideoPause();
        idle(5000);
        // While the video is paused, 5 s pass with no change to the countdown.
        assertEquals("12s", text(view, R.id.ad_video_time));
        gdt.mediaListener.onVideoResume();
        idle(1000);
        // After resume the countdown continues: 1 s more gives 10s.
        assertEquals("10s", text(view, R.id.ad_video_time));
        // The recorder gets the error code twice, as "5:5", while the report detail carries the
        // message.
        gdt.mediaListener.onVideoError(new AdError(5, "bad"));

        view.findViewById(R.id.layoutTitle).performClick();
        // The title tap gives "titleClick 2" and "click 0", and confirming the dialog gives
        // "download".
        confirmDialog("下载");
        assertEquals(Arrays.asList("rendered", "show 0", "start", "paused", "continue", "error 5:5",
                "titleClick 2", "click 0", "download"), recorder.events);
        assertEquals(Arrays.asList("report show", "report expose", "preloadDrawAdWf scene=1", "report pause",
                "report error source=gdt code=60009 detail=5:bad", "report click"), reports());
    }

    @Test
    public void ksRendersForTheActivityAndResumesItsCountdown() {
        KsDrawAd ks = new KsDrawAd();
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(ks, adInfo("k", 15000), 1, slot(1)));
        assertSame(ks.getDrawView(activity), recorder.rendered);
        // This draw view is built with the activity as its context, unlike the feed layouts, which
        // use the application.
        assertSame(activity, recorder.rendered.getContext());
        float density = activity.getResources().getDisplayMetrics().density;
        // The reported size is the screen width in dp and the screen height in pixels, the same
        // values UIUtils returns.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / density, recorder.width, 0.01f);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, recorder.height, 0f);
        ks.interactionListener.onAdShow();
        recorder.rendered.performClick();
        ks.interactionListener.onVideoPlayStart();
        idle(3000);
        ks.interactionListener.onVideoPlayPause();
        idle(5000);
        // The countdown holds while the video is paused and moves again after resume.
        assertEquals(11000, ad.remainingTime);
        ks.interactionListener.onVideoPlayResume();
        idle(1000);
        assertEquals(9000, ad.remainingTime);
        assertEquals(Arrays.asList("rendered", "show 0", "click 0", "start", "paused", "continue"), recorder.events);
    }

    @Test
    public void adxForwardsRenderAndStartsVideoOnMainLooper() {
        LiquidDrawVideoAd adx = new LiquidDrawVideoAd("x", "t", 12.5);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(adx, adInfo("x", 0), slot(0)));
        assertSame(adx.getView(), recorder.rendered);
        assertSame(adx.getView(), ad.getDrawView());
        ad.render();
        // render only schedules the video start; it runs once the main looper is idled.
        assertFalse(adx.videoStarted);
        idle(0);
        assertTrue(adx.videoStarted);
    }

    @Test
    public void showClickVideoAndDownloadEventsReachListenerReportAndInstaller() throws Exception {
        TTDrawFeedAd feed = new TTDrawFeedAd(activity, "t", "d", "b", null, null, 15,
                TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(feed, adInfo("a", 15000), slot(2)));
        feed.interactionListener.onAdShow(feed);
        feed.interactionListener.onAdCreativeClick(recorder.rendered, feed);
        feed.videoAdListener.onVideoLoad(feed);
        feed.videoAdListener.onVideoAdStartPlay(feed);
        feed.videoAdListener.onProgressUpdate(2, 15);
        feed.videoAdListener.onVideoAdPaused(feed);
        feed.videoAdListener.onVideoAdContinuePlay(feed);
        feed.videoAdListener.onVideoError(1, 2);
        feed.videoAdListener.onVideoAdComplete(feed);
        // Creates an APK named after the ad's package in the app's download folder, so a finished
        // download has a file for the install intent.
        File apk = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "com.example.app.apk");
        assertTrue(apk.getParentFile().isDirectory() || apk.getParentFile().mkdirs());
        assertTrue(apk.createNewFile());
        // Each download callback arrives twice, yet each still gives one report line and only one
        // install activity starts.
        feed.downloadListener.onDownloadActive(10, 1, "f", "a");
        feed.downloadListener.onDownloadActive(10, 5, "f", "a");
        feed.downloadListener.onDownloadFinished(10, "f", "a");
        feed.downloadListener.onDownloadFinished(10, "f", "a");
        assertEquals(Arrays.asList("rendered", "show 0", "click 0", "load", "start", "progress 2/15", "paused",
                "continue", "error 1:2", "complete"), recorder.events);
        assertEquals(Arrays.asList("report show", "report expose", "preloadDrawAdWf scene=2", "report click",
                "report pause", "report error source=tt code=60009 detail=1:2", "report complete",
                "report downloadStart", "report downloadFinish"), reports());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent views the APK's path with the package-archive type and the new-task
        // flag.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void infoGettersFollowSourceAndAdInfo() {
        AdInfo info = adInfo("a", 15000);
        info.cpm = "12.5";
        info.wfSort = "3";
        info.source = "tt-source";
        info.proType = 2;
        DrawVideoAdImpl tt = new DrawVideoAdImpl(new TTNativeExpressAd(activity, 1, 1, 3), info, slot(0));
        // For a TTNativeExpressAd, getSource gives "tt" while source() returns AdInfo's source. A
        // videoDuration of 15000 in AdInfo gives 15.0.
        assertEquals(Arrays.asList("a", "title a", "12.5", "3", "tt", "tt-source", "15.0", "2", "true", "0"),
                Arrays.asList(tt.getId(), tt.getTitle(), tt.getCpm(), tt.getWfSort(), tt.getSource(), tt.source(),
                        "" + tt.getVideoDuration(), "" + tt.getProType(), "" + tt.isValid(), tt.getCacheTime()));
        // With no AdInfo, the liquid ad supplies its own id, title and duration; cpm is "0",
        // wfSort empty, proType -1 and source null.
        DrawVideoAdImpl adx = new DrawVideoAdImpl(new LiquidDrawVideoAd("x-id", "x-title", 12.5), null, slot(0));
        assertEquals(Arrays.asList("x-id", "x-title", "12.5", "0", "", "-1", "null"),
                Arrays.asList(adx.getId(), adx.getTitle(), "" + adx.getVideoDuration(), adx.getCpm(), adx.getWfSort(),
                        "" + adx.getProType(), "" + adx.source()));
        adx.setAdInfo(info);
        // setAdInfo stores the given object itself, and getAdInfo returns it.
        assertSame(info, adx.getAdInfo());
    }

    @Test
    public void resumeDestroyAndReleaseActOnWhatWasBuilt() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("t", null, null, false, 2);
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(gdt, adInfo("g", 15000), 1, slot(1)));
        ad.resume();
        ad.destroy();
        // resume and destroy each reach the native ad once.
        assertEquals(1, gdt.resumeCount);
        assertTrue(gdt.destroyed);
        // After destroy but before release, a video start still reaches the recorder.
        gdt.mediaListener.onVideoStart();
        ad.release();
        // release drops both the video timer and the view.
        assertNull(ad.videoTimer);
        assertNull(ad.getDrawView());
        gdt.eventListener.onADExposed();
        gdt.eventListener.onADClicked();
        gdt.mediaListener.onVideoPause();
        // After release, native callbacks no longer reach the recorder; only the events from
        // before it remain.
        assertEquals(Arrays.asList("rendered", "start"), recorder.events);
        Recorder again = new Recorder();
        ad.setInteractionListener(again);
        // A listener set after release hears only "rendered".
        assertEquals(Arrays.asList("rendered"), again.events);

        TTDrawFeedAd feed = new TTDrawFeedAd(activity, "t", "d", "b", null, null, 15, 3);
        DrawVideoAdImpl feedAd = new DrawVideoAdImpl(feed, adInfo("a", 0), slot(0));
        feedAd.destroy();
        // destroy reaches the feed ad even though no listeners were attached to this ad.
        assertTrue(feed.destroyed);
    }
}
