/*
 * Builds the splash screen under Robolectric, clicks agree in its consent dialog and checks that
 * the agreement is stored. It then checks that the splash has started the main screen and is
 * finishing, and builds that main screen from the same intent. The test has no backend, so this
 * path must work without the lookup.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.platform.AppPrefs;

/** Launch with no backend: the channel lookup fails, the consent dialog still shows; agree opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void agreeReachesMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog appears after setup returns, so the test polls for it instead of asserting at
        // once.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agress).performClick();
        assertTrue(AppPrefs.isAgree());

        // The main screen is started some time after the click; peek leaves the intent queued, so
        // the get on the next line still returns it.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the intent that the splash sent, so any extras it carries
        // reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.hot_word));
    }
}
