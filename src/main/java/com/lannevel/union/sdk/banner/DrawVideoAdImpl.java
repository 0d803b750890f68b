/*
 * Wraps one vertical draw-video ad from one of four sources behind the UnionDrawVideoAd interface:
 * "adx", "tt" (self-rendered feed or express), "gdt" or "ks". Each constructor stores exactly one
 * SDK ad object and the source tag. Every later method picks its branch from that tag and from
 * which ad field is non-null. setInteractionListener does the main work: it builds or requests the
 * view, connects SDK click, exposure, video and download callbacks to the caller's listeners and
 * to AdReport, and reports render success. render, getDrawView, resume, destroy and release then
 * act on what that call created, and a countdown timer drives the seconds label in scene 1.
 */
package com.lannevel.union.sdk.banner;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.install.ApkInstallHelper;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.report.AdReport;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one ad. The ad, the source tag and usually the scene are fixed at
 * construction. Views, listeners and play timing are filled in later, by setInteractionListener
 * and by the SDK callbacks it registers.
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Wall-clock millis set by every constructor, and the baseline for both isValid and
     * getCacheTime.
     */
    private long createTime = 0;
    private TTDrawFeedAd ttDrawFeedAd;
    private TTNativeExpressAd ttExpressAd;
    private LiquidDrawVideoAd adxDrawAd;
    private KsDrawAd ksDrawAd;
    private NativeUnifiedADData gdtAdData;
    /**
     * Lower-case tag set by the constructor: "tt", "ks", "adx" or "gdt". Comparisons use
     * equalsIgnoreCase. Both tt constructors set "tt", so the tt branches also test whether
     * ttDrawFeedAd or ttExpressAd is the field that is set.
     */
    private String source;
    private KSDrawVideoAdViewHolder ksViewHolder;
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    private DrawVideoAdViewHolder viewHolder;
    private TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Layout mode read by createGdtView, setInteractionListener and render. Value 0 gives the
     * detail-card layout for gdt; for the tt feed, any value other than 1, 2 or 3 does. Value 1
     * adds the countdown label and reward text, and 3 hides the info bar until exposure. The tt
     * express and adx constructors never assign it, so it stays 0 there.
     */
    private int scene;
    private Animator detailAnimator;
    /**
     * View built for tt feed or gdt ads and returned by getDrawView for those sources. It is null
     * until setInteractionListener runs, and null again after release.
     */
    private View drawView;
    private AdInfo adInfo;
    private UnionAdSlot adSlot;
    private InteractionListener interactionListener;
    private VideoListener videoListener;
    private CustomItemClickListener customItemClickListener;
    /**
     * Start of the current playback stretch. Every start callback sets it, and every pause
     * callback clears it after reporting the elapsed time. All sources share it, since an instance
     * holds only one ad.
     */
    long playStartTime = 0;
    /**
     * Milliseconds left on the scene-1 countdown. It is seeded from adInfo.videoDuration on play
     * start and reduced by 1000 on each tick, so a rebuilt timer continues from where the paused
     * one stopped. Example: seeded with 15000, paused after four ticks, it resumes with 11000.
     */
    long remainingTime;
    /**
     * This ad's scene-1 countdown. Each instance has its own, so pausing or releasing one ad
     * leaves another ad's countdown running.
     */
    CountDownTimer videoTimer;

    /**
     * Converts dp to pixels, rounding half up by adding 0.5 before the int cast. Examples: 28 dp
     * at density 3.0 gives 84.5, which becomes 84; 16 dp at density 2.75 gives 44.5, which becomes
     * 44.
     */
    private static int dipToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Builds the gdt view. It inflates the gdt layout, fills it according to scene, registers
     * click views through bindAdToView, binds the video for video-pattern ads, and attaches the
     * event listener that reports exposure, clicks and app status. It returns null only for null
     * adData. The holder is kept in gdtViewHolder because later callbacks update its labels.
     */
    private View createGdtView(final NativeUnifiedADData adData) {
        if (adData == null) {
            return null;
        }
        final Context context = AdUnionTool.getAdTool().getContext();
        // Inflating with a null root means the layout's own root params are not applied until the
        // caller adds the view to a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(view);
        try {
            // Scene 3 starts with the info bar hidden; the exposure callback slides it in later.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            // Scene 1 shows the bar with the reward description. The seconds label appears only
            // when adInfo carries a positive videoDuration for the countdown to run from. Every
            // other scene shows the ad title and no label.
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(adData.getTitle());
            }
            // clickViews are handed to the SDK as its click targets. customClickViews go into the
            // separate custom list that bindAdToView takes.
            List<View> clickViews = new ArrayList<>();
            List<View> customClickViews = new ArrayList<>();
            // Scene 0 replaces the info bar with the detail card: app name, description, icon and
            // action button. The close button only hides the card; the ad stays bound.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String appName = "";
                // getAppMiitInfo may be null, so the name starts empty and is filled from adInfo
                // when the SDK gives none.
                if (adData.getAppMiitInfo() != null) {
                    appName = adData.getAppMiitInfo().getAppName();
                }
                // fall back to the app name from the ad info when the SDK has none
                if (TextUtils.isEmpty(appName) && adInfo != null) {
                    appName = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(adData.getTitle());
                // Action text here depends only on isAppAd. onADStatusChanged later overwrites it
                // with progress and install states.
                gdtViewHolder.tv_video_ad_action.setText(adData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                customClickViews.add(gdtViewHolder.iv_app_icon);
                clickViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(adData.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });
            } else {
                // Scenes other than 0 use the title bar, whose title and action text come directly
                // from adData.
                gdtViewHolder.ad_title.setText(adData.getTitle());
                gdtViewHolder.ad_action.setText(adData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // Stores the gdt icon URL on adInfo, the same object that is later passed to the
                // download confirmation dialog.
                adInfo.iconUrl = adData.getIconUrl();
                // For landing-page ads, the title bar is a custom click view. For app ads, a title
                // tap goes through a confirmation dialog instead, and the title is never
                // registered with the SDK.
                if (!adData.isAppAd()) {
                    customClickViews.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is built before the activity check.
                            // customItemClickListener receives onTitleClick with the ad pattern
                            // type whether or not the dialog is then shown.
                            final Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (DrawVideoAdImpl.this.customItemClickListener != null) {
                                        DrawVideoAdImpl.this.customItemClickListener.onCancel();
                                    }
                                }

                                @Override
                                public void onDownload() {
                                    // Confirming performs a click on layoutAction, which is
                                    // registered below as an SDK click view. The download
                                    // therefore starts through the same path as a direct tap on
                                    // the action button.
                                    gdtViewHolder.layoutAction.performClick();
                                    if (DrawVideoAdImpl.this.customItemClickListener != null) {
                                        DrawVideoAdImpl.this.customItemClickListener.onDownload();
                                    }
                                }
                            }, adInfo);
                            if (DrawVideoAdImpl.this.customItemClickListener != null) {
                                DrawVideoAdImpl.this.customItemClickListener.onTitleClick(adData.getAdPatternType());
                            }
                            // The dialog is shown only while a current activity exists and is
                            // neither destroyed nor finishing; otherwise the tap has no visible
                            // effect.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null &&
                                    !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() &&
                                    !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
                }
                clickViews.add(gdtViewHolder.layoutAction);
            }
            // Registers the container and both click lists with the SDK. Any exception in the
            // layout setup above lands in the catch and is only logged, so the video binding and
            // event listener below are still attached.
            adData.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViews, customClickViews);
        } catch (Exception e) {
            Log.d("uad", "gdtAdViewHolder.exception=" + e.getMessage());
        }
        // 2 is the video ad pattern
        if (adData.getAdPatternType() == 2) {
            // These options apply only to video-pattern ads. Other patterns skip bindMediaView
            // entirely, so they never fire the video callbacks below, including the countdown.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            adData.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    // Marks the start of a playback stretch; onVideoPause subtracts it to report
                    // how long that stretch played.
                    playStartTime = System.currentTimeMillis();
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdStartPlay();
                    }
                    // The countdown runs only in scene 1 with a known duration. Any earlier timer
                    // of this ad is cancelled first. This keeps two timers from updating its label
                    // at once.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (videoTimer != null) {
                            videoTimer.cancel();
                            videoTimer = null;
                        }
                        // videoDuration is treated as milliseconds here, matching
                        // getVideoDuration, which divides it by 1000 to get seconds. Example:
                        // 15000 gives a 15-second countdown ticking every 1000 ms.
                        remainingTime = (long) adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        videoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long downTime) {
                                try {
                                    // remainingTime counts down the resume budget separately from
                                    // downTime. The label uses downTime divided by 1000 with
                                    // integer truncation, so 14998 ms shows "14s".
                                    remainingTime = remainingTime - 1000;
                                    // A negative remainder prints "0s". Exceptions from the view
                                    // are swallowed so the tick still logs and the timer keeps
                                    // running.
                                    if (downTime < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(downTime / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + downTime);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        videoTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    // Reports the length of the stretch since the last start, then zeroes the
                    // start mark. The timer is cancelled but not cleared, and remainingTime keeps
                    // the point where it stopped, for onVideoResume.
                    AdReport.reportPlayPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (videoTimer != null) {
                        videoTimer.cancel();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    // Resume always discards the old timer and builds a new one from
                    // remainingTime. Calling start again on a cancelled CountDownTimer would
                    // restart it from its full original length.
                    if (videoTimer != null) {
                        videoTimer.cancel();
                        videoTimer = null;
                    }
                    // Skipped when remainingTime is 0 or below. That is the case when no scene-1
                    // countdown was ever seeded, or when all its ticks already ran. This resume
                    // handler does not check the scene itself.
                    if (remainingTime > 0) {
                        videoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long downTime) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (downTime < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(downTime / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + downTime);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        videoTimer.start();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    AdReport.reportVideoComplete(adInfo);
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdComplete();
                    }
                    // Completion sets the label to "0s" directly, because the timer's onFinish
                    // leaves the label unchanged.
                    if (gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                @Override
                public void onVideoError(AdError error) {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoError(error.getErrorCode(), error.getErrorCode());
                    }
                    // Reported with the "gdt" tag and the fixed code 60009, which every source
                    // uses for video errors. The detail joins the SDK code and message: code 12
                    // with message m becomes "12:m".
                    AdReport.reportError(adInfo.posId, "gdt", 60009, error.getErrorCode() + ":" + error.getErrorMsg());
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoClicked() {
                }
            });
        }
        // The event listener is attached for every pattern type, even if bindAdToView threw, so
        // exposure and click reporting do not depend on the layout step.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (DrawVideoAdImpl.this.interactionListener != null) {
                    DrawVideoAdImpl.this.interactionListener.onAdShow(null, 0);
                }
                AdReport.reportShow(adInfo);
                AdReport.reportExpose(adInfo);
                // After reporting show and exposure, calls AdManager.preloadDrawAdWf with the same
                // adSlot. Every source's show callback does the same.
                AdManager.getInstance().preloadDrawAdWf(adSlot);
                // Reads the container when the callback fires. gdtViewHolder is null after
                // release, and in that case the slide-in is skipped.
                final RelativeLayout layout = gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null;
                if (layout != null && scene == 3) {
                    try {
                        // Scene 3 reveals the info bar 3000 ms after exposure plus a further 500
                        // ms, 3.5 s in all. It slides up over 400 ms from one of its own heights
                        // below to its resting place.
                        layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (layout != null) {
                                    final TranslateAnimation animation = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                                    animation.setDuration(400);
                                    layout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            layout.setVisibility(View.VISIBLE);
                                            layout.startAnimation(animation);
                                        }
                                    }, 500);
                                }
                            }
                        }, 3000);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onADClicked() {
                if (DrawVideoAdImpl.this.interactionListener != null) {
                    DrawVideoAdImpl.this.interactionListener.onAdClick(null, 0);
                }
                AdReport.reportClick(adInfo);
            }

            @Override
            public void onADError(AdError error) {
                if (DrawVideoAdImpl.this.interactionListener != null) {
                    DrawVideoAdImpl.this.interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            // Keeps both action labels in step with the SDK app status. Non-app ads always show
            // the landing text. Exceptions from a missing view are swallowed.
            @Override
            public void onADStatusChanged() {
                try {
                    if (!adData.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    // Status values map to labels as follows: 0 and 32 get the download text, 1
                    // the open text, and 4 a progress text built from getProgress (45 ends in
                    // "45%"). 8 and 16 each get a fixed string, and anything else gets the landing
                    // text.
                    switch (adData.getAppStatus()) {
                        case 0:
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        case 4:
                            gdtViewHolder.ad_action.setText("下载" + adData.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + adData.getProgress() + "%");
                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    /**
     * Connects the caller's listener to whichever ad this instance holds and starts rendering.
     * Only a call made while the field is null takes effect; later calls return at once. The tt
     * feed, gdt and ks paths report onRenderSuccess synchronously from this call, while adx and tt
     * express report it later from their SDKs.
     */
    @Override
    public void setInteractionListener(UnionDrawVideoAd.InteractionListener interactionListener) {
        if (this.interactionListener != null) {
            return;
        }
        this.interactionListener = interactionListener;

        // adx forwards only render success. Its show, click and failure overrides are empty, so
        // for adx this class sends nothing to AdReport or to the caller for those events.
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Uses the parameter captured by the enclosing call rather than the field, so
                    // it still fires after release clears the field.
                    interactionListener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }
            });
            // Asks the adx ad to render. Success comes back through the onRenderSuccess override
            // above.
            adxDrawAd.render();
            return;
        }
        // The self-rendered tt feed path chooses a layout by scene. Any value other than 1, 2 or 3
        // gets the full custom layout with header, description and sliding detail card; 1, 2 and 3
        // get the compact tt layout.
        if ("tt".equalsIgnoreCase(source) && ttDrawFeedAd != null) {
            View view = null;
            if (scene != 1 && scene != 2 && scene != 3) {

                if (ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    viewHolder = new DrawVideoAdViewHolder(view);
                    viewHolder.video_layout.setVisibility(View.VISIBLE);
                    // The SDK's video view is inserted into video_layout later in this block.
                    // video_layout is cleared first, so the SDK view is its only child.
                    View videoView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // Avatar and app icon both load the icon URL when one exists, and fall back to
                    // the SDK ad-logo bitmap otherwise.
                    if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(viewHolder.iv_head_icon);
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(viewHolder.iv_app_icon);
                    } else {
                        viewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                        viewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                    }
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(viewHolder.img_thumb);
                    }
                    viewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
                    viewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
                    viewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
                    viewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());

                    // Appends an ad badge image to the end of the description. The drawable is
                    // sized to 28 by 16 dp, which is 84 by 48 px at density 3.0.
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    int adLogoWidth = dipToPx(context, 28);
                    int adLogoHeight = dipToPx(context, 16);
                    drawable.setBounds(0, 0, adLogoWidth, adLogoHeight);
                    ImageSpan span = new ImageSpan(drawable);
                    // The span covers indices 1 to 3, the letters "ad", and the image replaces
                    // them. The leading space stays as text and separates the badge from the
                    // description.
                    SpannableString spannableString = new SpannableString(" ad");
                    spannableString.setSpan(span, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.tv_desc.append(spannableString);

                    viewHolder.video_layout.removeAllViews();
                    viewHolder.video_layout.addView(videoView);
                    // The progress bar's maximum is the SDK duration times 1000, so a duration of
                    // 15.5 gives 15500.
                    viewHolder.pb_ad.setMax((int) (ttDrawFeedAd.getVideoDuration() * 1000.0));
                    // Close slides the detail card 1000 px to the left over 300 ms. Once the card
                    // has actually reached -1000, ll_ad_detail slides back to translation 0.
                    viewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (viewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                        viewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        }
                    });

                    // Selected state on the action text is set from the start. render separately
                    // resets btn_video_ad_action to unselected and selects it again 5 s into the
                    // detail animation.
                    viewHolder.tv_video_ad_action.setSelected(true);

                    // When the SDK button text equals the view_detail string resource, both action
                    // labels get a " >" suffix.
                    if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
                        viewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                        viewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                    } else {
                        viewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                        viewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                    }
                    // The whole container and both action labels become SDK click views.
                    // creativeViews stays empty, so no separate creative views are registered.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(viewHolder.layout_container_ad);
                    ArrayList<View> creativeViews = new ArrayList<>();
                    clickViews.add(viewHolder.btn_video_ad_action);
                    clickViews.add(viewHolder.tv_video_ad_action);


                    //可以被点击的view, 也可以把convertView放进去意味item可被点击
                    ttDrawFeedAd.registerViewForInteraction(viewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            // Taps on the click views above arrive here and are reported and
                            // forwarded like creative clicks.
                            AdReport.reportClick(adInfo);
                            if (DrawVideoAdImpl.this.interactionListener != null) {
                                DrawVideoAdImpl.this.interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdReport.reportClick(adInfo);
                            if (DrawVideoAdImpl.this.interactionListener != null) {
                                DrawVideoAdImpl.this.interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (DrawVideoAdImpl.this.interactionListener != null) {
                                DrawVideoAdImpl.this.interactionListener.onAdShow(null, 0);
                            }
                            AdReport.reportShow(adInfo);
                            AdReport.reportExpose(adInfo);
                            AdManager.getInstance().preloadDrawAdWf(adSlot);
                        }
                    });
                    // These video callbacks match the gdt ones but run no countdown, since this
                    // layout has no seconds label.
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdReport.reportPlayPause(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoError(errorCode, extraCode);
                            }
                            // Reported with the "tt" tag and code 60009. The detail joins
                            // errorCode and extraCode, so 3 and 7 give "3:7".
                            AdReport.reportError(adInfo.posId, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdReport.reportVideoComplete(adInfo);
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    // Download tracking is registered only for download-type ads; other
                    // interaction types never get these callbacks.
                    if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            // Per-listener flags make the start and finish reports fire once, even
                            // when the SDK calls onDownloadActive or onDownloadFinished more than
                            // once.
                            private boolean downloadActiveReported;
                            private boolean downloadFinishedReported;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!downloadActiveReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                    AdReport.reportDownloadStart(adInfo);
                                    downloadActiveReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                // On the first finish, it reports the finish and passes
                                // adInfo.packageName to ApkInstallHelper. Without adInfo the
                                // report is still sent, but no install is attempted.
                                if (!downloadFinishedReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                    AdReport.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + adInfo.packageName);
                                        ApkInstallHelper.installApk(adInfo.packageName, adInfo);
                                    }
                                    downloadFinishedReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }

                }

            } else {

                // Compact tt layout for scenes 1, 2 and 3. The final feedAd copy lets the
                // title-click listener read the interaction type.
                if (ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    final TTDrawFeedAd feedAd = ttDrawFeedAd;
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    view = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(view);
                    // Scene 3 hides the info bar until onAdShow slides it in, as on the gdt path.
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    } else {
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    View videoView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());
                    // Action text follows the interaction type: download ads show the download
                    // text, and all others show the landing text.
                    ttViewHolder.ad_action.setText(ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    // Scene 1 follows gdt: the reward description, plus the seconds label only
                    // when a positive videoDuration exists.
                    if (scene == 1) {
                        if (adInfo != null && adInfo.videoDuration > 0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                    } else {
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
                    }
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(ttViewHolder.layout_container_ad);
                    ArrayList<View> creativeViews = new ArrayList<>();
                    // For non-download ads, the title bar is an SDK click view. Download ads get
                    // the confirmation dialog instead, whose download choice performs a click on
                    // layoutAction. layoutAction is added to clickViews just below for every ad.
                    if (ttDrawFeedAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        clickViews.add(ttViewHolder.layoutTitle);
                    } else {
                        ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                                final Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                    @Override
                                    public void onDownload() {
                                        ttViewHolder.layoutAction.performClick();
                                        if (DrawVideoAdImpl.this.customItemClickListener != null) {
                                            DrawVideoAdImpl.this.customItemClickListener.onDownload();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (DrawVideoAdImpl.this.customItemClickListener != null) {
                                            DrawVideoAdImpl.this.customItemClickListener.onCancel();
                                        }
                                    }
                                }, adInfo);
                                // customItemClickListener receives the interaction type here,
                                // where the gdt path passes a pattern type. The dialog appears
                                // only while the current activity is alive.
                                if (DrawVideoAdImpl.this.customItemClickListener != null) {
                                    DrawVideoAdImpl.this.customItemClickListener.onTitleClick(feedAd.getInteractionType());
                                }
                                if (UnionActivityUtils.getInstance().getCurrentActivity() != null &&
                                        !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() &&
                                        !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }
                    clickViews.add(ttViewHolder.layoutAction);

                    //可以被点击的view, 也可以把convertView放进去意味item可被点击
                    ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            AdReport.reportClick(adInfo);
                            if (DrawVideoAdImpl.this.interactionListener != null) {
                                DrawVideoAdImpl.this.interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdReport.reportClick(adInfo);
                            if (DrawVideoAdImpl.this.interactionListener != null) {
                                DrawVideoAdImpl.this.interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            if (DrawVideoAdImpl.this.interactionListener != null) {
                                DrawVideoAdImpl.this.interactionListener.onAdShow(null, 0);
                            }
                            AdReport.reportShow(adInfo);
                            AdReport.reportExpose(adInfo);
                            AdManager.getInstance().preloadDrawAdWf(adSlot);
                            // Same delayed slide-in as gdt: 3000 ms plus 500 ms, then 400 ms up
                            // from one own height below.
                            final RelativeLayout layout = ttViewHolder != null ? ttViewHolder.adInfoContainer : null;
                            if (layout != null && scene == 3) {
                                try {
                                    layout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (layout != null) {
                                                final TranslateAnimation animation = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                                                animation.setDuration(400);
                                                layout.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        layout.setVisibility(View.VISIBLE);
                                                        layout.startAnimation(animation);
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }, 3000);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdStartPlay();
                            }

                            // The scene-1 countdown starts as on the gdt path.
                            // onVideoAdContinuePlay below only forwards the event and does not
                            // rebuild the timer.
                            if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                if (videoTimer != null) {
                                    videoTimer.cancel();
                                    videoTimer = null;
                                }
                                remainingTime = (long) adInfo.videoDuration;
                                videoTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long downTime) {
                                        try {
                                            remainingTime = remainingTime - 1000;
                                            if (downTime < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                ttViewHolder.ad_video_time.setText(downTime / 1000 + "s");
                                            }
                                        } catch (Exception e) {
                                        }
                                        BLogger.d("UAD_LOG", "downTime=" + downTime);
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                };
                                videoTimer.start();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdReport.reportPlayPause(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdPaused();
                            }
                            // Cancels the countdown but keeps remainingTime; nothing in this
                            // listener starts it again.
                            if (videoTimer != null) {
                                videoTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoError(errorCode, extraCode);
                            }
                            AdReport.reportError(adInfo.posId, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdReport.reportVideoComplete(adInfo);
                            if (DrawVideoAdImpl.this.videoListener != null) {
                                DrawVideoAdImpl.this.videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            private boolean downloadActiveReported;
                            private boolean downloadFinishedReported;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!downloadActiveReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                                    AdReport.reportDownloadStart(adInfo);
                                    downloadActiveReported = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (!downloadFinishedReported) {
                                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                                    AdReport.reportDownloadFinish(adInfo);
                                    if (adInfo != null) {
                                        Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + adInfo.packageName);
                                        ApkInstallHelper.installApk(adInfo.packageName, adInfo);
                                    }
                                    downloadFinishedReported = true;
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                    // The SDK video view goes into the layout last, after every listener on the
                    // feed ad is registered.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(videoView);
                }

            }

            // Both tt layouts end here: the built view is stored for getDrawView and reported with
            // width and height 0.
            drawView = view;
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        // gdt builds its view synchronously through createGdtView and reports it at once with
        // width and height 0.
        if ("gdt".equalsIgnoreCase(source) && gdtAdData != null) {
            drawView = createGdtView(gdtAdData);
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        // tt express ads render inside the SDK. The listeners below forward render results, clicks
        // and shows, and the caller receives onRenderSuccess only when the SDK calls back after
        // render().
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            ttExpressAd.setCanInterruptVideoPlay(true);
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (DrawVideoAdImpl.this.interactionListener != null) {
                        DrawVideoAdImpl.this.interactionListener.onAdClick(view, type);
                    }
                    AdReport.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (DrawVideoAdImpl.this.interactionListener != null) {
                        DrawVideoAdImpl.this.interactionListener.onAdShow(view, type);
                    }
                    AdReport.reportShow(adInfo);
                    AdReport.reportExpose(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (DrawVideoAdImpl.this.interactionListener != null) {
                        DrawVideoAdImpl.this.interactionListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (DrawVideoAdImpl.this.interactionListener != null) {
                        DrawVideoAdImpl.this.interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });
            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoError(errorCode, extraCode);
                    }
                    AdReport.reportError(adInfo.posId, "tt", 60009, errorCode + ":" + extraCode);
                }

                @Override
                public void onVideoAdStartPlay() {
                    playStartTime = System.currentTimeMillis();
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdReport.reportPlayPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onProgressUpdate(current, duration);
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdReport.reportVideoComplete(adInfo);
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {

                }
            });
            // Express download reports follow the same one-time start and finish pattern as the
            // feed listeners, with their own log lines.
            if (ttExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    private boolean downloadActiveReported;
                    private boolean downloadFinishedReported;

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActiveReported) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");
                            AdReport.reportDownloadStart(adInfo);
                            downloadActiveReported = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!downloadFinishedReported) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");
                            AdReport.reportDownloadFinish(adInfo);
                            if (adInfo != null) {
                                Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) " + adInfo.packageName);
                                ApkInstallHelper.installApk(adInfo.packageName, adInfo);
                            }
                            downloadFinishedReported = true;
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }

            // Rendering starts only after every listener above is attached, so the render
            // callbacks reach them.
            ttExpressAd.render();
            return;
        }

        // ks supplies a ready view. onRenderSuccess is called before the SDK listener is attached,
        // with the view from getDrawView for the current activity, the screen width in dp and the
        // height from UIUtils.
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            if (interactionListener != null) {
                float width = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                interactionListener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), width, height);
            }
            // Click and show reporting matches the other sources. ks has a single show callback,
            // so onAdShow reports both show and exposure.
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {

                @Override
                public void onAdClicked() {
                    if (DrawVideoAdImpl.this.interactionListener != null) {
                        DrawVideoAdImpl.this.interactionListener.onAdClick(null, 0);
                    }
                    AdReport.reportClick(adInfo);
                }

                @Override
                public void onAdShow() {
                    if (DrawVideoAdImpl.this.interactionListener != null) {
                        DrawVideoAdImpl.this.interactionListener.onAdShow(null, 0);
                    }
                    AdReport.reportShow(adInfo);
                    AdReport.reportExpose(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onVideoPlayStart() {

                    playStartTime = System.currentTimeMillis();
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdStartPlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoPlayStart");
                    // Scene-1 countdown as on the other paths. Label updates run inside a try, so
                    // a failure there never stops the timer.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (videoTimer != null) {
                            videoTimer.cancel();
                            videoTimer = null;
                        }
                        remainingTime = (long) adInfo.videoDuration;
                        videoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long downTime) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (downTime < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(downTime / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + downTime);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        videoTimer.start();
                    }

                }

                @Override
                public void onVideoPlayEnd() {
                    AdReport.reportVideoComplete(adInfo);
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onVideoPlayError() {
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        // ks gives no error details here, so the fixed pair 403 and 403 is
                        // forwarded and reported as "403:403".
                        DrawVideoAdImpl.this.videoListener.onVideoError(403, 403);
                    }
                    AdReport.reportError(adInfo.posId, "ks", 60009, 403 + ":" + 403);
                }

                @Override
                public void onVideoPlayPause() {
                    BLogger.d("UAD_LOG", "onVideoPlayPause");
                    AdReport.reportPlayPause(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdPaused();
                    }
                    if (videoTimer != null) {
                        videoTimer.cancel();
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    BLogger.d("UAD_LOG", "onVideoPlayResume");
                    if (DrawVideoAdImpl.this.videoListener != null) {
                        DrawVideoAdImpl.this.videoListener.onVideoAdContinuePlay();
                    }
                    // Unlike the gdt resume handler, this one checks scene and adInfo as well as
                    // remainingTime before rebuilding the timer.
                    if (scene == 1 && adInfo != null && remainingTime > 0) {
                        if (videoTimer != null) {
                            videoTimer.cancel();
                            videoTimer = null;
                        }
                        videoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long downTime) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (downTime < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(downTime / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + downTime);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        videoTimer.start();
                    }
                }
            });
        }
    }

    /**
     * Starts playback-time visuals once the view exists. For adx, the video start is posted to a
     * main-looper Handler, so this may be called from any thread. Only the tt feed with the full
     * custom layout has further work here; every other source and scene does nothing.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
            return;
        }
        // Relies on the viewHolder created by setInteractionListener. Each call resets the views
        // and replays the whole sequence.
        if ("tt".equalsIgnoreCase(source) && ttDrawFeedAd != null) {
            if (scene != 1 && scene != 2 && scene != 3) {
                // Cancelling the previous animator first keeps two detail animations from running
                // on ll_ad_detail at once.
                if (detailAnimator != null) {
                    detailAnimator.cancel();
                    detailAnimator = null;
                }
                // Resets the views: the action button is hidden and unselected, the detail card is
                // hidden and parked 1000 px left, and the description returns to translation 0
                // with any view animation cleared.
                viewHolder.btn_video_ad_action.setVisibility(View.GONE);
                viewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                viewHolder.rl_ad_detail_card.setTranslationX(-1000);
                viewHolder.rl_ad_detail_card.clearAnimation();
                viewHolder.ll_ad_detail.setTranslationX(0);
                viewHolder.ll_ad_detail.clearAnimation();
                viewHolder.btn_video_ad_action.setSelected(false);
                // The animator is loaded from the draw_video_detail_anim resource and targets
                // ll_ad_detail; that resource defines its timing.
                detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                detailAnimator.setTarget(viewHolder.ll_ad_detail);
                detailAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Handler() binds to the calling thread's looper, so this needs a thread
                        // with a looper, normally the main thread. The button appears 3 s after
                        // the animation starts and is selected at 5 s. These posts are not removed
                        // when the animator is cancelled, so they act on the holder taken here,
                        // which release does not clear.
                        final DrawVideoAdViewHolder holder = viewHolder;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.btn_video_ad_action.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.btn_video_ad_action.setSelected(true);
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the description animation ends, the card is shown and slides from
                        // -1000 to 0 over 300 ms; iv_close slides it back out.
                        viewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                        viewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                detailAnimator.start();
            }
        }
    }

    /**
     * Returns the view for whichever ad is held. adx and tt express views come from their SDKs. tt
     * feed and gdt return the drawView built in setInteractionListener, so they return null before
     * that call. ks asks its SDK with the current activity on every call. Returns null when no
     * branch matches.
     */
    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getView();
        }
        if ("tt".equalsIgnoreCase(source) && (ttDrawFeedAd != null)) {
            return drawView;
        }
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }
        if ("gdt".equalsIgnoreCase(source) && gdtAdData != null) {
            return drawView;
        }
        return null;
    }

    /**
     * Only the gdt ad receives a resume call here; the other sources are untouched.
     */
    @Override
    public void resume() {
        if (gdtAdData != null) {
            gdtAdData.resume();
        }
    }

    /**
     * Returns -1 when adInfo is missing; otherwise proType passes through unchanged.
     */
    @Override
    public int getProType() {
        if (adInfo == null) {
            return -1;
        }
        return adInfo.proType;
    }

    /**
     * Replaces the adInfo that every report call uses. Callbacks that are already registered read
     * the field when they fire, so they see the new object.
     */
    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Constructor for the self-rendered tt feed. It is the only constructor that reads scene from
     * adSlot, so adSlot must be non-null here; the others only store it.
     */
    public DrawVideoAdImpl(TTDrawFeedAd ttDrawFeedAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.ttDrawFeedAd = ttDrawFeedAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.source = "tt";
        this.adSlot = adSlot;
        scene = adSlot.getScene();

    }

    /**
     * Constructor for tt express. It shares the "tt" tag with the feed constructor but leaves
     * ttDrawFeedAd null and scene at 0, which routes setInteractionListener to the express branch.
     */
    public DrawVideoAdImpl(TTNativeExpressAd ttExpressAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.ttExpressAd = ttExpressAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.source = "tt";
        this.adSlot = adSlot;
    }

    /**
     * Constructor for ks. The caller supplies scene, which the ks countdown checks.
     */
    public DrawVideoAdImpl(KsDrawAd ksDrawAd, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.source = "ks";
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Constructor for adx. scene stays 0 and is never read on the adx paths.
     */
    public DrawVideoAdImpl(LiquidDrawVideoAd drawAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.adxDrawAd = drawAd;
        this.adInfo = adInfo;
        this.source = "adx";
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Constructor for gdt. The caller supplies scene, which selects the layout in createGdtView.
     */
    public DrawVideoAdImpl(NativeUnifiedADData gdtAdData, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.gdtAdData = gdtAdData;
        this.adInfo = adInfo;
        this.source = "gdt";
        this.scene = scene;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Can be set before or after setInteractionListener, because every video callback reads the
     * field when it fires. With null, nothing is forwarded, but the AdReport calls still run.
     */
    @Override
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * The ad is valid while its age is below the window: adInfo.validTime in ms when positive,
     * otherwise 1200000 ms. Example: created at t with validTime 600000, it is valid up to
     * t+599999 and invalid from t+600000.
     */
    @Override
    public boolean isValid() {
        // default validity: 20 minutes
        long validTime = 1200000L;
        if (adInfo != null && adInfo.validTime > 0) {
            validTime = adInfo.validTime;
        }
        if (System.currentTimeMillis() - this.createTime < validTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Age in whole seconds as a string, truncated: 125400 ms gives "125".
     */
    @Override
    public String getCacheTime() {
        return (System.currentTimeMillis() - this.createTime) / 1000 + "";
    }

    /**
     * adx asks its SDK; the other sources read adInfo.id. Returns an empty string when the
     * matching object is missing.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getId();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.id;
        } else if ("gdt".equalsIgnoreCase(this.source) && adInfo != null) {
            return adInfo.id;
        }
        return "";
    }

    /**
     * Same lookup as getId, but for the title: the adx SDK or adInfo.title, else an empty string.
     */
    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.title;
        } else if ("gdt".equalsIgnoreCase(this.source) && adInfo != null) {
            return adInfo.title;
        }
        return "";
    }

    /**
     * adx returns the SDK duration unchanged. tt, ks and gdt convert adInfo.videoDuration from ms
     * to seconds, so 15000 gives 15.0. Returns 0 when nothing matches.
     */
    @Override
    public double getVideoDuration() {

        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000d;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.videoDuration / 1000d;
        } else if ("gdt".equalsIgnoreCase(this.source) && adInfo != null) {
            return adInfo.videoDuration / 1000d;
        }
        return 0;
    }

    /**
     * Returns the string "0" when adInfo is missing, so a caller that parses it gets zero.
     */
    @Override
    public String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        }
        return "0";
    }

    /**
     * Returns an empty string without adInfo; otherwise the waterfall sort value stored on adInfo.
     */
    @Override
    public String getWfSort() {
        if (adInfo == null) {
            return "";
        }
        return adInfo.wfSort;
    }

    /**
     * Returns the tag set by the constructor. source() is different: it returns adInfo.source, or
     * null without adInfo.
     */
    @Override
    public String getSource() {
        return source;
    }


    @Override
    public String source() {
        if (adInfo != null) {
            return adInfo.source;
        }
        return null;
    }

    /**
     * Read only when a download dialog button or an app-ad title is tapped, so it can be set any
     * time before that.
     */
    @Override
    public void setCustomItemClickListener(CustomItemClickListener customItemClickListener) {
        this.customItemClickListener = customItemClickListener;
    }

    /**
     * Destroys the gdt and tt feed SDK objects but keeps the references, views, timer and
     * listeners; release is the call that clears those.
     */
    @Override
    public void destroy() {
        if (gdtAdData != null) {
            gdtAdData.destroy();
        }
        if (ttDrawFeedAd != null) {
            ttDrawFeedAd.destroy();
        }
    }

    /**
     * Tears down what setInteractionListener and render built. It destroys the adx and express
     * ads, drops ad references, views and the animator, cancels its countdown timer, and
     * clears all listeners so late callbacks forward nothing. Clearing interactionListener also
     * lets a later setInteractionListener call take effect again.
     */
    @Override
    public void release() {
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }
        if (ttDrawFeedAd != null) {
            // The tt feed ad is only dropped here, not destroyed; its SDK destroy runs in
            // destroy().
            ttDrawFeedAd = null;
        }
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }
        if (ksDrawAd != null) {
            ksDrawAd = null;
        }
        // Cancelling ends the animator, whose end listener still reads viewHolder, so the views
        // are dropped after it.
        if (detailAnimator != null) {
            detailAnimator.cancel();
            detailAnimator = null;
        }
        viewHolder = null;
        gdtViewHolder = null;
        drawView = null;
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

}
