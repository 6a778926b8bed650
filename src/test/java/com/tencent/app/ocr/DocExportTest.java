/*
 * Checks DocExportActivity started directly with a picture path: it shows the picture, exports it
 * as a one-page PDF sized to the picture, saves or shares the image, hands it to recognition, and
 * closes back to the main screen. The helpers export and exportPdf open the export sheet by its
 * visible text, and TestFiles.sheetAfter returns the open/share sheet that follows the PDF export.
 * A MainActivity is built first so the final home tap can be shown to finish only the export
 * screen. The media store provider from TestFiles records the row written by the gallery save.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tencent.app.ocr.ui.DocExportActivity;
import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.WordResultActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.platform.AppPrefs;
import common.dialog.sheet.ActionSheet;

/** The other version's export screen, started directly with a path. */
@RunWith(RobolectricTestRunner.class)
public class DocExportTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void previewExportSaveShareRecogniseAndHome() throws Exception {
        // The provider is registered before any save, so gallery.rows captures the insert made
        // later.
        TestFiles.MediaStoreProvider gallery = TestFiles.mediaStore();
        File photo = TestFiles.image(new File(AppPrefs.getPicturesDir(), "doc.jpg"), 320, 240, Bitmap.CompressFormat.JPEG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = new Intent().putExtra("path", photo.getPath()).putExtra("type", "handwriting");
        DocExportActivity activity = Robolectric.buildActivity(DocExportActivity.class, start).setup().get();
        assertEquals(320, ((ImageView) activity.findViewById(R.id.pic)).getDrawable().getIntrinsicWidth());

        ActionSheet pdfSheet = exportPdf(activity);
        // Only names of 14 digits ending in .pdf are counted, so one export must leave exactly one
        // such file.
        File[] pdfs = new File(AppPrefs.getDocumentsDir()).listFiles((d, name) -> name.matches("\\d{14}\\.pdf"));
        assertEquals(1, pdfs.length);
        try (PDDocument doc = PDDocument.load(pdfs[0])) {
            assertEquals(1, doc.getNumberOfPages());
            PDRectangle box = doc.getPage(0).getMediaBox();
            // The page's media box equals the picture's 320x240 pixel size.
            assertEquals(320f, box.getWidth(), 0.01f);
            assertEquals(240f, box.getHeight(), 0.01f);
        }
        // Tapping the open item closes the sheet and starts a view intent for that PDF by name.
        TestSupport.click(pdfSheet.getWindow().getDecorView(), "打开PDF");
        assertFalse(pdfSheet.isShowing());
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_VIEW, "application/pdf", pdfs[0].getName());
        // A second export reaches the sheet again, and the share intent is checked only for a .pdf
        // ending.
        TestSupport.click(exportPdf(activity).getWindow().getDecorView(), "分享PDF");
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND, "application/pdf", ".pdf");

        export(activity, "保存到相册");
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Exactly one row is inserted, and its DATA path decodes to a 320-wide bitmap, so the
        // whole picture was saved.
        assertEquals(1, gallery.rows.size());
        ContentValues saved = gallery.rows.get(0);
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(320, BitmapFactory.decodeFile(saved.getAsString(MediaStore.MediaColumns.DATA)).getWidth());

        export(activity, "分享图片");
        // Image sharing sends the picture file itself, matched by its name.
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND, "image/jpeg", "/doc.jpg");

        TestSupport.click(activity.getWindow().getDecorView(), "文字识别");
        Intent recognise = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordResultActivity.class.getName(), recognise.getComponent().getClassName());
        assertEquals(photo.getPath(), recognise.getStringExtra("path"));
        // The screen was started with handwriting, yet recognition receives accurate.
        assertEquals("accurate", recognise.getStringExtra("type"));

        TestSupport.click(activity.getWindow().getDecorView(), "首页");
        assertTrue(activity.isFinishing());
        // Home finishes the export screen only; the main screen stays open.
        assertFalse(main.isFinishing());
    }

    /** Opens the export sheet and taps the item, which closes it. */
    private static void export(DocExportActivity activity, String item) {
        TestSupport.click(activity.getWindow().getDecorView(), "导出");
        // The sheet is read as the latest dialog right after the tap that shows it.
        ActionSheet sheet = (ActionSheet) ShadowDialog.getLatestDialog();
        TestSupport.click(sheet.getWindow().getDecorView(), item);
        assertFalse(sheet.isShowing());
    }

    /** Exports the PDF (a loading dialog, then the open/share sheet) and returns that sheet. */
    private static ActionSheet exportPdf(DocExportActivity activity) {
        TestSupport.click(activity.getWindow().getDecorView(), "导出");
        ActionSheet sheet = (ActionSheet) ShadowDialog.getLatestDialog();
        // The PDF item is located by its text and handed to sheetAfter, which performs the export
        // and waits past the loading dialog.
        return TestFiles.sheetAfter(TestSupport.findText(sheet.getWindow().getDecorView(), "导出PDF"));
    }
}
