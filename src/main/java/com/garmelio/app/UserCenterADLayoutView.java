/*
 * Fills itself with one banner ad or hides, depending on what happens during construction. After a
 * successful ad SDK init, it subscribes to AdManager's banner load and takes the first ad of the
 * emitted list. It renders that ad, becomes visible and appends the ad's express view. Any load
 * error hides it. If the SDK did not init, it is GONE from the start.
 */
package com.garmelio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.platform.AdManager;

public class UserCenterADLayoutView extends LinearLayout {
    public UserCenterADLayoutView(Context context, @Nullable AttributeSet attrs) {
        // This two-argument constructor serves XML inflation; it forwards zero style values to the
        // four-argument one.
        this(context, attrs, 0);
    }

    public UserCenterADLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UserCenterADLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (TTAdSdk.isInitSuccess()) {
            // An empty emitted list makes get(0) throw, and the error callback then sets the view
            // GONE.
            AdManager.loadBannerAd()
                    .map(list -> list.get(0))
                    .subscribe(ad -> {
                        showAd(ad);
                    }, e -> {
                        hideOnError(e);
                    });
        } else {
            this.setVisibility(GONE);
        }
    }

    private void showAd(final TTNativeExpressAd ad) throws Throwable {
        ad.render();
        this.setVisibility(VISIBLE);
        // The ad view takes its natural width and the layout's full height.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(ad.getExpressAdView(), layoutParams);
    }

    private void hideOnError(Throwable e) throws Throwable {
        this.setVisibility(GONE);
    }
}
