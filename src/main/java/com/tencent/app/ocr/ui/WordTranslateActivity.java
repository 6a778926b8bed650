/*
 * Translates text between languages, starting either from text handed over in the "resultWord"
 * extra or from an image when the "type" extra is "pictrans". Language choices come from two
 * spinners whose positions index the parallel value arrays trans_value_from and trans_value_to,
 * giving the codes sent to OcrRepository. Image translation fills both the source box and the
 * translation box; text translation sends the source box and fills only the translation box. Copy
 * works on either box, while export writes only the translation to a time-named PDF or TXT on a
 * background thread and then offers to open or share it.
 */
package com.tencent.app.ocr.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.BaiduResult;
import com.tencent.app.ocr.model.TransResult;
import com.tencent.app.ocr.model.TransWord;

import common.dialog.sheet.ActionSheet;
import com.widget.dialog.LoadingDialog;
import app.ocr.api.OcrRepository;
import app.platform.AppPrefs;
import app.platform.FileUtils;
import app.platform.PdfCreator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WordTranslateActivity extends AppCompatActivity {
    public OcrRepository ocrClient = new OcrRepository();
    /**
     * Only "pictrans" switches to image mode; any other value, including a missing extra, means
     * text mode.
     */
    public String type;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public EditText originalText;
    public EditText resultText;
    public ActionSheet dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        setContentView(R.layout.activity_word_translate);

        findViewById(R.id.back).setOnClickListener(view->onBackClick(view));

        fromSpinner = findViewById(R.id.fromSpinner);
        toSpinner = findViewById(R.id.toSpinner);

        originalText = findViewById(R.id.originalText);
        String resultWord = getIntent().getStringExtra("resultWord");
        // A missing extra leaves the source box as the layout defines it.
        if (resultWord != null) {
            originalText.setText(resultWord);
        }

        resultText = findViewById(R.id.resultText);

        // In image mode the intent's "from" and "to" positions, default 0, select both the spinner
        // items and the matching codes, so they must be valid indexes in the spinner entries and
        // both value arrays; for example from 2 selects the third spinner item and the third code.
        // Translation then starts at once.
        if ("pictrans".equals(type)) {
            int from = getIntent().getIntExtra("from", 0);
            int to = getIntent().getIntExtra("to", 0);
            fromSpinner.setSelection(from);
            toSpinner.setSelection(to);
            String fromValue = getResources().getStringArray(R.array.trans_value_from)[from];
            String toValue = getResources().getStringArray(R.array.trans_value_to)[to];
            String path = getIntent().getStringExtra("path");
            translatePicture(fromValue, toValue, path);
        }
    }

    /**
     * Source and translation of each item go into the two boxes one line each, so line n of one
     * box matches line n of the other; this replaces any text passed in. Missing data or word list
     * leaves both boxes as they were.
     */
    private void showTransResult(LoadingDialog loading, BaiduResult<TransResult> result) throws Throwable {
        loading.dismiss();
        if (result.getData() != null) {
            TransResult transResult = result.getData();
            List<TransWord> list = transResult.getWordList();
            if (list != null) {
                StringBuilder sources = new StringBuilder();
                StringBuilder translations = new StringBuilder();
                for (TransWord transWord : list) {
                    sources.append(transWord.getSrc());
                    sources.append("\n");
                    translations.append(transWord.getDst());
                    translations.append("\n");
                }
                originalText.setText(sources.toString());
                resultText.setText(translations.toString());
            }
        }
    }

    /**
     * Exports the translation box only, named by the current time in the given format.
     */
    private void writePdf(SimpleDateFormat format, ObservableEmitter<File> emitter) throws Throwable {
        File pdf = new File(AppPrefs.getDocumentsDir(), format.format(new Date()) + ".pdf");
        PdfCreator.createPdf(pdf.getPath(), resultText.getText().toString());
        emitter.onNext(pdf);
    }

    private void onPdfSaved(File pdf) throws Throwable {
        showFileDialog(pdf, "application/pdf");
    }

    private void onPdfError(Throwable e) throws Throwable {
        e.printStackTrace();
        Toast.makeText(this, getString(R.string.word_export_pdf_fail), Toast.LENGTH_SHORT).show();
    }

    private void writeTxt(SimpleDateFormat format, ObservableEmitter<File> emitter) throws Throwable {
        File txt = new File(AppPrefs.getDocumentsDir(), format.format(new Date()) + ".txt");
        FileUtils.writeText(txt.getPath(), resultText.getText().toString());
        emitter.onNext(txt);
    }

    private void onTxtSaved(File txt) throws Throwable {
        showFileDialog(txt, "text/plain");
    }

    private void onTxtError(Throwable e) throws Throwable {
        e.printStackTrace();
        Toast.makeText(this, getString(R.string.word_export_txt_fail), Toast.LENGTH_SHORT).show();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onExportTxtClick(SimpleDateFormat format, View view) {
        dialog.dismiss();
        Observable.<File>create(emitter->writeTxt(format, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(txt->onTxtSaved(txt), e->onTxtError(e));
    }

    /**
     * The write runs on the IO scheduler and the file or error comes back on the main thread;
     * anything writePdf throws reaches onPdfError through Observable.create.
     */
    private void onExportPdfClick(SimpleDateFormat format, View view) {
        dialog.dismiss();
        Observable.<File>create(emitter->writePdf(format, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result-> {
                    onPdfSaved(result);
                }, error-> {
                    onPdfError(error);
                });
    }

    /**
     * The two item labels are fixed strings here rather than resources; storing the sheet in
     * dialog lets the open and share handlers close it.
     */
    public final void showFileDialog(File file, String filetype) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem("打开文件", view->onOpenClick(file, filetype, view));
        builder.addItem("分享文件", view->onShareClick(file, filetype, view));
        dialog = builder.build();
        dialog.show();
    }

    private void onOpenClick(File file, String fileType, View view) {
        dialog.dismiss();
        FileUtils.openFile(this, file, fileType);
    }

    private void onShareClick(File file, String fileType, View view) {
        dialog.dismiss();
        FileUtils.shareFile(this, file, fileType);
    }

    /**
     * Fills only the translation box, leaving the user's source text as typed.
     */
    private void showResultOnly(LoadingDialog loading, BaiduResult<TransResult> baiduResult) throws Throwable {
        loading.dismiss();
        if (baiduResult.getData() != null) {
            TransResult transResult = baiduResult.getData();
            if (transResult.getWordList() != null) {
                StringBuilder translations = new StringBuilder();
                for (TransWord transWord : transResult.getWordList()) {
                    translations.append(transWord.getDst());
                    translations.append("\n");
                }
                resultText.setText(translations.toString());
            }
        }
    }

    public void onOriginalCopyClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(WordTranslateActivity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getString(R.string.word_rec_result), originalText.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.word_clip, Toast.LENGTH_SHORT).show();
    }

    public void onResultCopyClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(WordTranslateActivity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getString(R.string.word_trans_result), resultText.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.word_clip, Toast.LENGTH_SHORT).show();
    }

    /**
     * One formatter per sheet, shared by both export choices; the file name comes from the time of
     * the write, not of this click.
     */
    public void onResultExportClick(View view) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(getString(R.string.word_export_pdf), option->onExportPdfClick(format, option));
        builder.addItem(getString(R.string.word_export_txt), option->onExportTxtClick(format, option));
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Reads the spinner positions at click time, so changing languages and tapping again re-runs
     * the translation; in image mode the same picture path from the intent is translated again.
     */
    public void onTranslateClick(View view) {
        String from = getResources().getStringArray(R.array.trans_value_from)[fromSpinner.getSelectedItemPosition()];
        String to = getResources().getStringArray(R.array.trans_value_to)[toSpinner.getSelectedItemPosition()];
        if ("pictrans".equals(type)) {
            String path = getIntent().getStringExtra("path");
            translatePicture(from, to, path);
        } else {
            LoadingDialog loading = new LoadingDialog(this);
            loading.show();
            // Sends the source box as currently edited.
            ocrClient.translateText(from, to, originalText.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r->showResultOnly(loading, r),e->{
                        // Errors close the loading dialog and show the failure; nothing is logged.
                        loading.dismiss();
                        Toast.makeText(this, R.string.word_trans_fail, Toast.LENGTH_SHORT).show();
                    });
        }
    }

    /**
     * Called from onCreate and onTranslateClick; each call shows its own loading dialog and closes
     * it when the request ends.
     */
    public final void translatePicture(String from, String to, String path) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.show();
        ocrClient.translateImage(from, to, path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r->showTransResult(loading, r),e->{
                    loading.dismiss();
                    e.printStackTrace();
                    Toast.makeText(this, R.string.word_trans_fail, Toast.LENGTH_SHORT).show();
                });
    }
}
