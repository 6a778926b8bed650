package com.tencent.app.ocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.baidu.ocr.sdk.OCR;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.platform.AppPrefs;
import stubs.server.OcrCloudServer;

/** The OCR cloud stand-in with the app's access token, text images for tesseract, clicks by label. */
public final class OcrCloudSupport {
    /** What tesseract reads from {@link #textImage()}, one line each, as the screens show it. */
    public static final String TEXT = "HELLO WORLD\nSCAN THIS PAGE\n";

    private static OcrCloudServer cloud;

    private OcrCloudSupport() {}

    /** Starts the cloud and waits until the app's start-up token fetch (retried every 3 s) has stored the token. */
    public static void startCloud() throws IOException {
        AppPrefs.accessToken = null; // a token of an earlier server; the fetch result still waits on the main looper
        cloud = TestSupport.ocrCloud();
        TestSupport.waitFor(() -> AppPrefs.getAccessToken() != null);
    }

    /** Forgets the token: AppPrefs.accessToken and the SDK singleton (it also holds a test's app context). */
    public static void forgetToken() throws ReflectiveOperationException {
        AppPrefs.accessToken = null;
        Field instance = OCR.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void stopCloud() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /** A JPEG of {@link #TEXT} in large black letters on white, in the app's files dir. */
    public static String textImage() throws IOException {
        BufferedImage image = new BufferedImage(900, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        String[] lines = TEXT.split("\n");
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 100 + i * 100);
        }
        g.dispose();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text.jpg");
        ImageIO.write(image, "jpg", file);
        return file.getPath();
    }

    /**
     * Export through the sheet that the button opens: picks the item, waits for the open/share sheet
     * and returns the one file with that suffix in the documents folder.
     */
    public static File export(View root, String button, String item, String suffix) {
        TestSupport.click(root, button);
        Dialog menu = ShadowDialog.getLatestDialog();
        clickInDialog(item);
        assertFalse(menu.isShowing());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != menu);
        File[] files = new File(AppPrefs.getDocumentsDir()).listFiles((dir, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    /** The uri is MyFileProvider's and yields the file's bytes. */
    public static void assertProvides(Uri uri, File file) throws IOException {
        assertEquals("com.tencent.app.ocr.provider", uri.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** Clicks an item of the latest dialog (the action sheets). */
    public static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.click(dialog.getWindow().getDecorView(), label);
    }
}
