/*
 * Sets up process-wide state when the app starts and keeps a shared list of live activities.
 * onCreate initializes config and preferences first and records the install channel. It then
 * starts an OCR access-token fetch and the crop detector, and outside the googleplay channel it
 * starts upgrade checks, crash reporting, WeChatManager, analytics and ads according to stored
 * consent flags. The lifecycle callbacks add each created activity to the static list and drop it
 * on destroy, and the static finish helpers walk that list. Token and user-package loads retry 3
 * seconds after each error and write their results into AppPrefs.
 */
package com.tencent.app.ocr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.ui.LoginActivity;
import com.tencent.app.ocr.ui.LoginPhoneActivity;
import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.OpenVipActivity;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.ocr.api.AppApi;
import app.platform.AppConfig;
import app.platform.AppPrefs;
import app.platform.WeChatManager;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.pqpo.smartcropperlib.SmartCropper;

public class TheApplication extends Application {
    /**
     * Static, so the whole process shares it. It holds only activities created after the callbacks
     * are registered in onCreate that have not yet been destroyed.
     */
    public static final List<Activity> activities = new ArrayList<>();
    public final ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Entries are added here and removed in onActivityDestroyed, so the list mirrors
            // activities between those two callbacks.
            getActivities().add(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            getActivities().remove(activity);
        }
    };

    public static List<Activity> getActivities() {
        return activities;
    }

    /**
     * Finishes every tracked login screen, and finishes OpenVipActivity only when AppPrefs reports
     * VIP; every other activity stays open.
     */
    public static void finishLoginActivities() {
        // finish() itself does not remove entries, because they leave the list only through
        // onActivityDestroyed, so the indices stay valid during this loop.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);

            if (activity instanceof LoginPhoneActivity ||
                    activity instanceof LoginActivity || (activity instanceof OpenVipActivity && AppPrefs.isVip()))
                activity.finish();
        }
    }

    /**
     * Finishes every tracked activity that is not a MainActivity, so any MainActivity instances
     * stay open.
     */
    public static void finishAllExceptMain() {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);

            if (!(activity instanceof MainActivity))
                activity.finish();
        }
    }

    /**
     * Asks the OCR SDK for a token using the key and secret from string resources. Success goes to
     * onNext, and failure goes to onError, which makes fetchAccessToken try again.
     */
    private void requestAccessToken(final ObservableEmitter<AccessToken> emitter) throws Throwable {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                emitter.onNext(result);
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                emitter.onError(error);
            }
        }, this, getString(R.string.baidu_appkey), getString(R.string.baidu_secretkey));
    }

    /**
     * Each error from requestAccessToken starts a 3-second timer, and each timer tick resubscribes
     * and calls requestAccessToken again, so attempts repeat with no limit. Each emitted token
     * string is stored through AppPrefs.setAccessToken. No scheduler is set, so the request starts
     * on the calling thread.
     */
    public final void fetchAccessToken() {
        Observable.create(new ObservableOnSubscribe<AccessToken>() {
            @Override
            public void subscribe(ObservableEmitter<AccessToken> emitter) throws Throwable {
                requestAccessToken(emitter);
            }
        }).retryWhen(new Function<Observable<Throwable>, Observable<?>>() {
            @Override
            public Observable<?> apply(Observable<Throwable> throwableObservable) throws Throwable {
                return throwableObservable.flatMap(new Function<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> apply(Throwable throwable) throws Throwable {
                        return Observable.timer(3, TimeUnit.SECONDS);
                    }
                });
            }
        }).subscribe(new Consumer<AccessToken>() {
            @Override
            public void accept(AccessToken accessToken) throws Throwable {
                AppPrefs.setAccessToken(accessToken.getAccessToken());
            }
        });
    }

    /**
     * Does nothing unless AppPrefs.isLogin() is true. Otherwise it fetches user info on the io
     * scheduler, retries 3 seconds after each error, and then either stores one package or clears
     * them.
     */
    public final void loadUserPackage() {
        if (AppPrefs.isLogin()) {
            AppApi.getInstance().getUserInfo().retryWhen(errors -> errors.flatMap(throwable -> Flowable.timer(3L, TimeUnit.SECONDS)))
                    .subscribeOn(Schedulers.io()).subscribe(result -> {
                // A result that is not a success leaves the stored package unchanged.
                if (result.isSuccess()) {
                    List<UserPackage> packages = result.getData().getPackages();

                    if (packages != null && !packages.isEmpty()) {
                        // 优先取永久套餐，否则取到期最晚的
                        int maxTime = 0;
                        UserPackage maxPackage = null;
                        // Example: expiry times 100 and 300 give the 300 package; 100, -1, 300
                        // stops at -1 and gives that package. maxTime starts at 0, so if no entry
                        // is -1 and all are 0 or below, maxPackage stays null and null is passed
                        // to saveUserPackage.
                        for (UserPackage userPackage : packages) {
                            if (userPackage.getExpiresTime() == -1) {
                                maxPackage = userPackage;
                                break;
                            } else if (userPackage.getExpiresTime() > maxTime) {
                                maxTime = userPackage.getExpiresTime();
                                maxPackage = userPackage;
                            }
                        }
                        AppPrefs.saveUserPackage(maxPackage);
                    } else {
                        // A null or empty package list clears the stored package.
                        AppPrefs.clearPackage();
                    }
                }
            }, throwable -> {

            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before AppConfig.getMetaData reads CHANNEL.
        AppConfig.init(this);

        // Registered here, before any activity is created, so the static list sees every activity.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // AppPrefs must be initialized before the channel and flag reads below.
        AppPrefs.init(this);

        String channel = AppConfig.getMetaData("CHANNEL");

        // The channel is stored only when no value is saved yet. AppPrefs.getChannel therefore
        // keeps the first stored channel while the channel variable holds the current build's, and
        // the log line prints both.
        if (AppPrefs.getChannel() == null)
            AppPrefs.setChannel(channel);

        // The origin channel forces agree on, trial off and ads on, and these flags decide the
        // consent branch below.
        if (channel.equalsIgnoreCase("origin")) {
            AppPrefs.setAgree(true);
            AppPrefs.setTrial(false);
            AppPrefs.setHasAd(true);
        }

        Log.d("Channel", "current=" + channel + ",origin=" + AppPrefs.getChannel());

        // Runs on every channel, googleplay included.
        fetchAccessToken();
        SmartCropper.buildImageDetector(this);

        // googleplay builds skip the whole block: upgrade checks, crash reporting, WeChat
        // registration, analytics and ads.
        if (!"googleplay".equalsIgnoreCase(channel)) {
            //升级sdk
            Beta.autoCheckUpgrade = true;
            //bugly
            Bugly.init(this, getString(R.string.bugly_appid), false);
            WeChatManager.init(this);
            WeChatManager.registerApp();

            // With agreement, analytics is fully initialized with the stored first channel and
            // pages are tracked automatically; without it only preInit runs. The ad permission
            // request needs both agreement and the hasAd flag.
            if (AppPrefs.isAgree()) {
                // 在调用SDK组件前，需要先初始化 SDK
                UMConfigure.init(this, getString(R.string.umeng_appkey), AppPrefs.getChannel(), 0, null);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

                if (AppPrefs.hasAd()) {
                    TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
                }
            } else {
                UMConfigure.preInit(this, getString(R.string.umeng_appkey), AppPrefs.getChannel());
            }
        }

        // Runs last, once AppPrefs is ready; inside, it does nothing when the user is not logged
        // in.
        loadUserPackage();
    }
}
