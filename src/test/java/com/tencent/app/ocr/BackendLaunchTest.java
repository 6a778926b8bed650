/*
 * Checks app start against the backend that WithBackend provides. After signing in and buying
 * through Accounts, refreshPackageAtStart makes the application load the user's package, and the
 * test polls AppPrefs until the asynchronous load stores it. The first test then builds the splash
 * screen, which sets the ad and trial flags before its consent dialog appears. It accepts that
 * dialog and follows the started intent into the main screen. The second test checks which of
 * several orders becomes the stored package, and that the package is cleared once no order is
 * owned.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.platform.AppPrefs;
import stubs.server.BackendServer;

/** Launch with the backend stand-in up: channel flags, consent, main screen; the signed-in user's package refresh. */
@RunWith(RobolectricTestRunner.class)
public class BackendLaunchTest extends WithBackend {
    /** What TheApplication.onCreate runs last; the Application was created before the test could sign in. */
    private static void refreshPackageAtStart() {
        ((TheApplication) RuntimeEnvironment.getApplication()).loadUserPackage();
    }

    @Test
    public void launchStoresChannelFlagsAndRefreshesThePackage() {
        Accounts.signIn(backend, "13600000001");
        BackendServer.Order paid = Accounts.buyPaid(backend, Accounts.YEAR);
        refreshPackageAtStart();
        // The package load runs off the test thread, so the test polls until AppPrefs holds a
        // package instead of reading it at once.
        TestSupport.waitFor(() -> AppPrefs.getUserPackage() != null);
        assertEquals(paid.orderNo, AppPrefs.getUserPackage().getOrderNo());
        assertTrue(AppPrefs.isVip());

        // The ad flag is still false here, so the true value checked after the splash can only
        // come from the splash's own startup.
        assertFalse(AppPrefs.hasAd());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppPrefs.hasAd()); // the manifest's channel "official" in stubs/data/app.json
        assertTrue(AppPrefs.isTrial());
        // Clicking the dialog's agree button is what records consent, checked on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.agress).performClick();
        assertTrue(AppPrefs.isAgree());

        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null); // after the splash ad
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen opens on the first page of its pager.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void packageRefreshPrefersLifetimeElseLatestExpiry() {
        Accounts.signIn(backend, "13600000002");
        BackendServer.Order year = Accounts.buyPaid(backend, Accounts.YEAR);
        BackendServer.Order month = Accounts.buyPaid(backend, Accounts.MONTH);
        refreshPackageAtStart();
        TestSupport.waitFor(() -> AppPrefs.getUserPackage() != null);
        // With a year and a month plan both bought, the year order is stored, the one with the
        // later expiry.
        assertEquals(year.orderNo, AppPrefs.getUserPackage().getOrderNo());

        BackendServer.Order lifetime = Accounts.buyPaid(backend, Accounts.LIFETIME);
        // The stored package is cleared first, so the wait below passes only once the new refresh
        // has stored a package; otherwise the old year package would satisfy it at once.
        AppPrefs.clearPackage();
        refreshPackageAtStart();
        TestSupport.waitFor(() -> AppPrefs.getUserPackage() != null);
        assertEquals(lifetime.orderNo, AppPrefs.getUserPackage().getOrderNo());
        // An expiry of -1 marks the lifetime package, which wins over any dated one.
        assertEquals(-1, AppPrefs.getUserPackage().getExpiresTime());

        year.status = 0; // nothing owned any more: the stored package is cleared
        month.status = 0;
        lifetime.status = 0;
        // With every order at status 0 the refresh stores nothing, so the wait is for the package
        // to turn null.
        refreshPackageAtStart();
        TestSupport.waitFor(() -> AppPrefs.getUserPackage() == null);
        assertNull(AppPrefs.getUserPackage());
    }
}
