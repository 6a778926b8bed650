/*
 * Builds the home tab: a looping banner whose pages are either static images or native express
 * ads, plus a grid of shortcuts that open capture, PDF or file search screens with extras naming
 * the mode. The page list depends on a VIP flag cached at construction and on consent, ad settings
 * and SDK init, and onResume rebuilds it when VIP status changes. Ad pages load asynchronously
 * through a retrying observable. Each load is tracked in adLoads, so clearing it in onDestroyView
 * stops pending retries and renders.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tencent.app.ocr.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import app.platform.AdManager;
import app.platform.AppPrefs;
import app.platform.AppConfig;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Read once from manifest metadata when the fragment is constructed; onClick uses it to pick
     * the card mode.
     */
    public final String channel = AppConfig.getMetaData("CHANNEL");

    public HomeBannerAdapter adapter;
    /**
     * Cached VIP state; onResume compares it with the stored preference to detect a change.
     */
    public boolean vip;
    // Ad loads retry until they succeed, so they end with the view
    public final CompositeDisposable adLoads = new CompositeDisposable();

    public HomeFragment() {
        vip = AppPrefs.isVip();
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * With ads allowed, a VIP user gets the ad page followed by the VIP image, and others get the
     * open-VIP image followed by the ad. Otherwise there is a single image page. Type 1 is an
     * image page, and type 2 is an ad page filled when bound.
     */
    public final List<BannerItem> buildBanners() {
        if (AppPrefs.isAgree() && AppPrefs.hasAd() && TTAdSdk.isInitSuccess()) {
            return vip ? Arrays.asList(new BannerItem(2), new BannerItem(R.mipmap.home_banner_vip_normal, 1)) : Arrays.asList(new BannerItem(R.mipmap.home_banner_openvip, 1), new BannerItem(2));
        }
        return Arrays.asList(new BannerItem(vip ? R.mipmap.home_banner_vip_normal : R.mipmap.home_banner_openvip, 1));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        Banner banner = view.findViewById(R.id.banner);
        banner.setAdapter(adapter = new HomeBannerAdapter(buildBanners()))
                .addBannerLifecycleObserver(this).setIndicator(new CircleIndicator(getContext()))
                .setLoopTime(5000L);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Page 0 is the open-VIP image in both non-VIP lists, so only non-VIP taps there
                // open the purchase screen.
                if (position == 0 && !vip) {
                    OpenVipActivity.start(getContext());
                }
            }
        });
        int[] ids = {R.id.hot_word,
                R.id.hot_scan,
                R.id.hot_pictopdf,
                R.id.hot_more,
                R.id.hot_write,
                R.id.other_pdftoword,
                R.id.other_excel,
                R.id.other_translate,
                R.id.other_morescan,
                R.id.other_card,
                R.id.other_pdfcompress
        };
        // Each listed id is routed to onClick, which tells them apart by view id.
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Capture is the default target: most ids only add an "index" extra, and two of them also
        // add "type" 0 or 1. Three ids start other screens and return before this intent is used.
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        int id = v.getId();
        if (id == R.id.hot_word) {
            intent.putExtra("index", 0);
            intent.putExtra("type", 0);
        } else if (id == R.id.hot_scan) {
            intent.putExtra("index", 2);
        } else if (id == R.id.hot_pictopdf) {
            Intent pdfIntent = new Intent(getContext(), PicToPDFActivity.class);
            startActivity(pdfIntent);
            return;
        } else if (id == R.id.hot_more) {
            intent.putExtra("index", 1);
        } else if (id == R.id.hot_write) {
            intent.putExtra("index", 0);
            intent.putExtra("type", 1);
        } else if (id == R.id.other_pdftoword) {
            Intent filePdfIntent = new Intent(getContext(), SearchFileActivity.class);
            filePdfIntent.putExtra("type", "pdf_to_word");
            startActivity(filePdfIntent);
            return;
        } else if (id == R.id.other_excel) {
            intent.putExtra("index", 4);
        } else if (id == R.id.other_translate) {
            intent.putExtra("index", 5);
        } else if (id == R.id.other_morescan) {
            intent.putExtra("index", 3);
        } else if (id == R.id.other_card) {
            // The card shortcut gets index 6, except when the channel equals this value ignoring
            // case; there it gets 5, the same as translate.
            if (!"googleplay".equalsIgnoreCase(channel)) {
                intent.putExtra("index", 6);
            } else {
                intent.putExtra("index", 5);
            }
        } else if (id == R.id.other_pdfcompress) {
            Intent compressIntent = new Intent(getContext(), SearchFileActivity.class);
            compressIntent.putExtra("type", "compress");
            startActivity(compressIntent);
            return;
        } else {
            return;
        }
        startActivity(intent);
    }

    // Loads one express ad, retrying five seconds after each failure
    public final Observable<TTNativeExpressAd> loadAdObservable() {
        // retryWhen resubscribes after each error with a 5-second delay and never gives up, so the
        // stream ends only when disposed. An empty ad list makes get(0) throw, which also counts
        // as an error and is retried.
        return AdManager.loadBannerAd()
                .map(ads -> ads.get(0))
                .retryWhen(errors -> errors.flatMap(error -> Observable.timer(5L, TimeUnit.SECONDS)));
    }

    /**
     * A type 1 item shows imageRes; a type 2 item is an ad page, and its imageRes stays 0.
     */
    public static class BannerItem {
        public int imageRes;
        public int type;

        public BannerItem(int type) {
            this.type = type;
        }

        public BannerItem(int imageRes, int type) {
            this.imageRes = imageRes;
            this.type = type;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes every tracked load but keeps the composite usable for a recreated view.
        adLoads.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page list is replaced only when VIP status has changed since the last build.
        if (AppPrefs.isVip() != vip) {
            vip = AppPrefs.isVip();
            adapter.setDatas(buildBanners());
        }
    }

    public class HomeBannerAdapter extends BannerAdapter<BannerItem, HomeBannerAdapter.BannerHolder> {

        public HomeBannerAdapter(List<BannerItem> datas) {
            super(datas);
        }

        @Override
        public BannerHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BannerHolder(getLayoutInflater().inflate(R.layout.item_home_banner, parent, false));
        }

        /**
         * Adding the load to adLoads lets view teardown cancel it; the returned handle lets the
         * holder cancel it on rebind.
         */
        public final Disposable loadAdInto(ViewGroup container) {
            Disposable load = loadAdObservable().subscribe(ad -> renderAd(container, ad));
            adLoads.add(load);
            return load;
        }

        @Override
        public void onBindView(BannerHolder holder, BannerItem data, int position, int size) {
            // A recycled page may still hold an ad from an earlier bind; it is found by its "ad"
            // tag and destroyed through the ad object stored under the banner id tag.
            ViewGroup container = (ViewGroup) holder.itemView;
            View adView = container.findViewWithTag("ad");
            if (adView != null) {
                container.removeView(adView);
                ((TTNativeExpressAd) adView.getTag(R.id.banner)).destroy();
            }
            // An ad still loading for this holder's earlier page must not land on the new one
            if (holder.adLoad != null) {
                // Removing a disposable from a CompositeDisposable also disposes it, so its
                // pending retry or render stops.
                adLoads.remove(holder.adLoad);
            }
            // An ad page hides the image and starts a load into the page's container; an image
            // page shows its resource.
            if (data.type == 2) {
                holder.imageView.setVisibility(View.GONE);
                holder.adLoad = loadAdInto(container);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(data.imageRes);
            }
        }

        public class BannerHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            /**
             * The load started by this holder's most recent ad bind, or null if it never bound an
             * ad page.
             */
            public Disposable adLoad;

            public BannerHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
            }
        }

        private void renderAd(ViewGroup container, TTNativeExpressAd ad) throws Throwable {
            View adView = ad.getExpressAdView();
            // The plain tag marks the view for lookup in onBindView; the keyed tag carries the ad
            // object so it can be destroyed later.
            adView.setTag("ad");
            adView.setTag(R.id.banner, ad);
            container.addView(adView);
            ad.render();
            ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                }

                @Override
                public void onCancel() {
                    // Replace the dismissed ad with a freshly loaded one
                    container.removeView(adView);
                    ad.destroy();
                    HomeBannerAdapter.this.loadAdInto(container);
                }

                @Override
                public void onShow() {

                }
            });
        }
    }
}
