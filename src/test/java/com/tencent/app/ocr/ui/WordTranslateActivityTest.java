/*
 * Runs WordTranslateActivity under Robolectric against the OCR cloud of the WithOcrCloud base, in
 * two entry modes: typed text passed as "resultWord", and an image passed as "type" and "path"
 * with the spinner positions "from" and "to". The open helper aims a caller-built intent at the
 * activity and sets it up. waitForLoading then blocks until the latest LoadingDialog closes, so it
 * must be called after the action that raised that dialog. Export failures are forced by pointing
 * AppPrefs.documentsPath at a directory the test never creates.
 */
package com.tencent.app.ocr.ui;

import com.tencent.app.ocr.WithOcrCloud;
import static com.tencent.app.ocr.OcrCloudSupport.TEXT;
import static com.tencent.app.ocr.TestSupport.click;
import static com.tencent.app.ocr.OcrCloudSupport.clickInDialog;
import static com.tencent.app.ocr.OcrCloudSupport.export;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tencent.app.ocr.OcrCloudSupport;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.widget.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.platform.AppPrefs;

/** WordTranslateActivity against the OCR cloud stand-in (its translation is plain: dst = src). */
@RunWith(RobolectricTestRunner.class)
public class WordTranslateActivityTest extends WithOcrCloud {

    private static WordTranslateActivity open(Intent intent) {
        // setClass targets the activity here, so callers only need to fill in extras.
        intent.setClass(RuntimeEnvironment.getApplication(), WordTranslateActivity.class);
        return Robolectric.buildActivity(WordTranslateActivity.class, intent).setup().get();
    }

    private static void waitForLoading() {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    private static String text(WordTranslateActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static ClipData clip(WordTranslateActivity activity) {
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip();
    }

    @Test
    public void textTranslationThenCopyAndExport() throws Exception {
        WordTranslateActivity activity = open(new Intent().putExtra("resultWord", "HELLO\n\nWORLD"));
        View root = activity.getWindow().getDecorView();
        ((Spinner) activity.findViewById(R.id.fromSpinner)).setSelection(2); // 英语
        ((Spinner) activity.findViewById(R.id.toSpinner)).setSelection(0);   // 中文
        click(root, "翻译");
        waitForLoading();
        // the typed text stays; the result holds one translated line per non-empty line
        assertEquals("HELLO\n\nWORLD", text(activity, R.id.originalText));
        // Traced: the source lines "HELLO", "" and "WORLD" keep the two non-empty ones, each
        // ending in \n, which gives "HELLO\nWORLD\n".
        assertEquals("HELLO\nWORLD\n", text(activity, R.id.resultText));

        // Copying the original yields the typed text with its blank line; copying the translation
        // yields the result text, with the clip labelled by the word_trans_result string.
        click(root, "复制原文");
        assertEquals("HELLO\n\nWORLD", clip(activity).getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.word_clip), ShadowToast.getTextOfLatestToast());
        click(root, "复制译文");
        assertEquals("HELLO\nWORLD\n", clip(activity).getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.word_trans_result), clip(activity).getDescription().getLabel());

        // the exports hold the translation
        File pdf = export(root, "导出译文", "导出PDF", ".pdf");
        // \r is removed because PDFTextStripper ends lines with the platform line separator.
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals("HELLO\nWORLD\n", new PDFTextStripper().getText(doc).replace("\r", ""));
        }
        clickInDialog("打开文件");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        OcrCloudSupport.assertProvides(open.getData(), pdf);

        File txt = export(root, "导出译文", "导出TXT", ".txt");
        // The TXT export is compared byte for byte as UTF-8, so the translation's trailing newline
        // must be written too.
        assertEquals("HELLO\nWORLD\n", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        clickInDialog("分享文件");
        // Sharing goes through a chooser; the ACTION_SEND intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        OcrCloudSupport.assertProvides((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), txt);
    }

    @Test
    public void imageTranslationFillsBothFields() throws Exception {
        // Positions 2 and 0 are the same English and Chinese spinner entries that the text test
        // selects by hand.
        WordTranslateActivity activity = open(new Intent().putExtra("type", "pictrans")
                .putExtra("path", OcrCloudSupport.textImage()).putExtra("from", 2).putExtra("to", 0));
        waitForLoading();
        // The spinners take their positions from the from and to extras, and once loading ends
        // both fields hold TEXT, the image's recognised text.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.fromSpinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.toSpinner)).getSelectedItemPosition());
        assertEquals(TEXT, text(activity, R.id.originalText));
        assertEquals(TEXT, text(activity, R.id.resultText));
    }

    @Test
    public void failedExportsShowToasts() {
        WordTranslateActivity activity = open(new Intent().putExtra("resultWord", "HELLO"));
        View root = activity.getWindow().getDecorView();
        // The exports directory points at a folder under the files dir that the test never
        // creates, so both exports must fail.
        AppPrefs.documentsPath = new File(activity.getFilesDir(), "missing").getPath();
        for (String item : new String[]{"导出PDF", "导出TXT"}) {
            // Each pass opens the 导出译文 menu, picks one item and waits for the matching toast:
            // 导出PDF expects word_export_pdf_fail and 导出TXT expects word_export_txt_fail.
            click(root, "导出译文");
            clickInDialog(item);
            String fail = activity.getString(item.endsWith("PDF") ? R.string.word_export_pdf_fail : R.string.word_export_txt_fail);
            TestSupport.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
