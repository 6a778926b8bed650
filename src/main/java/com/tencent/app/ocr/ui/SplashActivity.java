/*
 * Decides how the app starts, from stored preferences and a server-side channel list: show the
 * privacy dialog, start the ad SDK and a splash ad, or just wait. Every path ends in
 * openMainActivity. The "googleplay" channel skips all of this after a fixed 600 ms. startTime,
 * set in onCreate, lets startAfterMinDelay keep the screen up for at least 600 ms from creation.
 * loadChannelInfo picks the server entry whose id matches the CHANNEL meta-data, and the handlers
 * copy its trial and ad flags into AppPrefs.
 */
package com.tencent.app.ocr.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.AppInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.ocr.api.AppApi;
import app.ocr.text.AgreementSpan;
import app.platform.AppConfig;
import app.platform.AppPrefs;
import app.platform.AdManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    public long startTime;
    /**
     * Read from manifest meta-data when the activity is constructed, and matched against server
     * channel ids ignoring case.
     */
    public final String channel = AppConfig.getMetaData("CHANNEL");

    /**
     * Empty on purpose, so Back does nothing while the splash decides where to go.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_splash);
        if ("googleplay".equalsIgnoreCase(channel)) {
            postStart(600);
            return;
        }
        startTime = System.currentTimeMillis();
        if (AppPrefs.isAgree()) {
            checkAndNavigate();
        } else {
            // On first launch the channel flags are fetched first, and the privacy dialog then
            // appears whether the fetch succeeds or fails.
            loadChannelInfo().subscribe(this::handleChannelNoAd, this::showPrivacyOnError);
        }
    }

    /**
     * Branches on the hasAd and trial flags. In the trial-with-ad branch, the channel fetch runs
     * alongside the ad start and only updates the trial flag; nothing waits for it.
     */
    public final void checkAndNavigate() {
        if (AppPrefs.hasAd() && !AppPrefs.isTrial()) {
            AdManager.initSdk(getApplication())
                    .subscribe(this::onAdOk, this::onAdFail);
        } else if (AppPrefs.hasAd() && AppPrefs.isTrial()) {
            loadChannelInfo().subscribe(channelInfo -> {
                if (!channelInfo.isTrial()) {
                    AppPrefs.setTrial(false);
                }
            }, error -> {});
            if (AppPrefs.isAgree()) {
                AdManager.initSdk(getApplication())
                        .subscribe(this::onAdOk, this::onAdFail);
            } else {
                postStart(600);
            }
        } else if (!AppPrefs.isTrial()&&!AppPrefs.hasAd()) {
            loadChannelInfo().subscribe(this::handleChannelInfo, this::onChannelError);
        } else {
            loadChannelInfo().subscribe(this::handleTrialChannel, this::onTrialChannelError);
        }
    }

    private void onAdFail(Object error) throws Throwable {
        startAfterMinDelay(startTime, 600);
    }

    private void onAdOk(Object result) throws Throwable {
        showLaunchAnimation();
    }

    /**
     * Flags only move one way here: trial can be cleared but never set, and hasAd can be set but
     * never cleared.
     */
    private void handleChannelNoAd(AppInfo.ChannelInfo channelInfo) throws Throwable {
        if (!channelInfo.isTrial()) {
            AppPrefs.setTrial(false);
        }
        if (channelInfo.isAd()) {
            AppPrefs.setHasAd(true);
        }
        showPrivacyDialog();
    }

    private void showPrivacyOnError(Throwable e) throws Throwable {
        showPrivacyDialog();
    }

    private void handleTrialChannel(AppInfo.ChannelInfo channelInfo) throws Throwable {
        if (!channelInfo.isTrial()) {
            AppPrefs.setTrial(false);
        }
        if (channelInfo.isAd()) {
            AppPrefs.setHasAd(true);
            if (AppPrefs.isAgree()) {
                AdManager.initSdk(getApplication())
                        .subscribe(this::onAdOk, this::onAdFail);
            } else {
                startAfterMinDelay(startTime, 600);
            }
        } else {
            startAfterMinDelay(startTime, 600);
        }
    }

    private void onTrialChannelError(Throwable e) throws Throwable {
        startAfterMinDelay(startTime, 600);
    }

    private void handleChannelInfo(AppInfo.ChannelInfo channelInfo) throws Throwable {

        if (channelInfo.isAd()) {
            AppPrefs.setHasAd(true);
            if (AppPrefs.isAgree()) {
                AdManager.initSdk(getApplication())
                        .subscribe(this::onAdOk, this::onAdFail);
            } else {
                startAfterMinDelay(startTime, 600);
            }
        } else {
            startAfterMinDelay(startTime, 600);
        }
    }

    private void onChannelError(Throwable e) throws Throwable {
        startAfterMinDelay(startTime, 600);
    }

    public final void showLaunchAnimation() {
        ViewGroup container = findViewById(R.id.content);
        AdManager.loadSplashAd(container)
                .subscribe(this::onAnimationEnd, this::onAnimationFail);
    }

    private void onAnimationFail(Object e) throws Throwable {
        startAfterMinDelay(startTime, 600);
    }

    private void onAnimationEnd(Object result) throws Throwable {
        openMainActivity();
    }

    /**
     * If 250 ms have passed since startTime, the start is posted 350 ms later; if 800 ms have
     * passed, MainActivity opens at once.
     */
    public final void startAfterMinDelay(long startTime, long time) {
        long usedTime = System.currentTimeMillis() - startTime;
        if (usedTime > time) {
            openMainActivity();
        } else {
            postStart(time - usedTime);
        }
    }

    public final void postStart(long time) {
        // postDelayed on the decor view runs the callback on the main thread.
        getWindow().getDecorView().postDelayed(this::onDelayElapsed, time);
    }

    private void onDelayElapsed() {
        openMainActivity();
    }

    public final void showPrivacyDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        TextView msgView = view.findViewById(R.id.privacy);
        String assembly = getString(R.string.protection);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(assembly);
        int color = ContextCompat.getColor(this, R.color.bg_blue);
        String keyword = getString(R.string.user_agreement_t);
        String agreement=getString(R.string.user_agreement);
        String agreementUrl=getString(R.string.agreement_url);
        int start = 0;
        // Each pass spans one occurrence and moves start past it, so every occurrence of the
        // keyword becomes clickable.
        while (assembly.indexOf(keyword, start) > -1) {
            final int pos = assembly.indexOf(keyword, start);
            AgreementSpan clickableSpan = new AgreementSpan(agreement, agreementUrl, color);
            start = pos + keyword.length();
            ssBuilder.setSpan(clickableSpan, pos,
                    pos + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        keyword = getString(R.string.privacy_policy_t);
        String policy=getString(R.string.privacy_policy);
        String policyUrl=getString(R.string.privacy_url);
        start = 0;
        while (assembly.indexOf(keyword, start) > -1) {
            final int pos = assembly.indexOf(keyword, start);
            AgreementSpan clickableSpan = new AgreementSpan(policy, policyUrl, color);
            start = pos + keyword.length();
            ssBuilder.setSpan(clickableSpan, pos,
                    pos + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        msgView.setText(ssBuilder);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Neither Back nor an outside touch closes the dialog, so only the two buttons end it.
        dialog.setCancelable(false);
        dialog.show();
        view.findViewById(R.id.disagree).setOnClickListener(v -> {
            dialog.dismiss();
            // Refusing ends the whole process, not just this activity.
            System.exit(0);
        });
        view.findViewById(R.id.agress).setOnClickListener(v -> onPrivacyAgreed(dialog, v));
    }

    private void onPrivacyAgreed(Dialog dialog, View v) {
        dialog.dismiss();
        AppPrefs.setAgree(true);
        // Analytics starts only after consent has been recorded.
        UMConfigure.init(getApplication(), getString(R.string.umeng_appkey), AppPrefs.getChannel(),
                0, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        if (AppPrefs.hasAd()) {
            AdManager.initSdk(getApplication())
                    .subscribe(this::onAdOk, this::onAdFail);
        } else {
            startAfterMinDelay(startTime, 600);
        }
    }

    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash from the back stack.
        finish();
    }

    /**
     * The request runs on io and delivers on the main thread.
     */
    public final Flowable<AppInfo.ChannelInfo> loadChannelInfo() {
        return AppApi.getInstance().getAppInfo(AppConfig.getAppId())
                .map(appInfo -> appInfo.getChannel())
                .map(this::findChannel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private AppInfo.ChannelInfo findChannel(List<AppInfo.ChannelInfo> channels) throws Throwable {
        for (AppInfo.ChannelInfo channel : channels) {
            if (this.channel.equalsIgnoreCase(channel.getChannelId())) {
                return channel;
            }
        }
        // No match returns null, and RxJava 3 turns a null from map into a NullPointerException on
        // the error path. For example, an unknown channel makes onCreate fall into
        // showPrivacyOnError.
        return null;
    }
}
