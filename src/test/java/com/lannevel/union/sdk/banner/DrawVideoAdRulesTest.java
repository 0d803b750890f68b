/*
 * Tests of the rules the draw-video ad's jobs rest on: the countdown and each ad's own timer, the
 * validity window, the action labels, the scene layouts, the download reports and the install,
 * the dialog's conditions and release.
 */
package com.lannevel.union.sdk.banner;

import android.app.Dialog;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.lannevel.union.sdk.banner.DrawVideoAdJobsTest.confirmDialog;
import static com.lannevel.union.sdk.banner.DrawVideoAdJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test wraps a stub network ad in a DrawVideoAdImpl, plays the network by calling the stub's
 * public listener fields by hand, and then checks the views, public fields, recorded events and
 * reports that result.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdRulesTest extends AdTestBase {
    /**
     * Builds a tt self-rendered ad with a 15-second video and the download interaction type;
     * sceneLayouts expects the title it carries to appear in the description slot.
     */
    private TTDrawFeedAd downloadFeed(String buttonText) {
        return new TTDrawFeedAd(activity, "标题", "描述", buttonText, null, null, 15, TTAdConstant.INTERACTION_TYPE_DOWNLOAD);
    }

    @Test
    public void countdownLabelTicksAndEachAdHasItsOwnTimer() {
        TTDrawFeedAd feed = downloadFeed("b");
        DrawVideoAdImpl first = listen(new DrawVideoAdImpl(feed, adInfo("a", 15000), slot(1)));
        View firstView = first.getDrawView();
        feed.videoAdListener.onVideoAdStartPlay(feed);
        idle(0);
        // The numbers fit a tick that first shows remainingTime in whole seconds and then takes
        // 1000 from it: 15000 shows 15s and leaves 14000.
        assertEquals("15s", text(firstView, R.id.ad_video_time));
        assertEquals(14000, first.remainingTime);
        // The tick is fired by hand with 14998, yet the label follows remainingTime, not the
        // argument: 14000 shows 14s and leaves 13000.
        first.videoTimer.onTick(14998);
        assertEquals("14s", text(firstView, R.id.ad_video_time));
        assertEquals(13000, first.remainingTime);

        NativeUnifiedADData gdt = new NativeUnifiedADData("t", null, null, false, 2);
        // A second ad of 9000 ms runs its own countdown: two seconds on it reads 7s, while the
        // first ad still counts from its own value.
        DrawVideoAdImpl second = new DrawVideoAdImpl(gdt, adInfo("g", 9000), 1, slot(1));
        second.setInteractionListener(new Recorder());
        gdt.mediaListener.onVideoStart();
        idle(2000);
        assertEquals("13s", text(firstView, R.id.ad_video_time));
        assertEquals("7s", text(second.getDrawView(), R.id.ad_video_time));
        // Releasing the first ad clears its timer field; the second keeps counting from 7s to 5s,
        // so release stops only the released ad's timer.
        first.release();
        assertNull(first.videoTimer);
        idle(2000);
        assertEquals("5s", text(second.getDrawView(), R.id.ad_video_time));

        // Without a positive duration the label is hidden and no countdown starts.
        TTDrawFeedAd silent = downloadFeed("b");
        // With a duration of 0 in the AdInfo, the label starts hidden and a start-play event
        // builds no timer.
        DrawVideoAdImpl none = new DrawVideoAdImpl(silent, adInfo("n", 0), slot(1));
        none.setInteractionListener(new Recorder());
        assertEquals(View.GONE, none.getDrawView().findViewById(R.id.ad_video_time).getVisibility());
        silent.videoAdListener.onVideoAdStartPlay(silent);
        assertNull(none.videoTimer);
    }

    @Test
    public void resumeRebuildsTheTimerOnlyWhereItsChecksAllow() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("t", null, null, false, 2);
        DrawVideoAdImpl gdtAd = listen(new DrawVideoAdImpl(gdt, adInfo("g", 15000), 2, slot(2)));
        // Resume rebuilds the timer from the remainingTime the test set: from 5000, one second
        // later 3000 is left, which fits the show-then-subtract tick (5000 to 4000 at once, 4000
        // to 3000 after 1000 ms).
        gdtAd.remainingTime = 5000;
        gdt.mediaListener.onVideoResume();
        assertNotNull(gdtAd.videoTimer);
        idle(1000);
        assertEquals(3000, gdtAd.remainingTime);
        gdtAd.release();

        KsDrawAd ks = new KsDrawAd();
        DrawVideoAdImpl ksScene2 = listen(new DrawVideoAdImpl(ks, adInfo("k", 15000), 2, slot(2)));
        ksScene2.remainingTime = 5000;
        // For the ks ad the test expects no timer on resume, both with an AdInfo on slot(2) and
        // with a null AdInfo on slot(1).
        ks.interactionListener.onVideoPlayResume();
        assertNull(ksScene2.videoTimer);
        KsDrawAd ksNoInfo = new KsDrawAd();
        DrawVideoAdImpl ksScene1 = new DrawVideoAdImpl(ksNoInfo, null, 1, slot(1));
        ksScene1.setInteractionListener(new Recorder());
        ksScene1.remainingTime = 5000;
        ksNoInfo.interactionListener.onVideoPlayResume();
        assertNull(ksScene1.videoTimer);
    }

    @Test
    public void validityWindowAndDurationInSeconds() throws Exception {
        AdInfo info = adInfo("a", 15500);
        DrawVideoAdImpl ad = new DrawVideoAdImpl(new KsDrawAd(), info, 0, slot(0));
        // validTime is a window in milliseconds: 60000 has not run out, 1 runs out during the 5 ms
        // sleep, and 0 turns the check off.
        info.validTime = 60000;
        assertTrue(ad.isValid());
        info.validTime = 1;
        Thread.sleep(5);
        assertFalse(ad.isValid());
        info.validTime = 0;
        assertTrue(ad.isValid());
        // 15500 ms in the AdInfo is reported as 15.5 seconds.
        assertEquals(15.5, ad.getVideoDuration(), 0);
    }

    @Test
    public void gdtActionLabelsFollowTheAppStatus() {
        NativeUnifiedADData gdt = new NativeUnifiedADData("t", null, "app", true, 2);
        View view = listen(new DrawVideoAdImpl(gdt, adInfo("g", 15000), 1, slot(1))).getDrawView();
        String download = activity.getString(R.string.feed_ad_action_download);
        String landing = activity.getString(R.string.feed_ad_action_landing);
        // The two arrays pair each app status with the label that both action views must show; 0
        // and 32 both give the download label, and status 4 puts the progress of 45 into its
        // label.
        int[] statuses = {0, 32, 1, 4, 8, 16, 2};
        String[] labels = {download, download, activity.getString(R.string.draw_ad_action_open), "下载45%", "安装",
                "下载失败，重新下载", landing};
        gdt.progress = 45;
        for (int i = 0; i < statuses.length; i++) {
            gdt.appStatus = statuses[i];
            gdt.eventListener.onADStatusChanged();
            assertEquals(labels[i], text(view, R.id.ad_action));
            assertEquals(labels[i], text(view, R.id.tv_video_ad_action));
        }
        // The same status 1 on an ad built with false and no name gives the landing label, not the
        // open label the app ad showed.
        NativeUnifiedADData landingAd = new NativeUnifiedADData("t", null, null, false, 2);
        DrawVideoAdImpl other = new DrawVideoAdImpl(landingAd, adInfo("l", 0), 1, slot(1));
        other.setInteractionListener(new Recorder());
        landingAd.appStatus = 1;
        landingAd.eventListener.onADStatusChanged();
        assertEquals(landing, text(other.getDrawView(), R.id.ad_action));
    }

    @Test
    public void sceneLayouts() {
        TTDrawFeedAd plain = new TTDrawFeedAd(activity, "t", "d", "去看看", null, null, 15, 3);
        // On slot(5) the plain tt ad with interaction type 3 shows its own button text on
        // btn_video_ad_action.
        View full = listen(new DrawVideoAdImpl(plain, adInfo("a", 0), slot(5))).getDrawView();
        assertEquals("去看看", text(full, R.id.btn_video_ad_action));

        NativeUnifiedADData gdt = new NativeUnifiedADData("标题", null, null, true, 2);
        DrawVideoAdImpl card = new DrawVideoAdImpl(gdt, adInfo("g", 0), 0, slot(0));
        card.setInteractionListener(new Recorder());
        View cardView = card.getDrawView();
        assertEquals(View.GONE, cardView.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals(View.VISIBLE, cardView.findViewById(R.id.rl_ad_detail_card).getVisibility());
        // With no name handed to the gdt ad, the card falls back to a fixed app name; the next ad,
        // given a name, shows that name instead.
        assertEquals("应用", text(cardView, R.id.tv_app_name));
        assertEquals(activity.getString(R.string.feed_ad_action_download), text(cardView, R.id.tv_video_ad_action));
        // Tapping close hides the detail card.
        cardView.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, cardView.findViewById(R.id.rl_ad_detail_card).getVisibility());
        DrawVideoAdImpl named = new DrawVideoAdImpl(new NativeUnifiedADData("t", null, "SDK名", true, 2), adInfo("h", 0), 0, slot(0));
        named.setInteractionListener(new Recorder());
        assertEquals("SDK名", text(named.getDrawView(), R.id.tv_app_name));

        TTDrawFeedAd feed = downloadFeed("b");
        DrawVideoAdImpl hidden = new DrawVideoAdImpl(feed, adInfo("s", 15000), slot(3));
        hidden.setInteractionListener(new Recorder());
        View bar = hidden.getDrawView().findViewById(R.id.adInfoContainer);
        // On slot(3) the description line shows the ad's title, and the time label stays hidden
        // even with a 15000 ms duration.
        assertEquals("标题", text(hidden.getDrawView(), R.id.tv_ad_desc));
        assertEquals(View.GONE, hidden.getDrawView().findViewById(R.id.ad_video_time).getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        activity.setContentView(hidden.getDrawView());
        feed.interactionListener.onAdShow(feed);
        // The info bar is still hidden 3400 ms after onAdShow and visible by 3600 ms, so its delay
        // lies in that window.
        idle(3400);
        assertEquals(View.GONE, bar.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void installStartsOnlyWithTheApkAndAdInfo() throws Exception {
        TTDrawFeedAd noApk = downloadFeed("b");
        listen(new DrawVideoAdImpl(noApk, adInfo("a", 0), slot(1)));
        // No apk file exists yet, so the finish event starts no activity.
        noApk.downloadListener.onDownloadFinished(10, "f", "a");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The apk is made here so that the second case lacks only the AdInfo; mkdirs returns false
        // when the folder already exists, hence the isDirectory check first.
        File apk = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "com.example.app.apk");
        assertTrue(apk.getParentFile().isDirectory() || apk.getParentFile().mkdirs());
        assertTrue(apk.createNewFile());
        TTDrawFeedAd noInfo = downloadFeed("b");
        DrawVideoAdImpl ad = new DrawVideoAdImpl(noInfo, adInfo("b", 0), slot(1));
        ad.setInteractionListener(new Recorder());
        ad.setAdInfo(null);
        noInfo.downloadListener.onDownloadFinished(10, "f", "a");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each finish event is reported once, including the one whose ad had its AdInfo cleared,
        // though neither started an install.
        assertEquals(Arrays.asList("report downloadFinish", "report downloadFinish"), reports());
    }

    @Test
    public void titleDialogShowsOnlyWithALiveActivityAndCancels() {
        TTDrawFeedAd feed = downloadFeed("b");
        View view = listen(new DrawVideoAdImpl(feed, adInfo("a", 0), slot(2))).getDrawView();
        view.findViewById(R.id.layoutTitle).performClick();
        // The events list checked below expects this step to record cancel.
        confirmDialog("取消");
        // After the activity is destroyed, the title click is still reported, but no dialog is
        // left showing.
        activityController.pause().stop().destroy();
        view.findViewById(R.id.layoutTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        // The 4 in each titleClick matches the feed's download interaction type.
        assertEquals(Arrays.asList("rendered", "titleClick 4", "cancel", "titleClick 4"), recorder.events);
    }

    @Test
    public void releaseDuringTheDetailAnimationLeavesNothingRunning() {
        TTDrawFeedAd feed = downloadFeed("b");
        DrawVideoAdImpl ad = listen(new DrawVideoAdImpl(feed, adInfo("a", 0), slot(0)));
        // Release right after render, then six seconds of idle time: the draw view stays null, so
        // no delayed step of the render brings it back.
        ad.render();
        ad.release();
        idle(6000);
        assertNull(ad.getDrawView());
    }
}
