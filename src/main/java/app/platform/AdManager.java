/*
 * Wraps the ad SDK's callback-based loading in RxJava Observables. initSdk stores the Context,
 * configures and initialises the SDK, and on success creates the shared TTAdNative that every
 * loader uses. loadBannerAd and loadSplashAd read the static context when they are called, and all
 * loaders read adNative when subscribed, so initSdk must be called and must have emitted before
 * any loader is used. Each loader builds its AdSlot immediately but only sends the SDK request on
 * subscription. SDK failures arrive as onError carrying the SDK message, and success or dismissal
 * arrives as onNext.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tencent.app.ocr.R;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class AdManager {
    /**
     * Set by initSdk before its Observable is even subscribed; loadBannerAd and loadSplashAd build
     * their slots from it.
     */
    public static Context context;
    /**
     * Null until the SDK init callback succeeds; a loader subscribed earlier throws inside
     * Observable.create, which RxJava delivers to the subscriber as onError.
     */
    public static TTAdNative adNative;

    /**
     * Returns its argument so the assignment can be used inline, as the init success callback
     * does.
     */
    public static TTAdNative setAdNative(TTAdNative adNative) {
        AdManager.adNative = adNative;
        return adNative;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The SDK init runs only on subscription, and again for each new subscription; a successful
     * init emits a single true and signals no completion.
     */
    public static Observable initSdk(Context context) {
        AdManager.context = context;
        return Observable.create(emitter -> {
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(context.getString(R.string.ttadsdk_appid))
                    .useTextureView(true)
                    .appName(context.getString(R.string.app_name))
                    .titleBarTheme(0)
                    .allowShowNotify(true)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false)
                    .build();
            TTAdSdk.init(context, config, new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String message) {
                    // Only the message reaches the subscriber; the numeric failure code is
                    // dropped.
                    emitter.onError(new Exception(message));
                }

                @Override
                public void success() {
                    Log.d("TTAD", "success");
                    // getContext() returns the static field set at the start of initSdk, so the ad
                    // native is built from the most recently passed Context.
                    AdManager.setAdNative(TTAdSdk.getAdManager().createAdNative(getContext()));
                    emitter.onNext(true);
                }
            });
        });
    }

    /**
     * Requests one express banner with an accepted size of 320 by 120 and emits the list the SDK
     * returns.
     */
    public static Observable<List<TTNativeExpressAd>> loadBannerAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(context.getString(R.string.ttadsdk_banner_id))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 120)
                .build();
        return Observable.create(emitter -> {
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    emitter.onError(new Exception(message));
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // An empty list skips the loop and is emitted unchanged.
                    if (list != null && !list.isEmpty()) {
                        for (TTNativeExpressAd ad : list) {
                            // Each ad gets a slide interval of 30 * 1000 = 30000.
                            ad.setSlideIntervalTime(30 * 1000);
                        }
                    }
                    emitter.onNext(list);
                }
            });
        });
    }

    /**
     * Loads a reward video and shows it on the given activity as soon as it loads. The slot reads
     * its code id from the activity, not from the static context. Subscribers get true when the ad
     * is closed or skipped, and an error on load or playback failure.
     */
    public static Observable loadRewardVideoAd(Activity activity) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.ttadsdk_reward_id))
                .setRewardName("文字识别")
                .setRewardAmount(1)
                .setUserID("")
                .setMediaExtra("media_extra")
                .setOrientation(2)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        return Observable.create(emitter -> {
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    emitter.onError(new Exception(message));
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // The listener is attached before showRewardVideoAd so close, skip and error
                    // events from this showing reach the emitter.
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            // Closing and skipping both emit true, so the value alone does not
                            // tell whether the video was watched to the end.
                            emitter.onNext(true);
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError() {
                            emitter.onError(new Exception("video error"));
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                        }

                        @Override
                        public void onSkippedVideo() {
                            emitter.onNext(true);
                        }
                    });
                    ad.showRewardVideoAd(activity);
                }

                @Override
                public void onRewardVideoCached() {

                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

                }
            });
        });
    }

    /**
     * The accepted image size is the container's current width and height at call time; before
     * layout, Android reports both as 0, so call this once the container has been measured.
     */
    public static Observable loadSplashAd(ViewGroup container) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(context.getString(R.string.ttadsdk_splash_id))
                .setImageAcceptedSize(container.getWidth(), container.getHeight())
                .build();
        return Observable.create(emitter -> {
            adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    emitter.onError(new Exception(message));
                }

                @Override
                public void onTimeout() {
                    // A load timeout is reported as an error just like an SDK load error.
                    emitter.onError(new Exception("timeout"));
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    View splashView = ttSplashAd.getSplashView();
                    // The splash view is added as soon as it loads and stays in the container;
                    // removing it is left to the subscriber.
                    container.addView(splashView);
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {

                        }

                        @Override
                        public void onAdShow(View view, int i) {

                        }

                        @Override
                        public void onAdSkip() {
                            // The listener is cleared before emitting, so no later splash callback
                            // reaches this emitter. A skip and a countdown end both emit true.
                            ttSplashAd.setSplashInteractionListener(null);
                            emitter.onNext(true);
                        }

                        @Override
                        public void onAdTimeOver() {
                            ttSplashAd.setSplashInteractionListener(null);
                            emitter.onNext(true);
                        }
                    });
                }
            });
        });
    }
}
