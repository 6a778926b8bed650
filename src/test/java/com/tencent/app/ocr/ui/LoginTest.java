/*
 * Drives the login screens with Robolectric against the backend server that WithBackend starts
 * before each test. The phone test works through LoginPhoneActivity's validation toasts, the code
 * countdown, a wrong code and then the code the server recorded, and checks both the stored login
 * and the server's user record. The WeChat tests replace WeChatManager.wxApi with WeChatStandIn.
 * For callback routing, the tests capture WeChatManager.callback through an Observable, so each
 * response passed to WXEntryActivity.onResp can be observed.
 */
package com.tencent.app.ocr.ui;

import com.tencent.app.ocr.WithBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.app.ocr.Accounts;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ocr.text.AgreementSpan;
import app.platform.AppPrefs;
import app.platform.WeChatManager;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import stubs.server.BackendServer;
import stubs.server.WeChatStandIn;

/** Phone and WeChat sign-in through the login screens, WeChat's callback routing, the agreement links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithBackend {
    /**
     * The account signs in and buys a package on the server before the local login is cleared. The
     * package check at the end therefore compares against owned.orderNo, an order that existed
     * before this sign-in.
     */
    @Test
    public void phoneLoginChecksInputThenSignsInWithTheSentCode() {
        String mobile = "13500000001";
        Accounts.signIn(backend, mobile);
        BackendServer.Order owned = Accounts.buyPaid(backend, Accounts.LIFETIME);
        AppPrefs.clearLogin(); // an existing customer who signs in again on this device

        // LoginPhoneActivity is built from the intent that the phone button started, so the screen
        // opens exactly as that click requested.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Accounts.button(login, "手机号登录").performClick();
        LoginPhoneActivity screen = Robolectric.buildActivity(LoginPhoneActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Button submit = Accounts.button(screen, "登录");
        EditText phone = screen.findViewById(R.id.phone);
        EditText code = screen.findViewById(R.id.code);

        // Each submit meets one more condition than the previous one: first the agreement
        // checkbox, then the phone number, then the code. This way each toast comes from the next
        // check in turn.
        submit.performClick();
        assertEquals(screen.getString(R.string.login_user_privacy_tip), ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        phone.setText("12345678901");
        submit.performClick();
        assertEquals(screen.getString(R.string.login_phone_error), ShadowToast.getTextOfLatestToast());
        phone.setText(mobile);
        submit.performClick();
        assertEquals(screen.getString(R.string.login_code_error), ShadowToast.getTextOfLatestToast());

        // Requesting a code disables the button and starts a countdown. After one simulated second
        // the label must read "59s".
        TextView codeGet = screen.findViewById(R.id.codeGet);
        codeGet.performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.login_code_success)));
        assertFalse(codeGet.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", codeGet.getText().toString());

        // The test enters a code that differs from the sent one: "1111" if the server sent "0000",
        // otherwise "0000". This guarantees the first attempt is wrong and leaves the user logged
        // out.
        String sent = backend.smsCode(mobile);
        code.setText(sent.equals("0000") ? "1111" : "0000");
        submit.performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.login_code_fail)));
        assertFalse(AppPrefs.isLogin());

        // With the right code, the stored token maps to this mobile on the server, the local user
        // and package match, and both login screens finish.
        code.setText(sent);
        submit.performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.login_success)));
        assertTrue(AppPrefs.isLogin());
        assertEquals(mobile, backend.userByToken(AppPrefs.getUserToken()).mobile);
        assertEquals(mobile, AppPrefs.getUserInfo().getMobile());
        assertEquals(owned.orderNo, AppPrefs.getUserPackage().getOrderNo());
        assertTrue(screen.isFinishing());
        assertTrue(login.isFinishing());
    }

    /**
     * The agreement box is ticked first, so both clicks below go on to the WeChat sign-in path.
     */
    @Test
    public void wechatLoginFailsWithoutWeChatAndSignsInThroughIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        Button wechat = Accounts.button(login, "微信登录");

        wechat.performClick(); // the real SDK: WeChat is not installed here
        TestSupport.waitFor(() -> ShadowToast.showedToast("微信登录失败"));
        assertFalse(AppPrefs.isLogin());

        // With WeChatStandIn in place, the same click succeeds. The server user behind the stored
        // token has an openid starting with "o" and the nickname that was saved locally.
        WeChatManager.wxApi = new WeChatStandIn();
        wechat.performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("微信登录成功"));
        BackendServer.User user = backend.userByToken(AppPrefs.getUserToken());
        assertTrue(user.openid.startsWith("o"));
        assertEquals(user.nickname, AppPrefs.getUserInfo().getNickname());
        assertTrue(login.isFinishing());
    }

    /**
     * Auth responses emit their code on ERR_OK. ERR_USER_CANCEL and ERR_AUTH_DENIED both fail with
     * "取消登录", and ERR_COMM fails with "登录失败". Pay responses emit the PayResp itself on ERR_OK and
     * otherwise fail with a cancel or failure message.
     */
    @Test
    public void wxEntryRoutesLoginAndPayResponses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        respond(entry, auth(BaseResp.ErrCode.ERR_OK, "code1")).assertValue("code1");
        assertTrue(entry.isFinishing());
        respond(entry, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)).assertError(e -> e.getMessage().equals("取消登录"));
        respond(entry, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).assertError(e -> e.getMessage().equals("取消登录"));
        respond(entry, auth(BaseResp.ErrCode.ERR_COMM, null)).assertError(e -> e.getMessage().equals("登录失败"));

        PayResp paid = pay(BaseResp.ErrCode.ERR_OK);
        respond(entry, paid).assertValue(paid);
        respond(entry, pay(BaseResp.ErrCode.ERR_USER_CANCEL)).assertError(e -> e.getMessage().equals("取消支付"));
        respond(entry, pay(BaseResp.ErrCode.ERR_COMM)).assertError(e -> e.getMessage().equals("支付失败"));

        respond(entry, new SendMessageToWX.Resp()).assertEmpty(); // other responses are not passed on
    }

    /**
     * The agreement text must carry exactly two AgreementSpans. Each span is identified by the
     * characters it covers, and it starts WebViewActivity with the title and URL that match its
     * label.
     */
    @Test
    public void agreementLinksOpenTheWebPage() {
        LoginPhoneActivity screen = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        TextView agreement = screen.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        AgreementSpan[] spans = text.getSpans(0, text.length(), AgreementSpan.class);
        assertEquals(2, spans.length);

        Intent page = null;
        for (AgreementSpan span : spans) {
            String word = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            boolean isAgreement = word.equals(screen.getString(R.string.user_agreement_t));
            assertTrue(isAgreement || word.equals(screen.getString(R.string.privacy_policy_t)));
            span.onClick(agreement);
            page = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(screen.getString(isAgreement ? R.string.user_agreement : R.string.privacy_policy),
                    page.getStringExtra("title"));
            assertEquals(screen.getString(isAgreement ? R.string.agreement_url : R.string.privacy_url),
                    page.getStringExtra("url"));
        }

        // The page opened here is the intent from whichever span was clicked last. Its title view
        // and loaded URL must equal the extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("title"), ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Subscribing runs the create lambda at once, so WeChatManager.callback holds this observer's
     * emitter before onResp is called. Each call uses a fresh observer, so every assertion sees
     * only its own response.
     */
    private static TestObserver<Object> respond(WXEntryActivity entry, BaseResp resp) {
        TestObserver<Object> caller = Observable.create(emitter -> WeChatManager.callback = emitter).test();
        entry.onResp(resp);
        return caller;
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }
}
