/*
 * VIP purchase screen: loads the package list, sorts it by its sort field and lays it out as
 * equal-width cards in a horizontal LinearLayout, where the child at index i is packages.get(i).
 * Tapping a card stores its index in selectedIndex and recolours all cards. Paying requires a
 * login. It then chains a server order request, the WeChat payment through WeChatManager, an
 * analytics event, and a once-per-second poll of the user's packages that ends when one is stored,
 * after which the screen closes.
 */
package com.tencent.app.ocr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.Package;
import com.tencent.app.ocr.model.Result;
import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.model.WechatPayInfo;
import com.umeng.analytics.MobclickAgent;

import com.widget.dialog.LoadingDialog;
import app.ocr.api.AppApi;
import app.platform.AppPrefs;
import app.platform.WeChatManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OpenVipActivity extends AppCompatActivity {
    public final AppApi api = new AppApi();
    /**
     * Index into packages of the highlighted card; 0 selects the first card until the user taps
     * another.
     */
    public int selectedIndex = 0;
    public LinearLayout packageList;

    /**
     * Replaced by the server list on load. Until then it is empty, and renderPackages and
     * updateSelection draw nothing.
     */
    public List<Package> packages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        packageList = findViewById(R.id.packageList);

        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where views may be touched.
        api.getPackages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPackagesLoaded, this::onPackagesError);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * A result the server marks as failed throws here and, through the lambda subscriber, lands in
     * onPackagesError, which shows the same toast as a network failure.
     */
    private void onPackagesLoaded(Result<List<Package>> result) throws Throwable {
        if (!result.isSuccess()) {
            throw new Exception("网络错误");
        }
        packages = result.getData();
        // Sorts ascending by getSort: a package with sort 1 is drawn to the left of one with sort
        // 2.
        Collections.sort(packages, new Comparator<Package>() {
            @Override
            public int compare(Package p1, Package p2) {
                return p1.getSort() - p2.getSort();
            }
        });
        renderPackages();
    }

    private void onPackagesError(Throwable error) throws Throwable {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public final void renderPackages() {
        for (int i = 0, size = packages.size(); i < size; i++) {
            final Package pkg = packages.get(i);
            View itemView = getLayoutInflater().inflate(R.layout.item_package, null);
            // Width 0 with weight 1 gives each card an equal share of the row. Every card after
            // the first gets a left gap of the horizontal margin.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            if (i > 0) {
                param.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            }
            packageList.addView(itemView, param);
            TextView titleView = itemView.findViewById(R.id.title);
            titleView.setText(pkg.getTitle());

            TextView monthView = itemView.findViewById(R.id.month);
            monthView.setText(getString(R.string.open_vip_price_text,
                    formatPrice(pkg.getMonthPrice(), 2)));

            TextView priceView = itemView.findViewById(R.id.price);
            priceView.setText(getString(R.string.open_vip_current_text,
                    formatPrice(pkg.getPrice(), 2)));

            priceView = itemView.findViewById(R.id.originalPrice);
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceView.setText(getString(R.string.open_vip_original_text,
                    formatPrice(pkg.getOriginalPrice(), 2)));

            // The tag holds the card's position, so onPackageClick can set selectedIndex without
            // searching.
            itemView.setTag(i);
            itemView.setOnClickListener(this::onPackageClick);
        }
        updateSelection();
    }

    private void onPackageClick(View v) {
        selectedIndex = (int) v.getTag();
        updateSelection();
    }

    /**
     * Relies on child i of packageList being the card for packages.get(i). The chosen card gets
     * the selected background and orange text; the others get the normal background, black title
     * lines and gray prices.
     */
    public final void updateSelection() {
        for (int i = 0, size = packages.size(); i < size; i++) {
            View itemView = packageList.getChildAt(i);
            TextView titleView = itemView.findViewById(R.id.title);
            TextView monthView = itemView.findViewById(R.id.month);
            TextView priceView = itemView.findViewById(R.id.price);
            TextView originalPriceView = itemView.findViewById(R.id.originalPrice);
            if (selectedIndex == i) {
                itemView.setBackgroundResource(R.drawable.package_item_bg_selected);
                titleView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                monthView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                priceView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                originalPriceView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
            } else {
                itemView.setBackgroundResource(R.drawable.package_item_bg_normal);
                titleView.setTextColor(getResources().getColor(android.R.color.black));
                monthView.setTextColor(getResources().getColor(android.R.color.black));
                priceView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                originalPriceView.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    /**
     * Whole numbers print without decimals and others with scale digits: 30.0 gives "30", and 12.5
     * with scale 2 gives "12.50".
     */
    public final String formatPrice(float price, int scale) {
        if (price % 1 == 0) {
            return (int) price + "";
        }
        return String.format("%." + scale + "f", price);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, OpenVipActivity.class));
    }

    /**
     * Without a login it shows a tip and opens LoginActivity; otherwise it orders the package at
     * selectedIndex.
     */
    public void onPayClick(View v) {
        if (!AppPrefs.isLogin()) {
            Toast.makeText(this, R.string.open_vip_login_tip, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        LoadingDialog loading = new LoadingDialog(this);
        loading.showWithMessage("微信支付...");
        final Package pkg = packages.get(selectedIndex);
        // The order step turns the server reply into WechatPayInfo, throwing the server's message
        // on failure. The WeChat step and the polling run only after that value arrives on the
        // main thread.
        api.buyPackage(pkg.getId()).map(result -> {
            if (!result.isSuccess()) {
                throw new Exception(result.getMsg());
            }
            return result.getData().getContent();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .flatMap(weChatPayInfo -> prepareWechatPay(pkg, weChatPayInfo))
                .flatMap(response -> queryPaymentResult(response))
                .subscribe(response -> onPaySuccess(loading, response), error -> {
                    error.printStackTrace();
                    loading.dismiss();
                });
    }

    /**
     * The returned Observable comes from WeChatManager.payWeChat. A payment error shows its
     * message as a toast and still propagates, and each emitted response first records the
     * analytics event.
     */
    private Observable<Object> prepareWechatPay(Package pkg, WechatPayInfo info) throws Throwable {
        return WeChatManager.payWeChat(info)
                .doOnError(this::onPayError)
                .doOnNext(response -> trackPayment(pkg, response));
    }

    private void onPayError(Object error) throws Throwable {
        Toast.makeText(this, ((Throwable) error).getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void trackPayment(Package pkg, Object response) throws Throwable {
        Map<String, Object> map = new HashMap<>();
        // Reports the package's current price, not the month or original price, under the key
        // "money".
        map.put("money", pkg.getPrice());
        MobclickAgent.onEventObject(this, "pay", map);
    }

    private Observable<UserPackage> queryPaymentResult(Object response) throws Throwable {
        return api.getUserInfo()
                .map(result -> {
                    if (result.isSuccess()) {
                        List<UserPackage> packages = result.getData().getPackages();
                        if (packages != null && !packages.isEmpty()) {
                            // Prefer a package that never expires (-1), else the one expiring last
                            UserPackage pkg = null;
                            // Makes the same choice as at login: times [50, 200] pick the 200
                            // item, and a -1 item ends the search at once.
                            int expiresTime = 0;
                            for (UserPackage item : packages) {
                                if (item.getExpiresTime() == -1) {
                                    pkg = item;
                                    break;
                                }
                                if (item.getExpiresTime() > expiresTime) {
                                    expiresTime = item.getExpiresTime();
                                    pkg = item;
                                }
                            }
                            AppPrefs.saveUserPackage(pkg);
                            return pkg;
                        }
                    }
                    throw new Exception("还未支付成功");
                })
                // Poll again every second until the purchased package shows up
                .retryWhen(error -> error.flatMap(
                        (Throwable t) -> Flowable.timer(1, TimeUnit.SECONDS)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();
    }

    /**
     * Reached only after a package was stored; closes the dialog, shows the confirmation and
     * finishes the activity.
     */
    private void onPaySuccess(LoadingDialog loading, Object responese) throws Throwable {
        loading.dismiss();
        Toast.makeText(this, R.string.open_vip_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}
