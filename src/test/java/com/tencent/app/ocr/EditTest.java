/*
 * Drives EditActivity, opened by open() with a picture path and a recognition type, through text
 * buttons found by tap(). The first test rotates the shown bitmap, selects the full-image crop and
 * scans on the free trial. It then checks that the trial is spent, that the crop is written back
 * over the picture, and that WordResultActivity gets the path and type. The second test spends the
 * trial first and checks the gate: no package or an expired one leads to OpenVipActivity, while a
 * running one lets pictrans go on to WordTranslateActivity with the spinner positions. vip()
 * stores a package whose expiry is in epoch seconds.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.ui.EditActivity;
import com.tencent.app.ocr.ui.OpenVipActivity;
import com.tencent.app.ocr.ui.WordResultActivity;
import com.tencent.app.ocr.ui.WordTranslateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.platform.AppPrefs;

/** The editor between capture and recognition: rotate, full-image crop, and the VIP-or-trial gate on scan. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static EditActivity open(File picture, String type) {
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), EditActivity.class)
                .putExtra("path", picture.getPath()).putExtra("type", type);
        return Robolectric.buildActivity(EditActivity.class, start).setup().get();
    }

    private static void tap(EditActivity edit, String text) {
        ArrayList<View> found = new ArrayList<>();
        edit.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any text containing the string, ignoring case, so the list is
        // narrowed to exact matches and must hold exactly one view, with the text as the failure
        // message.
        found.removeIf(view -> !text.contentEquals(((TextView) view).getText()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    private static Bitmap shown(EditActivity edit) {
        // Reads the bitmap shown in the crop view; the cast fails if the drawable is not a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_crop)).getDrawable()).getBitmap();
    }

    private static void vip(long expires) {
        UserPackage userPackage = new UserPackage();
        userPackage.setOrderNo("E1");
        // UserPackage takes an int expiry, so the seconds value is narrowed here.
        userPackage.setExpiresTime((int) expires);
        AppPrefs.saveUserPackage(userPackage);
    }

    @Test
    public void rotateCropAndScanWithTrial() throws Exception {
        File picture = Pictures.jpeg(ApplicationProvider.getApplicationContext(), "scan.jpg", 600, 400);
        EditActivity edit = open(picture, "accurate");
        // While the trial is unused, the one-free tip is shown.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.onefee).getVisibility());
        assertEquals(edit.getString(R.string.tip_one_free), ((TextView) edit.findViewById(R.id.oneVip)).getText().toString());

        tap(edit, "右转");
        // A right turn of the 600x400 picture gives width 400; the left turn restores 600.
        assertEquals(400, shown(edit).getWidth());
        tap(edit, "左转");
        assertEquals(600, shown(edit).getWidth());
        // One more right turn, so the crop is taken from the 400x600 image that the saved file
        // must show.
        tap(edit, "右转");
        tap(edit, "全图");
        tap(edit, "识别");

        // the trial is used up, the crop (the rotated whole image) is saved over the picture
        // (Robolectric's legacy graphics rotate a bitmap's size, not its pixels: only sizes are checked)
        assertFalse(AppPrefs.isTrial());
        Intent result = shadowOf(edit).getNextStartedActivity();
        assertEquals(WordResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(picture.getPath(), result.getStringExtra("path"));
        assertEquals("accurate", result.getStringExtra("type"));
        assertTrue(edit.isFinishing());
        // Decoding the original path gives 400x600, proving the crop replaced the picked file.
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(400, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    @Test
    public void gateAfterTrialAndPictureTranslation() throws Exception {
        // The trial is spent before opening, so the one-free tip is hidden.
        AppPrefs.setTrial(false);
        File picture = Pictures.jpeg(ApplicationProvider.getApplicationContext(), "trans.jpg", 300, 200);
        EditActivity edit = open(picture, "pictrans");
        assertEquals(View.GONE, edit.findViewById(R.id.onefee).getVisibility());
        // For pictrans the title is hidden and the language spinners are shown instead.
        assertEquals(View.GONE, edit.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.pictrans).getVisibility());
        edit.fromSpinner.setSelection(2);
        edit.toSpinner.setSelection(3);

        // trial used, no VIP: the tip and the VIP page, the editor stays
        tap(edit, "识别");
        assertEquals(edit.getString(R.string.open_vip_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(OpenVipActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(edit.isFinishing());

        // an expired package is no VIP
        vip(System.currentTimeMillis() / 1000 - 60);
        tap(edit, "识别");
        assertEquals(OpenVipActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // a running package passes; the translation screen gets the spinner positions
        vip(System.currentTimeMillis() / 1000 + 3600);
        tap(edit, "识别");
        Intent trans = shadowOf(edit).getNextStartedActivity();
        assertEquals(WordTranslateActivity.class.getName(), trans.getComponent().getClassName());
        // getIntExtra falls back to -1, so a missing extra fails the check.
        assertEquals(2, trans.getIntExtra("from", -1));
        assertEquals(3, trans.getIntExtra("to", -1));
        assertEquals("pictrans", trans.getStringExtra("type"));
        assertEquals(picture.getPath(), trans.getStringExtra("path"));
        // The passing tap starts only one activity and finishes the editor.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(edit.isFinishing());
    }
}
