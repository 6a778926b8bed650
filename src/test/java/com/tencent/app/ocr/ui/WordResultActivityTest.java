/*
 * Runs WordResultActivity under Robolectric against the OCR cloud of the WithOcrCloud base class,
 * and checks the recognised text and the actions on the result screen. The recognise helper starts
 * the screen with a recognition type and image path, then blocks until the loading dialog it
 * raised is gone, so each test reads a finished result; text reads the shown result from the
 * R.id.text field. One test chains copy, proofreading, both exports with open and share,
 * translation and going home on a single screen. Another repeats recognition for five types, and a
 * third drops the token first and expects an empty field.
 */
package com.tencent.app.ocr.ui;

import com.tencent.app.ocr.WithOcrCloud;
import static com.tencent.app.ocr.OcrCloudSupport.TEXT;
import static com.tencent.app.ocr.TestSupport.click;
import static com.tencent.app.ocr.OcrCloudSupport.clickInDialog;
import static com.tencent.app.ocr.OcrCloudSupport.export;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.app.ocr.OcrCloudSupport;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;
import com.widget.dialog.LoadingDialog;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.widget.dialog.LoadingDialog;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * WordResultActivity against the OCR cloud stand-in. Sorted by name so that the no-token test is
 * not the first: then the app's start-up token fetch has already finished when it forgets the token.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WordResultActivityTest extends WithOcrCloud {

    /** Opens the screen and waits until its loading dialog closes. */
    private static WordResultActivity recognise(String type, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordResultActivity.class)
                .putExtra("type", type).putExtra("path", path);
        WordResultActivity activity = Robolectric.buildActivity(WordResultActivity.class, intent).setup().get();
        // The latest dialog, read right after setup(), must be the LoadingDialog that recognition
        // raised; keeping it in a local makes the wait track this dialog and not one opened later.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        TestSupport.waitFor(() -> !loading.isShowing());
        return activity;
    }

    private static String text(WordResultActivity activity) {
        return ((EditText) activity.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void actionsCopyProofreadExportTranslateHome() throws Exception {
        // The home screen is created first, without being resumed, so the last step can check that
        // going home finishes the result and translate screens while this one stays open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        WordResultActivity activity = recognise("accurate", OcrCloudSupport.textImage());
        View root = activity.getWindow().getDecorView();

        click(root, "复制");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.word_clip), ShadowToast.getTextOfLatestToast());

        // The proofreading toggle starts with the String tag "0"; after one click its tag is the
        // Integer 1 and after a second the Integer 0, so the later asserts compare boxed integers,
        // not strings.
        TextView proofread = root.findViewWithTag("0");
        View pic = activity.findViewById(R.id.pic);
        // The first click shows the picture view and relabels the button to cancel proofreading;
        // the second hides the picture with GONE and restores tag 0.
        proofread.performClick();
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertEquals(1, proofread.getTag());
        assertEquals(activity.getString(R.string.word_cancel_proofreading), proofread.getText().toString());
        proofread.performClick();
        assertEquals(View.GONE, pic.getVisibility());
        assertEquals(0, proofread.getTag());

        File pdf = export(root, "导出", "导出PDF", ".pdf");
        try (PDDocument doc = PDDocument.load(pdf)) {
            // Carriage returns are dropped because PDFTextStripper ends lines with the platform
            // line separator, which is \r\n on Windows.
            assertEquals(TEXT, new PDFTextStripper().getText(doc).replace("\r", ""));
        }
        // After an export a dialog offers to open the file; choosing it must start an ACTION_VIEW
        // for application/pdf whose URI assertProvides compares with the exported file.
        clickInDialog("打开文件");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        OcrCloudSupport.assertProvides(open.getData(), pdf);

        File txt = export(root, "导出", "导出TXT", ".txt");
        assertEquals(TEXT, new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        clickInDialog("分享文件");
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT and its file from EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        OcrCloudSupport.assertProvides((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), txt);

        click(root, "翻译");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is used to build WordTranslateActivity, showing that it carries the
        // recognised text into the original-text field.
        WordTranslateActivity translate = Robolectric.buildActivity(WordTranslateActivity.class, next).setup().get();
        assertEquals(TEXT, ((EditText) translate.findViewById(R.id.originalText)).getText().toString());

        click(root, "首页");
        assertTrue(activity.isFinishing());
        assertTrue(translate.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void recognisesEachType() throws Exception {
        // One image is reused for each type; the type name is the assertion message, so a failure
        // names the type whose result differed.
        String path = OcrCloudSupport.textImage();
        for (String type : new String[]{"accurate", "handwriting", "doc_analysis_office", "form", "pictrans"}) {
            assertEquals(type, TEXT, text(recognise(type, path)));
        }
    }

    @Test
    public void withoutTokenTheCloudRefusesAndTheScreenStaysEmpty() throws Exception {
        // With the token forgotten, recognise still waits for the loading dialog, so a refused
        // request must also close that dialog for the test to pass.
        OcrCloudSupport.forgetToken();
        String path = OcrCloudSupport.textImage();
        // through the SDK (its own token) and through OcrRepository (AppPrefs' token)
        for (String type : new String[]{"accurate", "doc_analysis_office"}) {
            assertEquals(type, "", text(recognise(type, path)));
        }
    }
}
