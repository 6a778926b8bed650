/*
 * Shows one image, passed in as the "path" extra, and offers ways to export it. The export sheet
 * can save the image to the gallery, share it as JPEG, or turn it into a PDF. The PDF is built on
 * an io thread while a loading dialog shows. Once the PDF exists, a second sheet offers to open or
 * share it. exportDialog holds whichever sheet was built last, and each item handler dismisses it
 * before acting. The recognize button forwards all original extras to WordResultActivity with
 * "type" set to "accurate".
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;

import app.platform.FileUtils;
import app.platform.PdfCreator;
import app.platform.AppPrefs;
import common.dialog.sheet.ActionSheet;
import com.widget.dialog.LoadingDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class DocExportActivity extends AppCompatActivity {
    /**
     * Set from the "path" extra in onCreate; the preview, gallery save, share and PDF build all
     * read it.
     */
    public String imagePath;
    /**
     * Reassigned every time a sheet is built, so handlers dismiss whichever sheet is current.
     */
    public ActionSheet exportDialog;

    // Writes the current image into a new timestamped PDF file and emits that file.
    private void createPdfFile(ObservableEmitter<File> emitter) throws Throwable {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution, so two exports within the same second target the
        // same file.
        File pdfFile = new File(AppPrefs.getDocumentsDir(), dateFormat.format(new Date()) + ".pdf");
        // The create call runs only when the file is absent; an existing file of that name is
        // reused.
        if (!pdfFile.exists()) {
            pdfFile.createNewFile();
        }
        PdfCreator creator = new PdfCreator();
        // The PDF is built from a one-element list that holds only the current image path.
        creator.createPdf(Arrays.asList(this.imagePath), pdfFile.getPath());

        // Only this one file is emitted; an exception thrown above reaches exportPdf's error
        // callback instead.
        emitter.onNext(pdfFile);
    }

    /**
     * Runs on the main thread, so it can close the loading dialog and then show the open/share
     * sheet for this file.
     */
    private void onPdfFileReady(LoadingDialog dialog, File pdfFile) throws Throwable {
        dialog.dismiss();
        showPdfOptions(pdfFile);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onExportPdfClick(View v) {
        this.exportDialog.dismiss();
        this.exportPdf();
    }

    private void onSaveToGalleryClick(View view) {
        this.exportDialog.dismiss();
        try {
            // A missing image file prints the stack trace and shows the failure instead of the
            // success toast.
            // Decoded with BitmapFactory: the path overload decodes through ImageDecoder, which the
            // host's (Robolectric's legacy) graphics cannot run on SDK 35.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                throw new FileNotFoundException(imagePath);
            }
            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.doc_export_title), null);
            Toast.makeText(this, R.string.doc_export_save_tip, Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void onShareImageClick(View v) {
        this.exportDialog.dismiss();
        // Shares the image file at imagePath itself, labelled image/jpeg whatever its real format.
        FileUtils.shareFile(this, new File(imagePath), "image/jpeg");
    }

    private void onOpenPdfClick(File pdfFile, View v) {
        this.exportDialog.dismiss();
        FileUtils.openFile(this, pdfFile, "application/pdf");
    }

    private void onSharePdfClick(File pdfFile, View v) {
        this.exportDialog.dismiss();
        FileUtils.shareFile(this, pdfFile, "application/pdf");
    }

    /**
     * PDF creation runs on Schedulers.io(), and results come back on the main thread because both
     * callbacks touch dialogs and toasts.
     */
    public final void exportPdf() {
        final LoadingDialog dlg = new LoadingDialog(this);
        dlg.show();

        // The loading dialog is hidden on both success and failure; a failure shows a message.
        Observable.<File>create(emitter -> createPdfFile(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(f -> {
                    onPdfFileReady(dlg, f);
                }, e -> {
                    dlg.dismiss();
                    Toast.makeText(this, R.string.word_export_pdf_fail, Toast.LENGTH_SHORT).show();
                });
    }

    public void goHome(View view) {
        TheApplication.finishAllExceptMain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_export);
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackClick(v);
        });
        this.imagePath = this.getIntent().getStringExtra("path");
        ((ImageView) findViewById(R.id.pic)).setImageURI(Uri.parse(this.imagePath));
    }

    /**
     * Builds a new three-item sheet on each tap and stores it in exportDialog so the item handlers
     * can dismiss it.
     */
    public void onExportClick(View view) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(this.getString(R.string.doc_export_pdf), v -> {
            onExportPdfClick(v);
        });
        builder.addItem(this.getString(R.string.doc_export_gallary), v -> {
            onSaveToGalleryClick(v);
        });
        builder.addItem(getString(R.string.doc_export_share), v -> {
            onShareImageClick(v);
        });
        builder.setCancelText(this.getString(android.R.string.cancel));
        this.exportDialog = builder.build();
        this.exportDialog.show();
    }

    public void onRecognizeClick(View view) {
        Intent intent = new Intent(this, WordResultActivity.class);
        // All incoming extras are copied, so the path carries over; the "type" put afterwards
        // overrides any incoming "type" value.
        intent.putExtras(this.getIntent().getExtras());
        intent.putExtra("type", "accurate");
        startActivity(intent);
    }

    /**
     * Reached through onPdfFileReady; both item lambdas capture pdfFile, and this sheet replaces
     * the export sheet in exportDialog.
     */
    public final void showPdfOptions(File pdfFile) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(getString(R.string.pdf_open_file), v -> {
            onOpenPdfClick(pdfFile, v);
        });
        builder.addItem(getString(R.string.pdf_share_file), v -> {
            onSharePdfClick(pdfFile, v);
        });
        builder.setCancelText(getString(android.R.string.cancel));
        this.exportDialog = builder.build();
        this.exportDialog.show();
    }
}
