/*
 * Runs RecognizeGeneralActivity and WordResultActivity against the OCR cloud server, which
 * WithOcrCloud starts together with a token before each test. The activity receives an image path,
 * shows that image and recognises it into resultText. It then hands the path and the text on to
 * WordResultActivity, which recognises the image again and shows the result.
 */
package com.tencent.app.ocr.ui;

import com.tencent.app.ocr.WithOcrCloud;
import static com.tencent.app.ocr.OcrCloudSupport.TEXT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.app.ocr.OcrCloudSupport;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** RecognizeGeneralActivity (a screen of another version, started directly) against the OCR cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeGeneralActivityTest extends WithOcrCloud {

    @Test
    public void showsRecognisesAndHandsOnToWordResult() throws Exception {
        // The image is shown at width 900. The test then polls until recognition fills resultText,
        // which must equal TEXT.
        String path = OcrCloudSupport.textImage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizeGeneralActivity.class).putExtra("path", path);
        RecognizeGeneralActivity activity = Robolectric.buildActivity(RecognizeGeneralActivity.class, intent).setup().get();
        ImageView pic = activity.findViewById(R.id.pic);
        assertEquals(900, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        TestSupport.waitFor(() -> activity.resultText != null);
        assertEquals(TEXT, activity.resultText);

        // The "转Word" button passes both the image path and the recognised text on as extras.
        TestSupport.click(activity.getWindow().getDecorView(), "转Word");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("path"));
        assertEquals(TEXT, next.getStringExtra("resultWord"));

        // the result screen recognises that image in turn and shows the text
        WordResultActivity result = Robolectric.buildActivity(WordResultActivity.class, next).setup().get();
        // The loading dialog shown on create is captured first. Once it closes, the edit text must
        // hold TEXT.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(TEXT, ((EditText) result.findViewById(R.id.text)).getText().toString());
    }

    /**
     * The token is forgotten before the activity starts, so recognition ends in the word_rec_fail
     * toast.
     */
    @Test
    public void failedRecognitionIsShown() throws Exception {
        OcrCloudSupport.forgetToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizeGeneralActivity.class)
                .putExtra("path", OcrCloudSupport.textImage());
        RecognizeGeneralActivity activity = Robolectric.buildActivity(RecognizeGeneralActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.word_rec_fail), ShadowToast.getTextOfLatestToast());
    }
}
