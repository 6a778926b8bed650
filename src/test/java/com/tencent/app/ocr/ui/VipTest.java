/*
 * Drives OpenVipActivity and OrderActivity against the backend server that WithBackend starts
 * before each test. The purchase test checks the three listed packages, the selection colours and
 * the login gate. It also checks that a signed-in purchase leaves an unpaid order on the server
 * and a PayReq recorded by a WeChatStandIn subclass. The order test makes three purchases, two
 * through Accounts.buyPaid and one only ordered through AppApi, and checks each row of the order
 * list.
 */
package com.tencent.app.ocr.ui;

import com.tencent.app.ocr.WithBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.app.ocr.Accounts;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ocr.api.AppApi;
import app.platform.AppPrefs;
import app.platform.WeChatManager;
import stubs.server.BackendServer;
import stubs.server.WeChatStandIn;

/** Buying VIP (package list, order, WeChat pay) and the order list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends WithBackend {
    @Test
    public void openVipListsPackagesAndHandsTheOrderToWeChat() {
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        LinearLayout list = vip.findViewById(R.id.packageList);
        // Package rows arrive asynchronously, so the test polls for three children. For the year
        // row, 88.80 / 12 = 7.40 per month, and its original price 216 equals 18 × 12.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("月度会员", text(list, 0, R.id.title));
        assertEquals("年度会员", text(list, 1, R.id.title));
        assertEquals("永久会员", text(list, 2, R.id.title));
        assertEquals("18元/月", text(list, 0, R.id.month));
        assertEquals("7.40元/月", text(list, 1, R.id.month));
        assertEquals("现价 ¥88.80", text(list, 1, R.id.price));
        assertEquals("原价 ¥216", text(list, 1, R.id.originalPrice));
        assertEquals("0.01元/月", text(list, 2, R.id.month));

        // Selecting the third package turns its title orange, while the first title stays black.
        list.getChildAt(2).performClick();
        int orange = vip.getResources().getColor(android.R.color.holo_orange_dark);
        assertEquals(orange, ((TextView) list.getChildAt(2).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(vip.getResources().getColor(android.R.color.black),
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());

        // Before signing in, paying shows the login tip and starts LoginActivity.
        Button pay = Accounts.button(vip, "立即开通");
        pay.performClick();
        assertEquals(vip.getString(R.string.open_vip_login_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // The subclass records each request before passing it on, so the PayReq the activity sends
        // can be inspected afterwards.
        UserInfo user = Accounts.signIn(backend, "13700000001");
        List<BaseReq> sent = new ArrayList<>();
        WeChatManager.wxApi = new WeChatStandIn() {
            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return super.sendReq(req);
            }
        };
        // After the click, the server holds one lifetime order with status 0, and the PayReq's
        // prepayId is "wx" followed by that order number. The click still ends in the "支付失败"
        // toast, with the dialog closed, the screen open and no VIP stored.
        pay.performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("支付失败"));
        List<BackendServer.Order> orders = backend.ordersOf(user.getToken());
        assertEquals(1, orders.size());
        assertEquals(Accounts.LIFETIME, orders.get(0).packageId);
        assertEquals(0, orders.get(0).status);
        assertEquals("wx" + orders.get(0).orderNo, ((PayReq) sent.get(0)).prepayId);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(vip.isFinishing());
        assertFalse(AppPrefs.isVip());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void ordersShowStatusAmountAndTimes() {
        Accounts.signIn(backend, "13700000002");
        BackendServer.Order year = Accounts.buyPaid(backend, Accounts.YEAR);
        BackendServer.Order lifetime = Accounts.buyPaid(backend, Accounts.LIFETIME);
        // The monthly order is placed through AppApi without being paid, and it is read back as
        // the last order on the server.
        AppApi.getInstance().buyPackage(Accounts.MONTH).blockingFirst();
        BackendServer.Order month = backend.orders.get(backend.orders.size() - 1);

        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView recycler = screen.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> recycler.getChildCount() == 3);

        // newest first
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Rows are newest first. The unpaid month order shows its create time and "--" for both
        // update and expiry. The lifetime order shows its update time and "永久", and the year order
        // shows its expiry. Server times are in seconds, hence the * 1000 for Date.
        View row = recycler.getChildAt(0);
        assertEquals("月度会员", text(row, R.id.title));
        assertEquals("未支付", text(row, R.id.status));
        assertEquals("金额：18.0元", text(row, R.id.amount));
        assertEquals(format.format(new Date(month.createTime * 1000)), text(row, R.id.createTime));
        assertEquals("--", text(row, R.id.updateTime));
        assertEquals("--", text(row, R.id.expiresTime));
        row = recycler.getChildAt(1);
        assertEquals("已支付", text(row, R.id.status));
        assertEquals("金额：128.0元", text(row, R.id.amount));
        assertEquals(format.format(new Date(lifetime.updateTime * 1000)), text(row, R.id.updateTime));
        assertEquals("永久", text(row, R.id.expiresTime));
        row = recycler.getChildAt(2);
        assertEquals("年度会员", text(row, R.id.title));
        assertEquals("金额：88.8元", text(row, R.id.amount));
        assertEquals(format.format(new Date(year.expiresTime * 1000)), text(row, R.id.expiresTime));
    }

    /**
     * Reads the text of the view with this id in the given row of the package list.
     */
    private static String text(LinearLayout list, int index, int id) {
        return text(list.getChildAt(index), id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
