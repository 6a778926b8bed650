/*
 * Hides itself or shows one banner ad, and the choice is made in the constructor. If the ad SDK
 * reports a successful init, the view subscribes to AdManager's banner load and takes the first ad
 * of the emitted list. It then renders that ad and appends its view. A load error sets the view
 * GONE. Without SDK init it goes GONE at once and starts no load.
 */
package com.garmelio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.platform.AdManager;

public class DialogADLayoutView extends LinearLayout {
    public DialogADLayoutView(Context context, @Nullable AttributeSet attrs) {
        // Layout inflation calls this two-argument form; the zero style values pass through to the
        // four-argument constructor.
        this(context, attrs, 0);
    }

    public DialogADLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DialogADLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (TTAdSdk.isInitSuccess()) {
            // An empty list makes get(0) throw, so the error callback runs and the view hides
            // instead of staying empty.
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
        // The ad view keeps its natural width and fills the layout's height.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(ad.getExpressAdView(), layoutParams);
    }

    private void hideOnError(Throwable e) throws Throwable {
        this.setVisibility(GONE);
    }
}
