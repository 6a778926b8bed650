/*
 * Decides in its constructor whether it holds a banner ad. When the ad SDK reports a successful
 * init, it subscribes to AdManager's banner load and renders the first ad of the emitted list. It
 * then shows itself and adds that ad's express view as a child. On a load error, or when the SDK
 * never initialised, it is set GONE and holds no ad.
 */
package com.garmelio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.platform.AdManager;

public class HomeBottomADLayoutView extends LinearLayout {
    public HomeBottomADLayoutView(Context context, @Nullable AttributeSet attrs) {
        // Inflation from XML enters here; the default style arguments of 0 lead to the
        // four-argument constructor.
        this(context, attrs, 0);
    }

    public HomeBottomADLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeBottomADLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (TTAdSdk.isInitSuccess()) {
            // get(0) throws on an empty list, which sends the stream to hideOnError rather than
            // showing a blank view.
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
        // Each emitted ad adds another child at wrap-content width and full parent height.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(ad.getExpressAdView(), layoutParams);
    }

    private void hideOnError(Throwable e) throws Throwable {
        this.setVisibility(GONE);
    }
}
