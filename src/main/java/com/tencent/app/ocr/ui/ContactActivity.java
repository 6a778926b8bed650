/*
 * Shows the contact screen: it inflates the layout, tints the status bar blue through ImmersionBar
 * with content fitted to the system windows, and closes itself when back is tapped.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

public class ContactActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact);
    ImmersionBar.with(this)
        .statusBarColor(R.color.bg_blue)
        .fitsSystemWindows(true)
        .init();
    findViewById(R.id.back).setOnClickListener(this::onBackClick);
  }

  private void onBackClick(View view) {
    finish();
  }
}
