/*
 * Tests capture mode 6, where a front and then a back picture are picked. Once both are in, they
 * go to the OCR cloud server from TestSupport.ocrCloud and are written as a two-page PDF in the
 * documents directory. The static cloud is obtained in setUp and stopped once after the class;
 * cloudDownShowsError stops it early and sets it to null, so stopCloud skips it. Access depends on
 * the package and the trial: the camera button needs VIP, while the gallery lets the trial through
 * once. After the PDF is written, an open/share sheet is shown and checked through content URIs
 * whose streams must match the file's length.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.ui.CaptureActivity;
import com.tencent.app.ocr.ui.OpenVipActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import app.platform.AppPrefs;
import stubs.server.OcrCloudServer;

/** ID card pages (capture mode 6): front and back pictures become a two-page PDF through the cloud's card finder. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {
    /**
     * Shared across tests; set to null once a test has stopped it.
     */
    private static OcrCloudServer cloud;

    @AfterClass
    public static void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = TestSupport.ocrCloud();
        TestSupport.resetStatics();
        Pictures.resetPicker();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the application asks the cloud for its access token at start
        TestSupport.waitFor(() -> cloud.tokens.contains(String.valueOf(AppPrefs.getAccessToken())));
    }

    private static CaptureActivity startMode6() {
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class).putExtra("index", 6);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        // startMode6 checks that mode 6 shows the card view with its first-step button, then
        // clicks it to reach the front step.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.cardView).getVisibility());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.idcardFirst).getVisibility());
        capture.findViewById(R.id.idcardFirst).performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.idcardFont).getVisibility());
        return capture;
    }

    @Test
    public void frontAndBackMakePdf() throws Exception {
        CaptureActivity capture = startMode6();
        File front = Pictures.jpeg(capture, "front.jpg", 400, 250);
        File back = Pictures.jpeg(capture, "back.jpg", 400, 250);

        // without VIP the camera button only shows the tip (the trial does not count here)
        capture.findViewById(R.id.capture).performClick();
        // The camera is blocked with the tip even though the trial is still unused.
        assertEquals(capture.getString(R.string.open_vip_tip), ShadowToast.getTextOfLatestToast());

        // the trial lets the gallery open once
        capture.findViewById(R.id.gallery).performClick();
        // Opening the gallery alone spends the trial, before any picture is picked.
        assertFalse(AppPrefs.isTrial());
        // The pick starts no activity: the front is kept, and the screen moves on to the back
        // step.
        assertNull(Pictures.pick(capture, front));
        assertEquals(View.GONE, capture.findViewById(R.id.idcardFont).getVisibility());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.idcardBack).getVisibility());

        // trial used: the VIP page instead of the picker
        ShadowToast.reset();
        capture.findViewById(R.id.gallery).performClick();
        assertEquals(capture.getString(R.string.open_vip_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(OpenVipActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        // Only the VIP page was started; the picker did not open.
        assertNull(shadowOf(capture).getNextStartedActivity());

        // as a VIP the back picture completes the pair
        vip();
        capture.findViewById(R.id.gallery).performClick();
        assertNull(Pictures.pick(capture, back));
        // The wait is for a showing dialog other than the loading dialog, which is the sheet shown
        // after the PDF is written.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != capture.loadingDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(capture.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.idcardFirst).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.idcardBack).getVisibility());

        File[] pdfs = new File(AppPrefs.getDocumentsDir()).listFiles();
        assertEquals(1, pdfs.length);
        File pdf = pdfs[0];
        assertTrue(pdf.getName(), pdf.getName().matches("\\d{14}\\.pdf"));
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(2, doc.getNumberOfPages());
            for (int i = 0; i < 2; i++) {
                PDRectangle box = doc.getPage(i).getMediaBox();
                // Each page is sized to its 400x250 picture, within half a unit.
                assertEquals(400, box.getWidth(), 0.5);
                assertEquals(250, box.getHeight(), 0.5);
            }
        }

        // the sheet: open, then (shown again) share
        Dialog sheet = ShadowDialog.getLatestDialog();
        item(sheet, R.string.open_file).performClick();
        assertFalse(sheet.isShowing());
        Intent view = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // Reading the content URI through the resolver must yield the whole file, byte count for
        // byte count.
        assertEquals(pdf.length(), streamLength(view.getData()));

        // The sheet closed after the open item, so showFileActions is called directly to show it
        // again for the share.
        capture.showFileActions(pdf, "application/pdf");
        item(ShadowDialog.getLatestDialog(), R.string.share_file).performClick();
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser; the inner send intent carries the PDF as its
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pdf.length(), streamLength(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void pickOnTheFirstStepIsTheFront() throws Exception {
        vip();
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class).putExtra("index", 6);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        File front = Pictures.jpeg(capture, "front.jpg", 400, 250);
        capture.findViewById(R.id.gallery).performClick();
        Pictures.pick(capture, front);
        // Even without the first-step click, a pick in mode 6 is taken as the front; no upload
        // starts, so no loading dialog exists.
        assertEquals(front.getPath(), capture.idcardFrontPath);
        assertEquals(View.GONE, capture.findViewById(R.id.idcardFirst).getVisibility());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.idcardBack).getVisibility());
        assertNull(capture.loadingDialog);
    }

    @Test
    public void cloudDownShowsError() throws Exception {
        vip();
        // Stopped and set to null so stopCloud does not stop it a second time.
        cloud.stop();
        cloud = null;
        CaptureActivity capture = startMode6();
        capture.findViewById(R.id.gallery).performClick();
        Pictures.pick(capture, Pictures.jpeg(capture, "front.jpg", 400, 250));
        capture.findViewById(R.id.gallery).performClick();
        Pictures.pick(capture, Pictures.jpeg(capture, "back.jpg", 400, 250));
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failed request gives the front error toast, hides the loading dialog and writes no
        // PDF.
        assertEquals(capture.getString(R.string.capture_front_error), ShadowToast.getTextOfLatestToast());
        assertFalse(capture.loadingDialog.isShowing());
        assertEquals(0, new File(AppPrefs.getDocumentsDir()).listFiles().length);
    }

    private static void vip() {
        UserPackage lifetime = new UserPackage();
        lifetime.setOrderNo("T1");
        lifetime.setExpiresTime(-1);
        AppPrefs.saveUserPackage(lifetime);
    }

    private static long streamLength(Uri uri) throws Exception {
        try (InputStream in = ApplicationProvider.getApplicationContext().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes().length;
        }
    }

    private static View item(Dialog sheet, int text) {
        // The sheet's items are TextViews inside the first child of the content frame; each is
        // matched to the string resource's exact text, and an AssertionError is raised when none
        // matches.
        ViewGroup items = (ViewGroup) sheet.findViewById(android.R.id.content);
        items = (ViewGroup) items.getChildAt(0);
        String wanted = sheet.getContext().getString(text);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (wanted.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + wanted);
    }
}
