/*
 * Builds one shared Retrofit client for the app's own backend and exposes typed calls that each
 * return a cold Flowable. Every request passes through an OkHttp interceptor that reads the stored
 * user token at send time, so logging in or out changes later requests without rebuilding the
 * client. Most wrapper methods forward straight to AppService; the wechat login is the one that
 * shapes its own form fields.
 */
package app.ocr.api;

import com.tencent.app.ocr.model.AppInfo;
import com.tencent.app.ocr.model.Data;
import com.tencent.app.ocr.model.Order;
import com.tencent.app.ocr.model.Package;
import com.tencent.app.ocr.model.PayOrder;
import com.tencent.app.ocr.model.Result;

import app.platform.AppConfig;
import app.platform.AppPrefs;

import io.reactivex.rxjava3.core.Flowable;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppApi {
    /**
     * Created once in the static initializer and returned by getInstance; the constructor is still
     * public, so other instances, each with its own OkHttp client, can be made.
     */
    public static final AppApi instance;

    static {
        instance = new AppApi();
    }

    public AppService service;

    public AppApi() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // Sends the user token as a header when one is stored
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // Read on every request rather than once, so the header follows the current login
                // state; when no token is stored the request goes out unchanged.
                String token = AppPrefs.getUserToken();

                if (token != null) {
                    Headers.Builder headersBuilder = request.headers().newBuilder();
                    // add appends rather than replaces, so a request that already carries a token
                    // header would send both values.
                    headersBuilder.add("token", token);
                    Headers headers = headersBuilder.build();
                    Request.Builder requestBuild = request.newBuilder();
                    requestBuild.headers(headers);
                    request = requestBuild.build();
                }

                return chain.proceed(request);
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(AppService.class);
    }

    public static AppApi getInstance() {
        return instance;
    }

    public Flowable<AppInfo> getAppInfo(String versionName) {
        return service.getAppInfo(versionName);
    }

    public Flowable<Result<Data>> loginWithWechat(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", "wechat");
        // Sent as form fields platform=wechat and code=<code> through the generic third-party
        // login endpoint.
        params.put("code", code);
        return service.loginWithThirdParty(params);
    }

    public Flowable<Result<Data>> loginWithMobile(String mobile, String code) {
        return service.loginWithMobile(mobile, code);
    }

    public Flowable<Result> sendSms(String mobile, String event) {
        return service.sendSmsCode(mobile, event);
    }

    public Flowable<Result<Data>> getUserInfo() {
        return service.getUserInfo();
    }

    public Flowable<Result<List<Package>>> getPackages() {
        return service.getPackageList();
    }

    public Flowable<Result<List<Order>>> getOrders() {
        return service.getOrderList();
    }

    public Flowable<Result<PayOrder>> buyPackage(int packageId) {
        return service.buyPackage(packageId);
    }
}
