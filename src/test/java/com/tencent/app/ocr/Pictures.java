package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Pictures made by the tests and PictureSelector's answer for a picked one. */
final class Pictures {
    private static int nextId = 1000;

    private Pictures() {}

    /** A real JPEG, plain white (legacy graphics write pixels set on a bitmap, not Canvas drawing). */
    static File jpeg(Context context, String name, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /** PictureSelector ignores an open within 800 ms (wall clock) of the last one, across tests too. */
    static void resetPicker() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /**
     * The picker that the activity opened answers with the file, as PictureSelector does on Android
     * 10+ (path is a content URI, realPath the file); returns the screen the activity opens next.
     */
    static Intent pick(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull("the picker was not opened", request);
        assertEquals(PictureSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(188, request.requestCode);
        assertEquals(request.intent, shadow.getNextStartedActivity());
        LocalMedia media = new LocalMedia();
        media.setId(nextId++);
        media.setPath("content://media/external/file/" + media.getId());
        media.setRealPath(file.getPath());
        media.setMimeType("image/jpeg");
        Intent data = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
        resetPicker();
        return shadow.getNextStartedActivity();
    }
}
