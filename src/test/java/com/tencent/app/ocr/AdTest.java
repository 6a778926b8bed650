package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.garmelio.app.DialogADLayoutView;
import com.garmelio.app.HomeBottomADLayoutView;
import com.garmelio.app.UserCenterADLayoutView;
import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.SplashActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import app.platform.AdManager;
import app.platform.AppPrefs;
import stubs.server.BackendServer;

/** The ad SDK stand-in joined: the splash ad, the home banner ad, the garmelio ad views. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static BackendServer backend;

    /** The backend needs the manifest, so it starts with the first test (start returns the running one). */
    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.backend();
        sdkDown();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The stand-in's init flag and the app's ad loader are static and outlive a test. */
    @After
    public void sdkDown() {
        TestSupport.resetStatics();
        ReflectionHelpers.setStaticField(TTAdSdk.class, "initSuccess", false);
        AdManager.adNative = null;
    }

    @Test
    public void firstLaunchShowsSplashAdThenHomeBannerAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue("the official channel has ads", AppPrefs.hasAd());
        ShadowDialog.getLatestDialog().findViewById(R.id.agress).performClick();
        Intent next = splashAdThenMain(splash);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Banner<?, ?> banner = main.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());
        banner.setCurrentItem(2);
        TestSupport.waitFor(() -> banner.findViewWithTag("ad") != null);
        assertNotNull(TestSupport.findText(banner.findViewWithTag("ad"), "广告"));
    }

    @Test
    public void laterLaunchShowsSplashAdWithoutAsking() {
        AppPrefs.setAgree(true);
        AppPrefs.setHasAd(true);
        AppPrefs.setTrial(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashAdThenMain(splash);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void garmelioAdViewsShowStandInAdOnlyWhenSdkIsUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (ViewGroup view : adViews(activity)) {
            assertEquals(View.GONE, view.getVisibility());
            assertEquals(0, view.getChildCount());
        }
        AdManager.initSdk(RuntimeEnvironment.getApplication()).subscribe();
        for (ViewGroup view : adViews(activity)) {
            assertEquals(View.VISIBLE, view.getVisibility());
            assertNotNull(TestSupport.findText(view, "广告"));
        }
    }

    /** The stand-in splash ad shows in the splash's content, and when its time is over the main screen opens. */
    private static Intent splashAdThenMain(SplashActivity splash) {
        ViewGroup content = splash.findViewById(R.id.content);
        TestSupport.waitFor(() -> TestSupport.findText(content, "广告") != null);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private static List<ViewGroup> adViews(Activity activity) {
        return Arrays.asList(new DialogADLayoutView(activity, null), new HomeBottomADLayoutView(activity, null),
                new UserCenterADLayoutView(activity, null));
    }
}
