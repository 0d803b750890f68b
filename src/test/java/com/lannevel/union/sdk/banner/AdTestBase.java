/*
 * What the draw-video ad tests share: the library started as an app starts it, a resumed
 * activity, a recorder for every listener, the report lines and the main looper's clock.
 */
package com.lannevel.union.sdk.banner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Holds what each draw-video test sets up in startLibrary: the library initialized with the
 * application, and a set-up activity that is the resumed one. It also holds one Recorder, which
 * implements all three listener interfaces and logs each callback as a short string. Helpers build
 * AdInfo and UnionAdSlot values, attach the recorder and place the rendered view in the activity,
 * and advance the main looper by a given time. Another helper collects the UAD_LOG report lines,
 * trimmed so tests can compare them as plain strings.
 */
abstract class AdTestBase {
    ActivityController<Activity> activityController;
    Activity activity;
    final Recorder recorder = new Recorder();

    @Before
    public void startLibrary() {
        // Runs before the activity is set up, so the activity's whole lifecycle happens after
        // init.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication());
        // setup takes the activity through create, start and resume, so it is the resumed activity
        // for the rest of the test.
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        // Drops the logs from init and setup, so reports returns only what the test itself caused.
        ShadowLog.clear();
    }

    /**
     * Fills every field the tests read. Tests pass 15000 for an ad whose countdown starts at 15 s,
     * and 0 elsewhere.
     */
    static AdInfo adInfo(String id, double videoDuration) {
        AdInfo adInfo = new AdInfo();
        adInfo.id = id;
        adInfo.posId = "pos";
        adInfo.title = "title " + id;
        adInfo.appName = "应用";
        adInfo.packageName = "com.example.app";
        adInfo.videoDuration = videoDuration;
        return adInfo;
    }

    static UnionAdSlot slot(int scene) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setScene(scene);
        return slot;
    }

    /**
     * Connects the recorder to the ad and puts the rendered view into the activity.
     */
    DrawVideoAdImpl listen(DrawVideoAdImpl ad) {
        // All three setters get the same recorder, so every callback lands in one ordered list.
        ad.setVideoListener(recorder);
        ad.setCustomItemClickListener(recorder);
        ad.setInteractionListener(recorder);
        // The recorder holds a view only after a successful render. A view that already has a
        // parent is left in place, since setContentView would throw for it.
        if (recorder.rendered != null && recorder.rendered.getParent() == null) {
            activity.setContentView(recorder.rendered);
        }
        return ad;
    }

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, moving the clock
        // forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The UAD_LOG report lines logged since the test started, without their ad ids.
     */
    static List<String> reports() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAD_LOG")) {
            // Keeps only report and preload lines.
            if (item.msg.startsWith("report ") || item.msg.startsWith("preload")) {
                // Removes the id, played and pos values with their leading space, so "report click
                // id=7 pos=p" becomes "report click" and lines from different ads compare equal.
                lines.add(item.msg.replaceAll(" (id|played|pos)=\\S*", ""));
            }
        }
        return lines;
    }

    static class Recorder implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.VideoListener,
            UnionDrawVideoAd.CustomItemClickListener {
        /**
         * Each callback appends one string in call order; tests compare the whole list.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set by onRenderSuccess; null until a render succeeds.
         */
        View rendered;
        float width;
        float height;

        public void onAdClick(View view, int type) {
            events.add("click " + type);
        }

        public void onAdShow(View view, int type) {
            events.add("show " + type);
        }

        public void onRenderFail(View view, String msg, int code) {
            events.add("renderFail " + code + " " + msg);
        }

        public void onRenderSuccess(View view, float width, float height) {
            events.add("rendered");
            rendered = view;
            this.width = width;
            this.height = height;
        }

        public void onVideoLoad() {
            events.add("load");
        }

        public void onVideoError(int errorCode, int extraCode) {
            events.add("error " + errorCode + ":" + extraCode);
        }

        public void onVideoAdStartPlay() {
            events.add("start");
        }

        public void onVideoAdPaused() {
            events.add("paused");
        }

        public void onVideoAdContinuePlay() {
            events.add("continue");
        }

        public void onProgressUpdate(long current, long duration) {
            events.add("progress " + current + "/" + duration);
        }

        public void onVideoAdComplete() {
            events.add("complete");
        }

        public void onTitleClick(int type) {
            events.add("titleClick " + type);
        }

        public void onDownload() {
            events.add("download");
        }

        public void onCancel() {
            events.add("cancel");
        }
    }
}
