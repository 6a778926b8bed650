/*
 * Drives the images-to-PDF screen under Robolectric. Each test answers the picker that the screen
 * opens on start with LocalMedia entries, then reads the activity's selectedPaths, title and
 * RecyclerView holders. Helpers simulate a long-press drag with timed MotionEvents and store a
 * user package in AppPrefs to pass or block the VIP gate. The generated PDF is reloaded with
 * pdfbox to check page sizes, and opening and sharing go through the action sheet shown after
 * generation.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.ui.OpenVipActivity;
import com.tencent.app.ocr.ui.PicToPDFActivity;
import com.tencent.app.ocr.ui.PicToPDFActivity.PicToPDFAdapter.PicViewHolder;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.platform.AppPrefs;
import common.dialog.sheet.ActionSheet;

/** Images to PDF: picking (webp made jpg), numbers and sizes, drag, delete, the VIP/trial gate, the PDF, open/share. */
@RunWith(RobolectricTestRunner.class)
public class PicToPdfTest {
    /**
     * Source images are written here; a converted webp is expected under files/Documents instead.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // Storage is granted before any activity is built, because pick() asserts that the picker
        // opens straight from setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Per Pictures.resetPicker, the picker ignores an open within 800 ms of the last one, even
        // across tests, so the timer is cleared first.
        Pictures.resetPicker();
    }

    @Test
    public void picksReordersDeletesAndMakesPdfToOpenAndShare() throws Exception {
        File a = TestFiles.image(new File(dir, "a.jpg"), 300, 200, Bitmap.CompressFormat.JPEG);
        File b = TestFiles.image(new File(dir, "b.jpg"), 200, 300, Bitmap.CompressFormat.JPEG);
        File c = TestFiles.image(new File(dir, "c.webp"), 240, 240, Bitmap.CompressFormat.WEBP);
        PicToPDFActivity activity = pick(media(a, "image/jpeg"), media(b, "image/jpeg"), media(c, "image/webp"));

        assertEquals("图片转PDF（3张）", activity.titleView.getText().toString());
        // The webp entry is replaced by a JPEG in the documents folder, named with a 14-digit
        // stamp and its index in the selection, here 2.
        String webpAsJpg = activity.selectedPaths.get(2);
        assertTrue(webpAsJpg, webpAsJpg.matches(".*/files/Documents/\\d{14}_2\\.jpg"));
        // A width of 240 shows that the converted file still holds the picked picture.
        assertEquals(240, BitmapFactory.decodeFile(webpAsJpg).getWidth());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        List<String> shown = new ArrayList<>();
        // Four holders: the three images plus a trailing add tile, which shows "+" with an empty
        // size and visibility 8 (GONE); the image tiles show visibility 0 (VISIBLE).
        for (int i = 0; i < 4; i++) {
            PicViewHolder holder = (PicViewHolder) list.findViewHolderForAdapterPosition(i);
            shown.add(holder.numView.getText() + " " + holder.sizeView.getText() + " " + holder.deleteView.getVisibility());
        }
        assertEquals(Arrays.asList("1 " + size(a) + " 0", "2 " + size(b) + " 0", "3 " + size(new File(webpAsJpg)) + " 0", "+  8"), shown);

        // Dragging item 0 past item 1 swaps the first two paths, giving b, a, webp.
        drag(list, 0, 1);
        assertEquals(Arrays.asList(b.getPath(), a.getPath(), webpAsJpg), activity.selectedPaths);
        ((PicViewHolder) list.findViewHolderForAdapterPosition(1)).deleteView.performClick();
        assertEquals(Arrays.asList(b.getPath(), webpAsJpg), activity.selectedPaths);
        assertEquals("图片转PDF（2张）", activity.titleView.getText().toString());

