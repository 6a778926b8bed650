package com.tencent.app.ocr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.platform.AppConfig;
import app.platform.AppPrefs;
import okhttp3.HttpUrl;
import stubs.server.BackendServer;
import stubs.server.OcrCloudServer;

/** Shared by the tests: waiting on the main looper, the stand-in servers, per-test static state. */
public final class TestSupport {
    private TestSupport() {}

    /** Runs the main looper until the condition holds (background Rx work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The backend stand-in on the port that the manifest's BASE_URL names. */
    public static BackendServer backend() throws IOException {
        return BackendServer.start(HttpUrl.get(AppConfig.getMetaData("BASE_URL")).port());
    }

    /** The OCR cloud stand-in on the port that the manifest's OCR_URL names. */
    public static OcrCloudServer ocrCloud() throws IOException {
        return OcrCloudServer.start(HttpUrl.get(AppConfig.getMetaData("OCR_URL")).port());
    }

    /** Static state that outlives a Robolectric test (each test gets a new files dir). */
    public static void resetStatics() {
        AppPrefs.documentsPath = null;
        AppPrefs.picturesDir = null;
        TheApplication.activities.clear();
        // FileProvider keeps each authority's roots (the test's files dir) in a static cache
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The TextView under root (a window's decor view or a layout) showing exactly this text, a clickable one first. */
    public static TextView findText(View root, String text) {
        TextView clickable = findText(root, text, true);
        return clickable != null ? clickable : findText(root, text, false);
    }

    public static void click(View root, String text) {
        TextView view = findText(root, text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
    }

    private static TextView findText(View view, String text, boolean clickable) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (!clickable || view.hasOnClickListeners())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
