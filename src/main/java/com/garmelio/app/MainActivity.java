/*
 * Extends the OCR main activity with openCapture, a View-taking handler that starts
 * CaptureActivity with both "index" and "type" extras set to 0.
 */
package com.garmelio.app;

import android.content.Intent;
import android.view.View;

import com.tencent.app.ocr.ui.CaptureActivity;

public class MainActivity extends com.tencent.app.ocr.ui.MainActivity {
    public void openCapture(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("index", 0);
        intent.putExtra("type", 0);
        startActivity(intent);
    }
}
