/*
 * Shows a web page under a title bar: the text of the "title" extra goes into the title view and
 * the "url" extra is loaded into the WebView, while the status bar is tinted blue and fitted to
 * system windows and the back button closes the screen.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

public class WebViewActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ImmersionBar.with(this)
                .statusBarColor(R.color.bg_blue)
                .fitsSystemWindows(true)
                .init();

        findViewById(R.id.back).setOnClickListener(view->onBackClick(view));

        String title = getIntent().getStringExtra("title");
        TextView textView = findViewById(R.id.title);
        textView.setText(title);

        String url = getIntent().getStringExtra("url");
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(url);
    }

    private void onBackClick(View view) {
        finish();
    }
}
