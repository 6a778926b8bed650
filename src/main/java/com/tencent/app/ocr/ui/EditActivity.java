/*
 * Lets the user adjust and crop a photo before recognition. The image at the "path" extra is
 * decoded into a crop view, which can be turned a quarter turn either way or set to select the
 * whole picture. On scan, the step is gated on VIP or trial state. The cropped bitmap is written
 * back over the same path and passed, with every incoming extra, to a result screen chosen by the
 * "type" extra, and then this screen closes. The bitmap field is what rotation works on, and after
 * each turn it is handed back to the crop view.
 */
package com.tencent.app.ocr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import app.platform.AdManager;
import app.platform.AppPrefs;
import app.platform.FileUtils;

import java.io.File;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

public class EditActivity extends AppCompatActivity {

    public CropImageView cropImageView;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public String path;
    public String type;
    public Bitmap bitmap;
    public TextView oneVipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        // Both values come from the launching intent; a type of "pictrans" shows the language
        // pickers here and later routes the crop to translation.
        type = getIntent().getStringExtra("type");
        path = getIntent().getStringExtra("path");
        setContentView(R.layout.activity_edit);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        fromSpinner = findViewById(R.id.fromSpinner);
        toSpinner = findViewById(R.id.toSpinner);
        if ("pictrans".equals(type)) {
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.pictrans).setVisibility(View.VISIBLE);
        }
        oneVipText = findViewById(R.id.oneVip);
        cropImageView = findViewById(R.id.iv_crop);
        // The file is decoded only here; later rotations start from this in-memory bitmap, not
        // from the file.
        bitmap = BitmapFactory.decodeFile(path);
        cropImageView.setAutoScanEnable(true);
        cropImageView.setImageToCrop(bitmap);
    }

    public void onLeftRotate(View view) {
        rotate(-90);
    }

    public void onRightRotate(View view) {
        rotate(90);
    }

    public void onAuto(View view) {
        cropImageView.setFullImgCrop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The one-free tip shows only for a non-VIP user who still has the trial; being VIP, or
        // having used the trial, hides it.
        if (AppPrefs.isVip() || !AppPrefs.isTrial()) {
            findViewById(R.id.onefee).setVisibility(View.GONE);
        } else {
            findViewById(R.id.onefee).setVisibility(View.VISIBLE);
            oneVipText.setText(R.string.tip_one_free);
        }
    }

    public void onScan(View view) {
        // A VIP user scans freely; otherwise the trial flag grants one scan. The flag is cleared
        // before cropping, so the next non-VIP scan takes the paywall branch.
        if (AppPrefs.isVip() || AppPrefs.isTrial()) {
            AppPrefs.setTrial(false);
            cropAndOpen();
        } else {
            // Only a build whose package name equals this value offers a dialog with VIP or a
            // rewarded video; any other build shows a tip and opens the VIP screen.
            if ("com.shitong.app.ocr".equals(getPackageName())) {
                new AlertDialog.Builder(this)
                        .setTitle("开通VIP享更多权益！")
                        .setPositiveButton("开通VIP", this::onOpenVipClick)
                        .setNegativeButton("观看一段视频可使用该功能", this::onWatchAdClick)
                        .create()
                        .show();
            } else {
                Toast.makeText(this, R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
                OpenVipActivity.start(this);
            }
        }
    }

    private void onOpenVipClick(DialogInterface dlg, int which) {
        OpenVipActivity.start(this);
    }

    private void onWatchAdClick(DialogInterface dlg, int which) {
        AdManager.loadRewardVideoAd(this)
                .subscribe(this::onAdWatched, this::onAdFailed);
    }

    private void onAdWatched(Object code) throws Throwable {
        cropAndOpen();
    }

    /**
     * A failed or unavailable ad still goes on to the crop, just as a watched one does.
     */
    private void onAdFailed(Object error) throws Throwable {
        cropAndOpen();
    }

    public final void cropAndOpen() {
        Bitmap result = cropImageView.crop();
        try {
            new File(path).deleteOnExit();
            // The crop replaces the original file at the same path, so the next screen reads the
            // cropped image.
            FileUtils.saveBitmap(result, path);
            Intent intent;
            // Any type other than "pictrans" opens the word result; "pictrans" also carries the
            // two spinner positions as the "from" and "to" indices.
            switch (type) {
                default:
                    intent = new Intent(this, WordResultActivity.class);
                    break;
                case "pictrans":
                    intent = new Intent(this, WordTranslateActivity.class);
                    intent.putExtra("from", fromSpinner.getSelectedItemPosition());
                    intent.putExtra("to", toSpinner.getSelectedItemPosition());
                    break;
            }
            // Copying all original extras forwards "type" and anything else the caller sent;
            // "path" is put afterwards, so this value is the one that stands.
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("path", path);
            startActivity(intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed save, the screen stays open and the crop can be retried.
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call builds a new rotated bitmap; a 400x300 image turned by 90 or -90 becomes 300x400,
     * and that result becomes the field for the next turn.
     */
    public final void rotate(int angle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        cropImageView.setImageToCrop(bitmap);
    }

    private void onBackClick(View view) {
        finish();
    }
}
