/*
 * Checks MainActivity's home page. The banner's visible page opens OpenVipActivity for a user
 * without a package and starts nothing for a lifetime VIP. Each of the eleven entry views starts
 * its screen with the expected extras. The entry table is checked row by row against the intents
 * Robolectric records, with the view's resource entry name as the message, so a failing row names
 * its entry.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.ui.CaptureActivity;
import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.OpenVipActivity;
import com.tencent.app.ocr.ui.PicToPDFActivity;
import com.tencent.app.ocr.ui.SearchFileActivity;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.platform.AppPrefs;

/** The home screen: the open-VIP banner and the eleven entries, each opening its screen with its extras. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void bannerAndEntriesOpenTheirScreens() {
        // Reset statics leave no stored package, so the user starts as a non-VIP.
        assertFalse(AppPrefs.isVip());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        // the open-VIP banner: a non-VIP user sees it first; a tap opens the VIP page
        bannerPage(main).performClick();
        assertEquals(OpenVipActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // entry -> expected screen, "index" extra (-1: none), "type" extra (Integer, String or null)
        Object[][] entries = {
                {R.id.hot_word, CaptureActivity.class, 0, 0},
                {R.id.hot_scan, CaptureActivity.class, 2, null},
                {R.id.hot_pictopdf, PicToPDFActivity.class, -1, null},
                {R.id.hot_more, CaptureActivity.class, 1, null},
                {R.id.hot_write, CaptureActivity.class, 0, 1},
                {R.id.other_pdftoword, SearchFileActivity.class, -1, "pdf_to_word"},
                {R.id.other_excel, CaptureActivity.class, 4, null},
                {R.id.other_translate, CaptureActivity.class, 5, null},
                {R.id.other_morescan, CaptureActivity.class, 3, null},
                {R.id.other_card, CaptureActivity.class, 6, null},
                {R.id.other_pdfcompress, SearchFileActivity.class, -1, "compress"},
        };
        for (Object[] entry : entries) {
            // Each click is followed at once by getNextStartedActivity, which consumes the intent,
            // so rows do not see each other's intents.
            main.findViewById((Integer) entry[0]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            String name = main.getResources().getResourceEntryName((Integer) entry[0]);
            assertEquals(name, ((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // getIntExtra returns -1 when the extra is absent, matching the -1 rows.
            assertEquals(name, entry[2], intent.getIntExtra("index", -1));
            // Reading type as an Object lets Integer and String rows compare by value; with no
            // extras at all, the type is null.
            Object type = intent.getExtras() == null ? null : intent.getExtras().get("type");
            assertEquals(name, entry[3], type);
        }
    }

    @Test
    public void vipBannerOpensNothing() {
        UserPackage lifetime = new UserPackage();
        lifetime.setOrderNo("H1");
        // An expiry of -1 marks a lifetime package, which counts as VIP.
        lifetime.setExpiresTime(-1);
        AppPrefs.saveUserPackage(lifetime);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bannerPage(main).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The banner page on screen. */
    private static View bannerPage(MainActivity main) {
        Banner banner = main.findViewById(R.id.banner);
        // The first child of ViewPager2 is the RecyclerView holding the banner pages.
        ViewGroup pages = (ViewGroup) banner.getViewPager2().getChildAt(0);
        // Pages are added after layout, so the test polls until at least one exists.
        TestSupport.waitFor(() -> pages.getChildCount() > 0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The page whose left edge is at 0 is the one on screen; its neighbours are offset.
            if (pages.getChildAt(i).getLeft() == 0) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page on screen");
    }
}
