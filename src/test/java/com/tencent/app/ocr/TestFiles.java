/*
 * Makes the files the tests need: noise bitmaps saved as images or embedded in a one-page PDF. It
 * also has a wait for the next action sheet, a check for intents that hand out a file through the
 * app's FileProvider, and an in-memory content provider registered under MediaStore's authority.
 * The provider keeps inserted ContentValues in a list whose index serves as the row id, answers
 * queries filtered on one column, and opens files by a row's DATA path, so a query followed by
 * openFile goes through the same list.
 */
package com.tencent.app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import common.dialog.sheet.ActionSheet;

/** Files the tests make (images, PDFs), a media store they can fill, and finding views by text. */
public final class TestFiles {
    private TestFiles() {}

    /** A photo-like (noisy) picture; Robolectric's legacy graphics writes WEBP as PNG bytes. */
    public static File image(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = noise(width, height);
        // Parent folders such as DCIM under external storage may not exist yet, so they are
        // created first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the noisy JPEG large; for WEBP, legacy graphics write PNG bytes, as
            // noted above.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    /** A one-page PDF with a line of text and a large noisy photo stored at JPEG quality 100. */
    public static File pdf(File file, String text) throws IOException {
        // pdfbox-android needs its resource loader initialised with a context before fonts can be
        // used.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        Bitmap noise = noise(600, 600);
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 14);
                // Text starts 50 pt from the left and 780 pt up, near the top of an A4 page that
                // is about 842 pt tall.
                content.newLineAtOffset(50, 780);
                content.showText(text);
                content.endText();
                // Quality 1f stores the 600x600 noise at full JPEG quality, drawn at 480x480, so
                // the PDF is large enough for recompression at 60 to more than halve it.
                content.drawImage(JPEGFactory.createFromImage(doc, noise, 1f), 50, 100, 480, 480);
            }
            doc.save(file);
        }
        return file;
    }

    private static Bitmap noise(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // The seed depends on the size, e.g. 240x240 gives 7680, so the same size always gives the
        // same pixels.
        Random random = new Random(width * 31 + height);
        for (int i = 0; i < pixels.length; i++) {
            // Every pixel is opaque (alpha 0xff) with a random 24-bit colour.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Clicks the view and waits for a new action sheet (shown after a loading dialog and background work). */
    public static ActionSheet sheetAfter(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        // A loading dialog appears first, so the wait continues until the latest dialog is both
        // new and an ActionSheet.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ActionSheet);
        return (ActionSheet) ShadowDialog.getLatestDialog();
    }

    /** An intent that hands a file out through the app's FileProvider (a chooser's offered intent for a share). */
    public static void assertFileIntent(Intent intent, String action, String mime, String nameEnd) {
        // A share may arrive wrapped in a chooser, so the offered intent is taken from
        // EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(action, intent.getAction());
        assertEquals(mime, intent.getType());
        // A send carries the file in EXTRA_STREAM, while a view carries it as the intent's data.
        Uri uri = Intent.ACTION_SEND.equals(action) ? intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        assertEquals("com.tencent.app.ocr.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith(nameEnd));
    }

    /** Installs a media store holding rows of columns; a query's selection "column = ?" filters on one column. */
    public static MediaStoreProvider mediaStore() {
        // Robolectric creates the provider and registers it under the given authority, and the
        // instance is returned so tests can read its rows.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public static class MediaStoreProvider extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes by the caller do not alter the stored row.
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
                // A row without DATA gets a path media<index> in the cache dir, so openFile always
                // has a path to open.
                row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + rows.size()).getPath());
            }
            rows.add(row);
            // The id is the list index, so the first insert gets id 0 and openFile can find the
            // row again.
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the column name before "=" is kept, e.g. "mime_type = ?" gives "mime_type", and
            // args[0] is the value it must equal.
            String column = selection == null ? null : selection.split("=")[0].trim();
            for (ContentValues row : rows) {
                if (column == null || args[0].equals(row.getAsString(column))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Columns that a row lacks come back as null.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is parsed back into a list index to find the row's DATA path.
            File file = new File(rows.get((int) ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DATA));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
