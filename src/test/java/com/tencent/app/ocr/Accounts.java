package com.tencent.app.ocr;

import android.app.Activity;
import android.widget.Button;

import com.tencent.app.ocr.model.UserInfo;

import app.ocr.api.AppApi;
import app.platform.AppPrefs;
import stubs.server.BackendServer;

/** Accounts on the backend stand-in for tests that need a signed-in user, and finding buttons by their text. */
public final class Accounts {
    public static final int MONTH = 1;
    public static final int YEAR = 2;
    public static final int LIFETIME = 3;

    private Accounts() {}

    /** SMS sign-in through the app's API; stores user and token as the login screens do. */
    public static UserInfo signIn(BackendServer backend, String mobile) {
        AppApi api = AppApi.getInstance();
        api.sendSms(mobile, "mobilelogin").blockingFirst();
        UserInfo user = api.loginWithMobile(mobile, backend.smsCode(mobile)).blockingFirst().getData().getUser();
        AppPrefs.setUserToken(user.getToken());
        AppPrefs.saveUserInfo(user);
        return user;
    }

    /** Buys a package for the signed-in user; only test code like this marks an order paid. */
    public static BackendServer.Order buyPaid(BackendServer backend, int packageId) {
        String orderNo = AppApi.getInstance().buyPackage(packageId).blockingFirst().getData().getOrderNo();
        for (BackendServer.Order order : backend.orders) {
            if (order.orderNo.equals(orderNo)) {
                order.status = 1;
                return order;
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    public static Button button(Activity activity, String text) {
        Button button = (Button) TestSupport.findText(activity.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        return button;
    }
}
