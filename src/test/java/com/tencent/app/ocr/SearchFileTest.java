/*
 * Fills the test media store with PDFs and an image under external storage, then opens the search
 * screen with a "type" extra that selects PDF-to-Word or compression. The checks cover the four
 * tabs, which split the found PDFs by folder. Clicking a row runs the conversion behind a loading
 * dialog and then shows an action sheet; the output in AppPrefs' documents folder is verified by
 * unzipping the docx or reloading the PDF with pdfbox. Other tests cover recreation, the one-time
 * trial, the VIP gate and a PDF that cannot be parsed.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.app.ocr.ui.OpenVipActivity;
import com.tencent.app.ocr.ui.SearchFileActivity;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import app.platform.AppPrefs;
import app.platform.FileUtils;
import common.dialog.sheet.ActionSheet;

/** PDFs found through the media store, split into tabs by path; PDF to Word, compression, the gate, open/share. */
@RunWith(RobolectricTestRunner.class)
public class SearchFileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    /** The name pdfbox gives the first image drawn on a page. */
    private static final COSName IMAGE = COSName.getPDFName("Im1");

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // Read access is granted before the screen queries the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is registered under MediaStore's authority, so the screen's media queries
        // read the rows that insert() adds.
        TestFiles.mediaStore();
    }

    @Test
    public void listsPdfsInTabsByPathAndWritesWordDocument() throws Exception {
        File wechat = pdf("Android/data/com.tencent.mm/MicroMsg/Download/report.pdf", "Quarterly report for WeChat");
        File qq = pdf("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/notes.pdf", "Notes from QQ");
        File other = pdf("Download/manual.pdf", "User manual");
        // An image row is added so the lists show that only PDF rows are picked up: three files
        // are expected, not four.
        insert(TestFiles.image(new File(storage, "DCIM/photo.jpg"), 50, 50, Bitmap.CompressFormat.JPEG), "image/jpeg");

        SearchFileActivity activity = start("pdf_to_word");
        assertEquals("PDF转Word", activity.titleView.getText().toString());
        // The files load after setup, so the test waits for the all-files tab to hold all three.
        TestSupport.waitFor(() -> activity.fragments.get(0).files.size() == 3);
        // The all-files tab shows names in order manual, notes, report, which here also matches
        // the order of the paths in files.
        assertEquals(Arrays.asList("manual.pdf", "notes.pdf", "report.pdf"), shown(activity, 0));
        // Each later tab keeps only the files under its own folder: tab 2 holds notes.pdf, tab 3
        // the file under Download, and tab 1 report.pdf.
        assertEquals(Arrays.asList("notes.pdf"), shown(activity, 2));
        assertEquals(Arrays.asList("manual.pdf"), shown(activity, 3));
        assertEquals(Arrays.asList("report.pdf"), shown(activity, 1));
        assertEquals(Arrays.asList(other.getPath(), qq.getPath(), wechat.getPath()), activity.fragments.get(0).files);

        // Row 0 of tab 1 is report.pdf; its conversion runs behind a loading dialog until the
        // sheet appears.
        ActionSheet sheet = TestFiles.sheetAfter(row(activity, 1, 0));
        assertEquals("PDF转Word成功", ShadowToast.getTextOfLatestToast());
        File docx = onlyFile(".docx");
        // The output name is the source's base name followed by a 14-digit stamp.
        assertTrue(docx.getName(), docx.getName().matches("report\\d{14}\\.docx"));
        try (ZipFile zip = new ZipFile(docx)) {
            // A docx is a zip whose word/document.xml holds the body text; the line must appear as
            // one preserved text run.
            String body = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("<w:t xml:space=\"preserve\">Quarterly report for WeChat</w:t>"));
        }
        TestSupport.click(sheet.getWindow().getDecorView(), "打开Word");
        // Opening the Word file uses the type application/msword.
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_VIEW, "application/msword", docx.getName());
    }

    @Test
    public void recreatedScreenStillListsFiles() throws Exception {
        pdf("Download/manual.pdf", "User manual");
        ActivityController<SearchFileActivity> controller =
                Robolectric.buildActivity(SearchFileActivity.class, new Intent().putExtra("type", "compress")).setup();
        TestSupport.waitFor(() -> controller.get().fragments.get(0).files.size() == 1);
        // recreate destroys the screen and builds a new instance, which must load its file list
        // again.
        SearchFileActivity activity = controller.recreate().get();
        TestSupport.waitFor(() -> activity.fragments.get(0).files.size() == 1);
        assertEquals(Arrays.asList("manual.pdf"), shown(activity, 0));
    }

    @Test
    public void compressesImagesAtQuality60IntoSmallerPdf() throws Exception {
        File source = pdf("Download/scan.pdf", "Scanned page");
        SearchFileActivity activity = start("compress");
        assertEquals("PDF压缩", activity.titleView.getText().toString());
        TestSupport.waitFor(() -> activity.fragments.get(0).files.size() == 1);
        // Showing tab 0 lays out its rows, so row() can find a holder at position 0.
        shown(activity, 0);

        ActionSheet sheet = TestFiles.sheetAfter(row(activity, 0, 0));
        assertEquals("PDF压缩成功", ShadowToast.getTextOfLatestToast());
        File compressed = onlyFile(".pdf");
        assertTrue(compressed.getName(), compressed.getName().matches("scan\\d{14}\\.pdf"));
        // The source image is stored at JPEG quality 100, so recompressing it at 60 is expected to
        // more than halve the file.
        assertTrue(compressed.length() + " < " + source.length(), compressed.length() < source.length() / 2);
        try (PDDocument before = PDDocument.load(source); PDDocument after = PDDocument.load(compressed)) {
            assertEquals("Scanned page", new PDFTextStripper().getText(after).trim());
            // IMAGE picks the first image on page 0 in both files.
            PDImageXObject original = (PDImageXObject) before.getPage(0).getResources().getXObject(IMAGE);
            PDImageXObject smaller = (PDImageXObject) after.getPage(0).getResources().getXObject(IMAGE);
            // Equal widths show that the image was re-encoded, not scaled down.
            assertEquals(original.getWidth(), smaller.getWidth());
            // the same picture encoded at quality 60 by the same encoder has the same length
            PDImageXObject at60 = JPEGFactory.createFromImage(before, original.getImage(), 0.6f);
            assertEquals(at60.getCOSObject().getLength(), smaller.getCOSObject().getLength());
        }

        TestSupport.click(sheet.getWindow().getDecorView(), "分享PDF");
        assertFalse(sheet.isShowing());
        TestFiles.assertFileIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND, "application/pdf", compressed.getName());
    }

    @Test
    public void trialServesOnceThenVipOnlyAndBrokenPdfFails() throws Exception {
        // A dotted name checks that only the final ".pdf" is stripped: the output keeps
        // "my.report".
        pdf("Download/my.report.pdf", "Dotted name");
        File broken = new File(storage, "Download/broken.pdf");
        // broken.pdf holds plain text but is listed as application/pdf, so it shows up and can be
        // selected.
        FileUtils.writeText(broken.getPath(), "not a pdf");
        insert(broken, "application/pdf");
        SearchFileActivity activity = start("pdf_to_word");
        TestSupport.waitFor(() -> activity.fragments.get(0).files.size() == 2);
        shown(activity, 0);

        // In name order broken.pdf is row 0, so row 1 is my.report.pdf; this first conversion uses
        // up the trial.
        TestFiles.sheetAfter(row(activity, 0, 1));
        assertTrue(onlyFile(".docx").getName().matches("my\\.report\\d{14}\\.docx"));
        assertFalse(AppPrefs.isTrial());

        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clearNextStartedActivities();
        // broken.pdf is now refused by the gate: a toast and the VIP screen, with no new dialog.
        row(activity, 0, 0).performClick();
        assertEquals("该功能需要开通VIP", ShadowToast.getTextOfLatestToast());
        assertEquals(OpenVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // commit writes synchronously, so the next click already reads the flag.
        AppPrefs.prefs.edit().putBoolean("vip", true).commit(); // the older flag: lifetime VIP
        row(activity, 0, 0).performClick();
        // The latest dialog right after the click is the loading dialog for the conversion.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals("PDF转Word失败", ShadowToast.getTextOfLatestToast());
        // After the failure the loading dialog is still the latest, so no action sheet was shown.
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    private File pdf(String path, String text) throws IOException {
        File file = TestFiles.pdf(new File(storage, path), text);
        insert(file, "application/pdf");
        return file;
    }

    /**
     * The provider stores the DATA path and the mime type; the screen reads these columns back.
     */
    private void insert(File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private static SearchFileActivity start(String type) {
        return Robolectric.buildActivity(SearchFileActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /** Selects the tab and returns the file names its list shows. */
    private static List<String> shown(SearchFileActivity activity, int tab) {
        // Tabs are fixed in this order: all, then the two app folders, then others.
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(Arrays.asList("全部文件", "微信文件", "QQ文件", "其他文件").get(tab), tabs.getTabAt(tab).getText().toString());
        tabs.getTabAt(tab).select();
        // Idling lets the selected tab's fragment lay out its list before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.fragments.get(tab).getView().findViewById(R.id.recyclerview);
        List<String> names = new ArrayList<>();
        // Only laid-out children are counted, which covers every row while the lists are this
        // short.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static View row(SearchFileActivity activity, int tab, int position) {
        RecyclerView list = activity.fragments.get(tab).getView().findViewById(R.id.recyclerview);
        // The holder exists only after the tab's list has been laid out, so the tab must have been
        // shown first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File onlyFile(String suffix) {
        // Exactly one output with the suffix is expected, so earlier outputs in the folder would
        // fail this check.
        File[] files = new File(AppPrefs.getDocumentsDir()).listFiles((dir, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }
}
