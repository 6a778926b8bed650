/*
 * Shows the image whose path arrives in the "path" extra and sends it to the OCR SDK's accurate
 * recognition with direction detection turned on. The success callback joins the text of every
 * recognised line into resultText. onWordClick passes that text and the path on to
 * WordResultActivity with type "accurate". onAgainClick repeats the request, and the back and
 * cancel handlers close the screen.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.sdk.model.WordSimple;
import com.tencent.app.ocr.R;

import java.io.File;

/**
 * 内容：通用文字识别
 */
public class RecognizeGeneralActivity extends AppCompatActivity {
    public String imagePath;
    /**
     * Null until the first successful recognition, so tapping Word before then sends a null
     * "resultWord" extra.
     */
    public String resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize_general);

        Intent intent = getIntent();
        // The launching intent must supply "path", because recognizeImage passes it to new File,
        // which throws NullPointerException on null.
        imagePath = intent.getStringExtra("path");

        showImage();

        recognizeImage();
    }

    /**
     * 识别图片
     */
    public final void recognizeImage() {
        GeneralParams generalParams = new GeneralParams();
        generalParams.setDetectDirection(true);
        generalParams.setImageFile(new File(imagePath));
        OCR.getInstance(this).recognizeAccurate(generalParams,
                new OnResultListener<GeneralResult>() {
                    @Override
                    public void onResult(GeneralResult result) {
                        StringBuilder builder = new StringBuilder();
                        for (WordSimple wordSimple : result.getWordList()) {
                            // Each entry is cast to Word to read its text, so the loop relies on
                            // recognizeAccurate returning Word elements.
                            Word word = (Word) wordSimple;
                            builder.append(word.getWords());
                            // Every line ends with a newline, so the lines A and B produce
                            // "A\nB\n", with a trailing break.
                            builder.append("\n");
                        }
                        resultText = builder.toString();
                        Log.d("识别结果", result.getJsonRes());
                        handleResult(result);
                    }

                    @Override
                    public void onError(OCRError error) {
                        // On error only a toast is shown; resultText keeps whatever an earlier
                        // success stored.
                        Toast.makeText(RecognizeGeneralActivity.this, R.string.word_rec_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 显示图片
     */
    public final void showImage() {
        ImageView imageView = findViewById(R.id.pic);
        // decodeFile returns null for a file it cannot read, and setting a null bitmap leaves the
        // view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    public final void handleResult(GeneralResult result) {
    }

    /**
     * 返回
     */
    public void onBackPress(View view) {
        finish();
    }

    /**
     * 撤销按钮点击
     */
    public void onRepealClick(View view) {
        finish();
    }

    /**
     * 再次识别
     */
    public void onAgainClick(View view) {
        // Sends a fresh request; its success overwrites resultText, while a failure leaves the
        // previous text in place.
        recognizeImage();
    }

    /**
     * 转word按钮点击事件
     */
    public void onWordClick(View view) {
        Intent intent = new Intent(this, WordResultActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("resultWord", resultText);
        intent.putExtra("type", "accurate");
        startActivity(intent);
    }
}
