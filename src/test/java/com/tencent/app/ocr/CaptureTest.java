/*
 * Drives CaptureActivity under Robolectric: mode changes by swiping the preview or selecting in
 * the gallery, the printed/handwriting tab, and a gallery pick that goes through Pictures.pick
 * into EditActivity. Each test starts from reset statics and a fresh picker, with camera and
 * storage permissions granted on the application. A picked picture is copied to the pictures
 * directory under a 14-digit name and shrunk by an integer factor. compressImage is also called
 * directly to check that factor and a 90-degree turn. The last test checks the failure toast when
 * no camera is bound.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import androidx.test.core.app.ApplicationProvider;

import com.flyco.tablayout.SegmentTabLayout;
import com.tencent.app.ocr.ui.CaptureActivity;
import com.tencent.app.ocr.ui.EditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.platform.AppPrefs;

/** The capture screen: modes, the printed/handwriting tab, and a picture picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        Pictures.resetPicker();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void swipeModesAndPickPictureOpensEditor() throws Exception {
        // The index extra selects the starting mode 0, and type 1 selects the second tab of the
        // segment row, as checked just below.
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class)
                .putExtra("index", 0).putExtra("type", 1);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        Gallery gallery = capture.findViewById(R.id.galleryView);
        SegmentTabLayout tabs = capture.findViewById(R.id.segment);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(1, tabs.getCurrentTab());

        // a swipe to the left on the preview moves to the next mode; the tab row is for mode 0 only
        swipe(capture.findViewById(R.id.preview), -1);
        // The swipe is handled through the gesture path, so the test polls until mode follows
        // instead of asserting at once.
        TestSupport.waitFor(() -> capture.mode == 1);
        assertEquals(View.GONE, tabs.getVisibility());
        swipe(capture.findViewById(R.id.preview), 1);
        TestSupport.waitFor(() -> capture.mode == 0);
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // The original's length is kept so the end of the test can show the picked file is copied,
        // not rewritten.
        File picked = Pictures.jpeg(capture, "picked.jpg", 2900, 1000);
        long size = picked.length();
        capture.findViewById(R.id.gallery).performClick();
        // Pictures.pick answers the open picker with the file and returns the intent the activity
        // then starts, here the editor's.
        Intent editor = Pictures.pick(capture, picked);

        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // Tab 1 of mode 0 maps to the handwriting type.
        assertEquals("handwriting", editor.getStringExtra("type"));
        File copy = new File(editor.getStringExtra("path"));
        assertEquals(new File(AppPrefs.getPicturesDir()), copy.getParentFile());
        assertTrue(copy.getName(), copy.getName().matches("\\d{14}\\.jpg"));
        BitmapFactory.Options bounds = Pictures.bounds(copy);
        assertEquals(725, bounds.outWidth);   // 2900 / 720 = 4: a quarter of each side
        // The height uses the same factor: 1000 / 4 = 250, so the proportions are kept.
        assertEquals(250, bounds.outHeight);
        assertEquals(size, picked.length());  // the picked picture stays as it was
    }

    @Test
    public void modeGivesRecognitionTypeAndPicturesAreDownscaled() throws Exception {
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class).putExtra("index", 5);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        Gallery gallery = capture.findViewById(R.id.galleryView);
        File picked = Pictures.jpeg(capture, "small.jpg", 300, 200);
        // Pairs of gallery position and the type the editor must receive; modes 1 to 3 share one
        // type.
        Object[][] modes = {{5, "pictrans"}, {4, "form"}, {3, "doc_analysis_office"}, {2, "doc_analysis_office"},
                {1, "doc_analysis_office"}, {0, "accurate"}};
        for (Object[] mode : modes) {
            gallery.setSelection((Integer) mode[0]);
            // setSelection changes the mode through the gallery's selection callback, so the loop
            // polls until capture.mode follows.
            TestSupport.waitFor(() -> capture.mode == (Integer) mode[0]);
            if (capture.mode == 0) {
                // the printed tab of mode 0
                ((ViewGroup) ((ViewGroup) capture.findViewById(R.id.segment)).getChildAt(0)).getChildAt(0).performClick();
            }
            capture.findViewById(R.id.gallery).performClick();
            Intent editor = Pictures.pick(capture, picked);
            assertEquals("mode " + mode[0], mode[1], editor.getStringExtra("type"));
            // smaller than 720x1280: copied at its size
            assertEquals(300, Pictures.bounds(new File(editor.getStringExtra("path"))).outWidth);
        }

        // downscaling goes by the longer side: 2600 / 1280 = 2
        File tall = Pictures.jpeg(capture, "tall.jpg", 1000, 2600);
        File out = new File(capture.getCacheDir(), "out.jpg");
        // The last argument is the turn in degrees; 0 keeps the orientation.
        capture.compressImage(tall, out, 0);
        // The factor 2 applies to both sides: 1000 / 2 = 500 and 2600 / 2 = 1300.
        assertEquals(500, Pictures.bounds(out).outWidth);
        assertEquals(1300, Pictures.bounds(out).outHeight);
        // a camera picture is compressed in place, turned by 90 degrees on Xiaomi phones
        capture.compressImage(out, out, 90);
        // The turn swaps the sides to 1300x500; the longer side gives 1300 / 1280 = 1, so there is
        // no further shrink.
        assertEquals(1300, Pictures.bounds(out).outWidth);
        assertEquals(500, Pictures.bounds(out).outHeight);
    }

    @Test
    public void captureWithoutCameraDeviceShowsFailure() {
        // the shutter sound needs a media source under Robolectric
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // CameraX finds no camera here: the use case is built, binding fails and is ignored
        TestSupport.waitFor(() -> capture.imageCapture != null);
        // Binding failed, so no camera was stored even though the capture use case exists.
        assertNull(capture.camera);
        capture.findViewById(R.id.capture).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(capture.getString(R.string.capture_take_fail), ShadowToast.getTextOfLatestToast());
        // A failed capture starts no editor.
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    /**
     * Dispatches a drag through the middle of the view: DOWN at the centre, five MOVE events each
     * a fifth of the way further, then UP 60 ms after the start; direction -1 drags left and 1
     * drags right.
     */
    private static void swipe(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The drag covers a third of the width, e.g. a 900-pixel view with direction -1 gives dx =
        // -300, so the moves reach x-60, x-120, up to x-300.
        float dx = direction * view.getWidth() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
