/*
 * Wraps WeChat OpenSDK login and payment as Observables that are answered through callbacks
 * arriving from elsewhere. Each request stores its emitter in the shared static callback and sends
 * the request. Later, onLoginResponse or onPayResponse pushes the result into whichever emitter
 * was stored last. init must run before any other method, since it sets appId and wxApi.
 * registerApp registers the app id now and again each time the refresh broadcast arrives.
 */
package app.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.WechatPayInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class WeChatManager {
    public static Context context;
    public static IWXAPI wxApi;
    /**
     * Only one pending request is tracked; starting a login or a payment replaces it, so responses
     * go to the most recent subscriber.
     */
    public static ObservableEmitter callback;
    public static String appId = "";

    public static String getAppId() {
        return appId;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static void init(Context context) {
        WeChatManager.context = context;
        // This reads the app id from resources, so it must run before login, payment or
        // registerApp.
        appId = context.getString(R.string.weixin_appid);
        // Reads the app id from resources, so this must run before login, payment or registerApp.
        wxApi = WXAPIFactory.createWXAPI(context, appId);
    }

    public static Observable loginWeChat() {
        return Observable.create(emitter -> {
            callback = emitter;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "garmelio";
            // A false return from sendReq fails the subscriber at once with a fixed message;
            // otherwise the result comes later through onLoginResponse.
            if (!wxApi.sendReq(req)) {
                emitter.onError(new Exception("未安装微信"));
            }
        });
    }

    public static Observable payWeChat(WechatPayInfo wechatPayInfo) {
        return Observable.create(emitter -> {
            callback = emitter;
            PayReq req = new PayReq();
            req.appId = wechatPayInfo.getAppid();
            req.partnerId = wechatPayInfo.getPartnerid();
            req.prepayId = wechatPayInfo.getPrepayid();
            req.packageValue = wechatPayInfo.getPackageValue();
            req.nonceStr = wechatPayInfo.getNoncestr();
            req.timeStamp = wechatPayInfo.getTimestamp();
            req.sign = wechatPayInfo.getSign();
            // As with login, a false return fails immediately, and success is delivered later by
            // onPayResponse.
            if (!wxApi.sendReq(req)) {
                emitter.onError(new Exception("未安装微信"));
            }
        });
    }

    public static void registerApp() {
        wxApi.registerApp(appId);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-registers the app id each time this broadcast is received on the stored
                // context.
                WeChatManager.getWxApi().registerApp(WeChatManager.getAppId());
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * The cast assumes a login response, so only SendAuth responses may be passed here. Success
     * emits the auth code. Cancel and auth-denied share one error message, and every other code
     * gets another. The call is ignored when no request has stored a callback.
     */
    public static void onLoginResponse(BaseResp baseResp) {
        if (callback != null) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onNext(resp.code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.onError(new Exception("取消登录"));
                    break;
                default:
                    callback.onError(new Exception("登录失败"));
                    break;
            }
        }
    }

    /**
     * Success emits the whole response object. Only user cancel has its own message; auth-denied
     * falls into the general failure message, unlike in login.
     */
    public static void onPayResponse(BaseResp baseResp) {
        if (callback != null) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onNext(baseResp);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onError(new Exception("取消支付"));
                    break;
                default:
                    callback.onError(new Exception("支付失败"));
                    break;
            }
        }
    }
}
