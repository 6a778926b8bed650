/*
 * Shows the about screen: it tints the status bar blue through ImmersionBar, fits content to the
 * system windows, closes when back is tapped, and shows the app version from AppConfig.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import app.platform.AppConfig;

public class AboutActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    ImmersionBar.with(this)
        .statusBarColor(R.color.bg_blue)
        .fitsSystemWindows(true)
        .init();
    findViewById(R.id.back).setOnClickListener(this::onBackClick);
    TextView version = findViewById(R.id.version);
    // The version name gets a leading V, so a version name of 1.2 is shown as V1.2.
    version.setText("V" + AppConfig.getVersionName());
  }

  private void onBackClick(View view) {
    finish();
  }
}
