/*
 * Checks the Mine tab of MainActivity and AppPrefs' VIP rules without any server. Login and
 * package state are written straight into AppPrefs, and the tab is made to reread them by pausing
 * and resuming the activity. The first test covers the tab's entries and what it shows when logged
 * out, logged in and VIP, plus cache cleaning and logout. The second test sets AppPrefs' expiry
 * and legacy preference flags directly and reads isVip.
 */
package com.tencent.app.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.platform.AppPrefs;

/** The Mine tab in its logged-out, logged-in and VIP states, its entries, and the VIP rules it reads. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Clears the static paths, activity list and FileProvider cache that would otherwise carry
     * over from an earlier test's files dir.
     */
    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void mineTabFollowsLoginAndVipState() throws Exception {
        // Page 1 of the pager is selected, and the root view is taken from whichever attached
        // fragment is a MineFragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        View root = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                root = fragment.requireView();
            }
        }

        // When logged out, the order entry leads to LoginActivity, not the order list.
        assertShown(root, R.id.unlogin, R.id.openVipLayout);
        assertHidden(root, R.id.userInfo, R.id.logout);
        assertEquals(LoginActivity.class, clickStarts(main, root, R.id.order));
        assertEquals(ContactActivity.class, clickStarts(main, root, R.id.contact));
        root.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(main.getString(R.string.privacy_policy), privacy.getStringExtra("title"));
        assertEquals(main.getString(R.string.privacy_url), privacy.getStringExtra("url"));
        root.findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        // One file is created in each of the documents and pictures dirs, and cleaning must leave
        // both dirs empty. The wait polls the looper until the cleaned toast has shown.
        File doc = new File(AppPrefs.getDocumentsDir(), "scan.pdf");
        File picture = new File(AppPrefs.getPicturesDir(), "scan.jpg");
        assertTrue(doc.createNewFile() && picture.createNewFile());
        root.findViewById(R.id.clean).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.mine_cleaned)));
        assertEquals(0, doc.getParentFile().list().length);
        assertEquals(0, picture.getParentFile().list().length);

        // A saved user plus a token counts as logged in. Without a package, the open-VIP entry
        // still shows, the VIP icon stays hidden, and order now opens OrderActivity.
        UserInfo user = new UserInfo();
        user.setNickname("小明");
        AppPrefs.saveUserInfo(user);
        AppPrefs.setUserToken("token");
        controller.pause().resume();
        assertShown(root, R.id.userInfo, R.id.openVipLayout, R.id.logout);
        assertHidden(root, R.id.unlogin, R.id.iconVip);
        assertEquals("小明", ((TextView) root.findViewById(R.id.username)).getText().toString());
        assertEquals(OrderActivity.class, clickStarts(main, root, R.id.order));

        // An expiry of -1 is read as a lifetime package, so the VIP icon shows and the open-VIP
        // entry is hidden.
        UserPackage lifetime = new UserPackage();
        lifetime.setOrderNo("1");
        lifetime.setExpiresTime(-1);
        AppPrefs.saveUserPackage(lifetime);
        controller.pause().resume();
        assertShown(root, R.id.iconVip);
        assertHidden(root, R.id.openVipLayout);

        // Logout asks for confirmation first. The test presses the positive button and idles the
        // looper before checking that the token is gone and the logged-out layout is back.
        root.findViewById(R.id.logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.isLogin());
        assertNull(AppPrefs.getUserToken());
        assertShown(root, R.id.unlogin, R.id.openVipLayout);
        assertHidden(root, R.id.userInfo, R.id.logout);
    }

    /**
     * Expiry is in seconds: now + 60 counts as VIP. Now - 60 does not, even though the legacy
     * "vip" flag is set in between.
     */
    @Test
    public void vipReadsExpiryInSecondsAndLegacyFlags() {
        long now = System.currentTimeMillis() / 1000;
        UserPackage stored = new UserPackage();
        stored.setOrderNo("1");
        stored.setExpiresTime((int) (now + 60));
        AppPrefs.saveUserPackage(stored);
        assertTrue(AppPrefs.isVip());
        AppPrefs.prefs.edit().putBoolean("vip", true).commit();
        stored.setExpiresTime((int) (now - 60));
        AppPrefs.saveUserPackage(stored);
        assertFalse(AppPrefs.isVip()); // a stored order wins over the legacy flags

        AppPrefs.clearPackage(); // without an order, each legacy flag means a lifetime package
        assertEquals(-1, AppPrefs.getUserPackage().getExpiresTime());
        assertEquals("终身VIP", AppPrefs.getUserPackage().getPackageTitle());
        assertTrue(AppPrefs.isVip());
        // Each legacy store is checked on its own: prefs "vip", garmeLioPrefs "VIP", and
        // sharePrefs "isVip", where "1" means VIP and "2" does not.
        AppPrefs.prefs.edit().remove("vip").commit();
        AppPrefs.garmeLioPrefs.edit().putBoolean("VIP", true).commit();
        assertTrue(AppPrefs.isVip());
        AppPrefs.garmeLioPrefs.edit().remove("VIP").commit();
        AppPrefs.sharePrefs.edit().putString("isVip", "2").commit();
        assertFalse(AppPrefs.isVip());
        AppPrefs.sharePrefs.edit().putString("isVip", "1").commit();
        assertTrue(AppPrefs.isVip());
    }

    /**
     * Clicks the view and loads, by name, the class of the activity that the click started.
     */
    private static Class<?> clickStarts(MainActivity main, View root, int id) throws ClassNotFoundException {
        root.findViewById(id).performClick();
        return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertShown(View root, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
    }

    private static void assertHidden(View root, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
    }
}