        // An order that expires at -1 is stored; this first generation still goes through, as the
        // trial test shows the first generation is served.
        savePackage(-1);
        View ok = TestSupport.findText(activity.getWindow().getDecorView(), "生成PDF");
        ActionSheet sheet = TestFiles.sheetAfter(ok);
        // The PDF name is a bare 14-digit stamp, with no index suffix.
        File[] pdfs = new File(AppPrefs.getDocumentsDir()).listFiles((d, name) -> name.matches("\\d{14}\\.pdf"));
        assertEquals(1, pdfs.length);
        List<String> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdfs[0])) {
            doc.getPages().forEach(page -> pages.add(page.getMediaBox().getWidth() + "x" + page.getMediaBox().getHeight()));
        }
        // Each page takes its image's pixel size in points: b gives 200x300 and the webp gives
        // 240x240; a was deleted, so it has no page.
        assertEquals(Arrays.asList("200.0x300.0", "240.0x240.0"), pages);

        // Earlier starts are cleared so that the next started activity is the one this sheet click
        // sends.
        shadowOf(activity).clearNextStartedActivities();
        TestSupport.click(sheet.getWindow().getDecorView(), "打开PDF");
        assertFalse(sheet.isShowing());
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_VIEW, "application/pdf", pdfs[0].getName());
        // Clicking generate again shows a fresh sheet; the share is checked only by its ".pdf"
        // suffix, since the file comes from this second generation.
        TestSupport.click(TestFiles.sheetAfter(ok).getWindow().getDecorView(), "分享PDF");
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND, "application/pdf", ".pdf");
    }

    @Test
    public void webpImagesOfOneSelectionKeepTheirOwnPictures() throws Exception {
        // Two webp files in one selection must each convert to their own JPEG; widths 240 and 120
        // show that neither path holds the other's picture.
        File c = TestFiles.image(new File(dir, "c.webp"), 240, 240, Bitmap.CompressFormat.WEBP);
        File d = TestFiles.image(new File(dir, "d.webp"), 120, 80, Bitmap.CompressFormat.WEBP);
        PicToPDFActivity activity = pick(media(c, "image/webp"), media(d, "image/webp"));
        assertEquals(240, BitmapFactory.decodeFile(activity.selectedPaths.get(0)).getWidth());
        assertEquals(120, BitmapFactory.decodeFile(activity.selectedPaths.get(1)).getWidth());
    }

    @Test
    public void trialServesOnceThenOnlyUnexpiredVipPasses() throws Exception {
        PicToPDFActivity activity = pick(media(TestFiles.image(new File(dir, "a.jpg"), 100, 100, Bitmap.CompressFormat.JPEG), "image/jpeg"));
        View ok = TestSupport.findText(activity.getWindow().getDecorView(), "生成PDF");
        // The trial is on at first and the first generation uses it up.
        assertTrue(AppPrefs.isTrial());
        TestFiles.sheetAfter(ok);
        assertFalse(AppPrefs.isTrial());

        // With no package stored and the trial spent, the next click is blocked.
        assertBlocked(activity, ok);
        // Expiry is kept in seconds since the epoch as an int, so the current time is converted
        // the same way.
        int now = (int) (System.currentTimeMillis() / 1000);
        savePackage(now + 3600);
        TestFiles.sheetAfter(ok);
        // An expiry one minute in the past blocks again, while one hour ahead passed.
        savePackage(now - 60);
        assertBlocked(activity, ok);
    }

    /**
     * Path and realPath are both the plain file path here, whereas Pictures.pick uses a content
     * URI for path.
     */
    private static LocalMedia media(File file, String mime) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setMimeType(mime);
        return media;
    }

    /** Opens the screen (it asks for storage, then opens the picker) and returns these as the picker's result. */
    private static PicToPDFActivity pick(LocalMedia... picked) {
        // Setup runs onCreate, which with storage granted launches the picker for a result.
        PicToPDFActivity activity = Robolectric.buildActivity(PicToPDFActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // putIntentResult packs the list into a result intent, and receiveResult delivers it to
        // the activity's onActivityResult.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(picked))));
        // Idling runs whatever the result handling posted, so the title, paths and list are up to
        // date on return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String size(File file) {
        // Size is shown in MiB to two decimals, e.g. 524288 bytes gives "0.50M"; the default
        // locale formats the number, as the screen is expected to do.
        return String.format("%.2f", file.length() / (1024 * 1024f)) + "M";
    }

    /** Long-presses item from and drags it past item to. */
    private static void drag(RecyclerView list, int from, int to) {
        View start = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        float x = start.getLeft() + start.getWidth() / 2f;
        float y = start.getTop() + start.getHeight() / 2f;
        // dx moves the start item so its right edge ends 10 px past the target's right edge, which
        // is enough to cross it.
        float dx = target.getRight() - start.getRight() + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding longer than the long-press timeout makes the list treat the press as a long
        // press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The move is split into five steps of dx/5, each followed by 20 ms of looper time, so the
        // list sees a gradual drag.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // The looper runs on after release so the drop and any settle animation finish before the
        // paths are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void assertBlocked(PicToPDFActivity activity, View ok) {
        // assertSame on this dialog shows that the blocked click opened no loading dialog or
        // sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clearNextStartedActivities();
        ok.performClick();
        assertEquals("该功能需要开通VIP", ShadowToast.getTextOfLatestToast());
        assertEquals(OpenVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * The order number is derived from the expiry, e.g. "T-1" for -1, so each call stores a
     * distinct order.
     */
    private static void savePackage(int expiresTime) {
        UserPackage userPackage = new UserPackage();
        userPackage.setOrderNo("T" + expiresTime);
        userPackage.setExpiresTime(expiresTime);
        AppPrefs.saveUserPackage(userPackage);
    }
}
