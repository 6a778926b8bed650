// Stands in for the WeChat app (not installed here) behind the real WeChat SDK's IWXAPI: set it into
// app.platform.WeChatManager.wxApi. Login answers ERR_OK with a fresh code; payment answers unpaid.
// Answers go as WeChat sends them, through the SDK's MMessageActV2 to <package>.wxapi.WXEntryActivity
// or .WXPayEntryActivity; the stand-in then starts the activity the package manager resolves, as
// Android would.
package stubs.server;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.utils.ILog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.UUID;

public class WeChatStandIn implements IWXAPI {

    @Override
    public boolean sendReq(BaseReq req) {
        // Answers at once without opening any WeChat screen, where the real SDK hands the request
        // to the WeChat app, which answers later.
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = UUID.randomUUID().toString().replace("-", "");
            resp.state = ((SendAuth.Req) req).state;
            answer(resp, null);
        } else if (req instanceof PayReq) {
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_COMM;
            resp.errStr = "未支付";
            resp.prepayId = ((PayReq) req).prepayId;
            answer(resp, ".wxapi.WXPayEntryActivity");
        }
        return true;
    }

    private static void answer(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry == null ? null : app.getPackageName() + entry;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityInfo target = app.getPackageManager().resolveActivity(sent, 0).activityInfo;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Robolectric.buildActivity(Class.forName(target.targetActivity).asSubclass(Activity.class), sent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public boolean sendReq(BaseReq req, SendReqCallback callback) {
        return sendReq(req);
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Always returns false and never calls the handler, whereas the real SDK reads a WeChat
        // answer from the intent and passes it to the handler.
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true, where the real SDK checks whether WeChat is installed; getWXAppSupportAPI
        // below gives 0 instead of the installed WeChat's API level.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return 0;
    }

    @Override
    public boolean openWXApp() {
        return false;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return false;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
