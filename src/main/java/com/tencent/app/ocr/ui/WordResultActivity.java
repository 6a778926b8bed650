/*
 * Runs text recognition on one image and lets the user proofread, copy, export or translate the
 * result. onCreate reads the "type" and "path" extras, shows the picture and then starts
 * recognition, whose route depends on type: two routes call the Baidu OCR SDK with callbacks, and
 * three use OcrRepository observables subscribed on the IO scheduler and observed on the main
 * thread. Each route shows a loading dialog and dismisses it when it ends, and on success writes
 * one recognized line per item into the editable text box. Exports write that box's text to a file
 * on a background thread, then offer to open or share it.
 */
package com.tencent.app.ocr.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.sdk.model.WordSimple;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.photoview.PhotoView;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.BaiduResult;
import com.tencent.app.ocr.model.DocWords;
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
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WordResultActivity extends AppCompatActivity {
    public OcrRepository ocrClient = new OcrRepository();
    /**
     * Route key chosen by the caller: "accurate", "handwriting", "doc_analysis_office", "form" or
     * "pictrans"; startRecognition makes no request for any other value.
     */
    public String type;
    /**
     * Path of the image file, used both for display and as the recognition input.
     */
    public String path;
    public EditText resultText;
    public PhotoView picView;
    /**
     * The action sheet currently on screen; every sheet handler dismisses it through this field,
     * so each built sheet is stored here before it is shown.
     */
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
        path = intent.getStringExtra("path");

        setContentView(R.layout.activity_word_result);

        findViewById(R.id.back).setOnClickListener(view-> onBackClick(view));

        // Views must be bound before recognition starts, since every result handler writes into
        // resultText.
        initViews();

        //开始文字识别
        startRecognition();
    }

    /**
     * Joins each entry's word with a trailing newline, so entries "A" and "B" become "A\nB\n";
     * when the response has no data the text box keeps its current contents.
     */
    private void showDocResult(LoadingDialog loading, BaiduResult<List<DocWords>> result) throws Throwable {
        loading.dismiss();
        if (result.getData() != null) {
            StringBuilder words = new StringBuilder();
            List<DocWords> list = result.getData();
            for (DocWords docWords : list) {
                words.append(docWords.getWords().getWord());
                words.append("\n");
            }
            resultText.setText(words.toString());
        }
    }

    /**
     * Builds the text exactly as showDocResult does, for the form route's response.
     */
    private void showFormResult(LoadingDialog loading, BaiduResult<List<DocWords>> result) throws Throwable {
        loading.dismiss();
        if (result.getData() != null) {
            StringBuilder words = new StringBuilder();
            List<DocWords> list = result.getData();
            for (DocWords docWords : list) {
                words.append(docWords.getWords().getWord());
                words.append("\n");
            }
            resultText.setText(words.toString());
        }
    }

    /**
     * Only the source text of each item is shown, one per line, so the pictrans route serves here
     * as recognition rather than translation.
     */
    private void showTransResult(LoadingDialog loading, BaiduResult<TransResult> result) throws Throwable {
        loading.dismiss();
        if (result.getData() != null) {
            StringBuilder words = new StringBuilder();
            TransResult transResult = result.getData();
            List<TransWord> list = transResult.getWordList();
            for (TransWord transWord : list) {
                words.append(transWord.getSrc());
                words.append("\n");
            }
            resultText.setText(words.toString());
        }
    }

    private void onPdfSaved(File pdf) throws Throwable {
        showFileDialog(pdf, "application/pdf");
    }

    private void onPdfError(Throwable e) throws Throwable {
        e.printStackTrace();
        Toast.makeText(this, R.string.word_export_pdf_fail, Toast.LENGTH_SHORT).show();
    }

    private void onTxtSaved(File text) throws Throwable {
        showFileDialog(text, "text/plain");
    }

    private void onTxtError(Throwable e) throws Throwable {
        e.printStackTrace();
        Toast.makeText(this, R.string.word_export_txt_fail, Toast.LENGTH_SHORT).show();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The write runs on the IO thread because of subscribeOn; observeOn returns the saved file or
     * the error to the main thread, where the dialog or toast is shown.
     */
    private void onExportPdfClick(SimpleDateFormat format, View view) {
        dialog.dismiss();
        // Anything writePdf throws is caught by Observable.create and delivered to onPdfError.
        Observable.<File>create(emitter->writePdf(format, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(pdf->onPdfSaved(pdf),e->onPdfError(e));
    }

    /**
     * Same threading and error path as the PDF export, producing a plain-text file.
     */
    private void onExportTxtClick(SimpleDateFormat format, View view) {
        dialog.dismiss();
        Observable.<File>create(emitter->writeTxt(format, emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(text->onTxtSaved(text), e->onTxtError(e));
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
     * The file is named by the current time in the given format with a .pdf extension inside the
     * documents directory, and holds the text box contents as they are when the write runs.
     */
    private void writePdf(SimpleDateFormat format, ObservableEmitter<File> emitter) throws Throwable {
        File file = new File(AppPrefs.getDocumentsDir(), format.format(new Date()) + ".pdf");
        PdfCreator.createPdf(file.getPath(), resultText.getText().toString());
        emitter.onNext(file);
    }

    private void writeTxt(SimpleDateFormat format, ObservableEmitter<File> emitter) throws Throwable {
        File file = new File(AppPrefs.getDocumentsDir(), format.format(new Date()) + ".txt");
        FileUtils.writeText(file.getPath(), resultText.getText().toString());
        emitter.onNext(file);
    }

    /**
     * Offers open or share for a saved file, passing its MIME type on to FileUtils; storing the
     * sheet in dialog lets both handlers close it.
     */
    public final void showFileDialog(File file, String filetype) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(getString(R.string.open_file), option->onOpenClick(file, filetype, option));
        builder.addItem(getString(R.string.share_file), option->onShareClick(file, filetype, option));
        dialog = builder.build();
        dialog.show();
    }

    public final void startRecognition() {
        LoadingDialog loading = new LoadingDialog(this);
        loading.show();
        switch (type) {
            case "accurate":
                GeneralParams param = new GeneralParams();
                // Asks the SDK to detect the text's orientation before recognizing.
                param.setDetectDirection(true);
                param.setImageFile(new File(path));
                OCR.getInstance(this).recognizeAccurate(param, new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult generalResult) {
                        loading.dismiss();
                        StringBuilder words = new StringBuilder();
                        // Each returned item is read as a Word to get its text, one line per item.
                        List<? extends WordSimple> list = generalResult.getWordList();
                        for (WordSimple wordSimple : list) {
                            Word word = (Word) wordSimple;
                            words.append(word.getWords());
                            words.append("\n");
                        }
                        resultText.setText(words.toString());
                    }

                    @Override
                    public void onError(OCRError e) {
                        e.printStackTrace();
                        loading.dismiss();
                        Toast.makeText(WordResultActivity.this, R.string.word_rec_fail, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "handwriting":
                OcrRequestParams params = new OcrRequestParams();
                // The generic request carries this option as a string parameter rather than
                // through a typed setter.
                params.putParam("detect_direction", "true");
                params.setImageFile(new File(path));
                OCR.getInstance(this).recognizeHandwriting(params, new OnResultListener<OcrResponseResult>() {
                    @Override
                    public void onResult(OcrResponseResult result) {
                        loading.dismiss();
                        // A TypeToken keeps the generic arguments that erasure would drop, so Gson
                        // can build BaiduResult<List<Word>> from the raw JSON of the response.
                        Type type = new TypeToken<BaiduResult<List<Word>>>(){}.getType();
                        BaiduResult<List<Word>> baiduResult = new Gson().fromJson(result.getJsonRes(), type);
                        // A response without data leaves the text box unchanged.
                        if (baiduResult.getData() != null) {
                            StringBuilder words = new StringBuilder();
                            List<Word> list = baiduResult.getData();
                            for (Word word : list) {
                                words.append(word.getWords());
                                words.append("\n");
                            }
                            resultText.setText(words.toString());
                        }
                    }

                    @Override
                    public void onError(OCRError e) {
                        // Handwriting errors close the loading dialog and show the failure; nothing
                        // is logged.
                        loading.dismiss();
                        Toast.makeText(WordResultActivity.this, R.string.word_rec_fail, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "doc_analysis_office":
                // Repository calls run on the IO scheduler and report on the main thread, so the
                // result handlers may touch views directly.
                ocrClient.analyzeDocument(path).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r->showDocResult(loading, r),e->{
                            loading.dismiss();
                            e.printStackTrace();
                            Toast.makeText(this, R.string.word_rec_fail, Toast.LENGTH_SHORT).show();
                        });
                break;
            case "form":
                ocrClient.recognizeForm(path).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r->showFormResult(loading, r),e->{
                            loading.dismiss();
                            e.printStackTrace();
                            Toast.makeText(this, R.string.word_rec_fail, Toast.LENGTH_SHORT).show();
                        });
                break;
            case "pictrans":
                ocrClient.translateImage("", "", path).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r->showTransResult(loading, r),e->{
                            loading.dismiss();
                            e.printStackTrace();
                            Toast.makeText(this, R.string.word_rec_fail, Toast.LENGTH_SHORT).show();
                        });
                break;
        }
    }

    /**
     * CENTER shows the image unscaled in the middle of the view; onUnselModifyClick shows or hides
     * it for comparing with the text.
     */
    public final void initViews() {
        resultText = findViewById(R.id.text);

        picView = findViewById(R.id.pic);
        picView.setScaleType(ImageView.ScaleType.CENTER);
        picView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void goHome(View view) {
        TheApplication.finishAllExceptMain();
    }

    /**
     * Copies the text as currently edited, not the original recognition output, labelled with the
     * recognition-result string.
     */
    public void onCopyClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(WordResultActivity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getString(R.string.word_rec_result), resultText.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.word_clip, Toast.LENGTH_SHORT).show();
    }

    /**
     * One formatter is created per sheet and shared by both export choices.
     */
    public void onSaveBlackClick(View view) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(getString(R.string.word_export_pdf), option->onExportPdfClick(format, option));
        builder.addItem(getString(R.string.word_export_txt), option->onExportTxtClick(format, option));
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Passes the edited text as "resultWord" without a "type" extra, so WordTranslateActivity
     * takes its text-translation path.
     */
    public void onTranslateClick(View view) {
        Intent intent = new Intent(this, WordTranslateActivity.class);
        intent.putExtra("resultWord", resultText.getText().toString());
        startActivity(intent);
    }

    /**
     * The clicked view must carry a numeric tag of 0 or 1, read through String.valueOf so both a
     * string from the layout and the Integer stored here parse; tag 0 becomes 1, which sets the
     * cancel-proofreading label and shows the picture, and the next click returns to 0 and hides
     * it.
     */
    public void onUnselModifyClick(View view) {
        int status = Integer.parseInt(String.valueOf(view.getTag()));
        status = status == 0? 1 : 0;
        TextView textView = (TextView) view;
        textView.setText(status == 0? R.string.word_proofreading : R.string.word_cancel_proofreading);
        textView.setTag(status);
        picView.setVisibility(status == 0? View.GONE : View.VISIBLE);
    }
}
