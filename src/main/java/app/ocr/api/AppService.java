/*
 * Declares the backend endpoints as Retrofit methods, each returning a Flowable that issues the
 * HTTP call when subscribed; AppApi creates the implementation and wraps it.
 */
package app.ocr.api;

import com.tencent.app.ocr.model.AppInfo;
import com.tencent.app.ocr.model.Data;
import com.tencent.app.ocr.model.Order;
import com.tencent.app.ocr.model.Package;
import com.tencent.app.ocr.model.PayOrder;
import com.tencent.app.ocr.model.Result;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AppService {
    /**
     * Paths begin with a slash, so Retrofit resolves them from the host root and ignores any path
     * in the base URL; versionName is URL-encoded into the segment.
     */
    @GET("/uploads/{versionName}/app.json")
    Flowable<AppInfo> getAppInfo(@Path("versionName") String versionName);

    /**
     * FormUrlEncoded is required for Field and FieldMap parameters; without it Retrofit rejects
     * the method when it is first used.
     */
    @FormUrlEncoded
    @POST("/addons/third/api/login")
    Flowable<Result<Data>> loginWithThirdParty(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/user/mobilelogin")
    Flowable<Result<Data>> loginWithMobile(@Field("mobile") String mobile, @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("/api/sms/send")
    Flowable<Result> sendSmsCode(@Field("mobile") String mobile, @Field("event") String event);

    @GET("/api/user/info")
    Flowable<Result<Data>> getUserInfo();

    @GET("/api/package/list")
    Flowable<Result<List<Package>>> getPackageList();

    @GET("/api/order/list")
    Flowable<Result<List<Order>>> getOrderList();

    @FormUrlEncoded
    @POST("/api/user/package")
    Flowable<Result<PayOrder>> buyPackage(@Field("package_id") int packageId);
}
