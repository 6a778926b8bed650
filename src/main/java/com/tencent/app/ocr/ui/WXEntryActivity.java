/*
 * Receives the results that the WeChat open SDK sends back to the app. Each intent, whether from
 * the first launch or a later delivery, is passed through an API object built for the app id in
 * resources. Login and payment responses are forwarded to WeChatManager. The screen shows nothing
 * and finishes after every request or response.
 */
package com.tencent.app.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.app.ocr.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.platform.WeChatManager;

/**
 * 处理微信回调消息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_appid));
        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WeChatManager.onLoginResponse(baseResp);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeChatManager.onPayResponse(baseResp);
        }
        finish();
    }
}
