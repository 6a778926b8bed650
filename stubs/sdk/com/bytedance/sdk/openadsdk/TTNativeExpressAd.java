// Stand-in for the Pangle ad SDK's express (banner) ad: a placeholder view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public class TTNativeExpressAd {
    private final View view;

    TTNativeExpressAd(View view) {
        this.view = view;
    }

    public void setSlideIntervalTime(int intervalTime) {
    }

    public void render() {
    }

    public View getExpressAdView() {
        return view;
    }

    public void destroy() {
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }
}
