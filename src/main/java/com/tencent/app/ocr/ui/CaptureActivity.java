/*
 * Runs the camera screen, where the user picks a recognition mode from a horizontal gallery and
 * then takes a photo with CameraX or picks one from the device through PictureSelector.
 * Permissions are requested at the end of view setup. Once they are granted, the camera provider
 * binds a back-lens preview and an ImageCapture to the activity lifecycle. Photos for the text,
 * document, form and translation modes are downscaled by compressImage and handed to EditActivity
 * with a type string from openEditor. Mode 6 walks through id-card steps shown by view visibility,
 * collecting a front image and then a back image before generatePdf crops them and writes a PDF on
 * an IO thread. The shared mode field, set from the gallery, decides which of these branches runs.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SegmentTabLayout;
import com.google.common.util.concurrent.ListenableFuture;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.app.ocr.R;

import app.ocr.api.OcrRepository;
import app.platform.AdManager;
import app.platform.AppPrefs;
import app.platform.FileUtils;
import app.platform.PdfCreator;
import app.platform.PictureImageEngine;
import common.dialog.sheet.ActionSheet;
import com.widget.dialog.LoadingDialog;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Handles the gallery, capture and light buttons through onClick, which initViews registers on all
 * three.
 */
public class CaptureActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * Set by bindCamera and null until the camera is bound; the capture button does nothing while it
   * is null.
   */
  public ImageCapture imageCapture;
  public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
  public ProcessCameraProvider cameraProvider;
  public Executor mainExecutor;
  /**
   * Mode labels from the capture_items array, loaded in onCreate before the gallery adapter first
   * asks for them.
   */
  public String[] items;
  //定义指示标签
  public SegmentTabLayout segmentTab;
  /**
   * Index of the selected mode in items, first read from the intent extra index and then from the
   * gallery selection. openEditor maps 0 to text, 1 to 3 to document analysis, 4 to form and 5 to
   * picture translation, while 6 runs the id-card PDF flow.
   */
  public int mode;
  public View batchView;
  public final RxPermissions permissions = new RxPermissions(this);
  /**
   * Image paths collected in batch modes and shown by batchAdapter; the picker path skips paths
   * already in the list.
   */
  public final List<String> batchPaths = new ArrayList<>();
  public ActionSheet actionDialog;
  public LoadingDialog loadingDialog;
  public Camera camera;
  /**
   * Kept locally because the light button flips it and sends the new value to the camera control.
   */
  public boolean torchOn = false;
  public PreviewView previewView;
  public Disposable pdfBuild;
  /**
   * Filled by the camera or the picker in id-card mode; both must be set before generatePdf reads
   * them.
   */
  public String idcardFrontPath, idcardBackPath;
  public static final List<Integer> batchTypes = Arrays.asList();

  /**
   * Horizontal strip of batch thumbnails with rounded corners, numbered from 1, each with its own
   * delete control.
   */
  public final RecyclerView.Adapter<BatchViewHolder> batchAdapter = new RecyclerView.Adapter<BatchViewHolder>() {

    @NonNull
    @Override
    public BatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new BatchViewHolder(CaptureActivity.this.getLayoutInflater().inflate(R.layout.item_capture_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BatchViewHolder holder, int position) {
      Glide.with(holder.itemView)
          .load(batchPaths.get(position))
          .apply(RequestOptions.bitmapTransform(new RoundedCorners(12)))
          .into(holder.thumbnail);
      holder.numberText.setText(String.valueOf(position + 1));
      // The position captured here stays valid because a removal refreshes the whole list, which
      // rebinds each row with its new index.
      holder.deleteButton.setOnClickListener(v -> removeItem(position, v));
    }

    private void removeItem(int position, View view) {
      batchPaths.remove(position);
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return batchPaths.size();
    }
  };

  /**
   * Feeds the mode gallery; the entry equal to mode is drawn in blue at 22sp, and the rest in gray
   * at 14sp.
   */
  public final BaseAdapter galleryAdapter = new BaseAdapter() {

    @Override
    public String getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView view = new TextView(CaptureActivity.this);
      view.setText(getItem(position));
      view.setGravity(Gravity.CENTER);
      view.setSingleLine(true);
      view.setMinWidth(getResources().getDimensionPixelSize(R.dimen.gallery_cell_width));
      view.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.gallery_cell_width));
      view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.gallery_cell_height)));
      view.setTextColor(mode == position ? Color.rgb(0, 47, 167) : Color.GRAY);
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mode == position ? 22 : 14);
      return view;
    }
  };

  /**
   * Receives one combined result for the whole permission request. The provider is fetched only
   * when it is true, and its listener runs on the main executor, which the capture callbacks also
   * use.
   */
  private void onPermissionResult(Boolean granted) throws Throwable {
    if (granted) {
      cameraProviderFuture = ProcessCameraProvider.getInstance(this);
      mainExecutor = ContextCompat.getMainExecutor(this);
      cameraProviderFuture.addListener(this::onProviderReady, mainExecutor);
    } else {
      Toast.makeText(this, R.string.tip_no_permission, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Failures while getting or binding the provider are dropped. This leaves camera and
   * imageCapture null, so the light and capture buttons then have no effect.
   */
  private void onProviderReady() {
    try {
      cameraProvider = cameraProviderFuture.get();
      bindCamera(cameraProvider);
    } catch (ExecutionException | InterruptedException | IllegalArgumentException e) {
    }
  }

  private void onBackClick(View view) {
    finish();
  }

  @Override
  @SuppressLint("NonConstantResourceId")
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.gallery:
        if(mode==6){//身份证功能需要VIP或试用
          // Either a VIP or a pending trial lets the picker open; the trial flag is cleared in
          // both cases, so a trial covers one pick.
          if(AppPrefs.isVip()||AppPrefs.isTrial()){
            //试用机会用后清除
            AppPrefs.setTrial(false);
          }else {
            // Under the package name checked here, the user may watch a reward video instead of
            // paying; under any other package, they are sent to the VIP page.
            if("com.shitong.app.ocr".equals(this.getPackageName())){
              new AlertDialog.Builder(this)
                  .setTitle("开通VIP享更多权益！")
                  .setPositiveButton("开通VIP", (dialog, which) -> openVipPage(dialog, which))
                  .setNegativeButton("观看一段视频可使用该功能",  (dialog, which) -> requestGalleryPermission(dialog, which))
                  .create()
                  .show();
            }else {
              Toast.makeText(this, R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
              OpenVipActivity.start(this);
            }
            return;
          }
        }
        // Batch modes allow up to ten pictures and other modes allow one; the choice comes back to
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .themeStyle(R.style.picture_white_style)
            .maxSelectNum(batchTypes.contains(mode) ? 10 : 1)
            .isCamera(false)
            .imageEngine(PictureImageEngine.create())
            .forResult(PictureConfig.CHOOSE_REQUEST);
        break;
      case R.id.capture:
        // Camera capture in id-card mode needs VIP; unlike the gallery path, a trial does not
        // unlock it.
        if(mode==6){
          if (AppPrefs.isVip()){
          }else {
            Toast.makeText(this, R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
            return;
          }
        }
        if (imageCapture != null) {
          // Plays the shutter sound; the player releases itself when playback ends.
          MediaPlayer player = MediaPlayer.create(this, R.raw.capture);
          player.setOnCompletionListener(MediaPlayer::release);
          player.start();
          SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
          // Named by the current time to the second and saved in the app pictures directory.
          File photoFile = new File(AppPrefs.getPicturesDir(), format.format(new Date()) + ".jpg");
          ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
          imageCapture.takePicture(outputFileOptions, mainExecutor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
              int orientation = Build.MANUFACTURER.toLowerCase().contains("Xiaomi".toLowerCase()) ? 90 : 0;//处理图片旋转90度问题
              // The saved photo is downscaled and overwritten in place, rotated 90 degrees on
              // Xiaomi devices and left unrotated on others.
              compressImage(photoFile, photoFile, orientation);
              if (batchTypes.contains(mode)) {
                batchPaths.add(photoFile.getPath());
                batchView.setVisibility(View.VISIBLE);
                batchAdapter.notifyDataSetChanged();
              } else if (mode==6){//输入身份证
                // Unless the back step is showing, this photo is the front, also from the first step
                // (a next card after a PDF). The back photo triggers the PDF build.
                if (findViewById(R.id.idcardBack).getVisibility() != View.VISIBLE) {
                  idcardFrontPath = photoFile.getPath();
                  findViewById(R.id.idcardFirst).setVisibility(View.GONE);
                  findViewById(R.id.idcardFont).setVisibility(View.GONE);
                  findViewById(R.id.idcardBack).setVisibility(View.VISIBLE);
                } else {
                  idcardBackPath = photoFile.getPath();
                  generatePdf();
                }
              }else {
                openEditor(photoFile.getPath());
              }
            }

            @Override
            public void onError(@NonNull ImageCaptureException e) {
              e.printStackTrace();
              runOnUiThread(this::showCaptureError);
            }

            private void showCaptureError() {
              Toast.makeText(CaptureActivity.this, R.string.capture_take_fail, Toast.LENGTH_SHORT).show();
            }
          });
        }
        break;
      case R.id.light:
        if (camera != null) {
          torchOn = !torchOn;
          camera.getCameraControl().enableTorch(torchOn);
        }
        break;
    }
  }

  /**
   * Decodes fromFile at a reduced size, optionally rotates it, and writes it to toFile as a JPEG
   * at quality 100, so the size saving comes from sampling rather than from compression. fromFile
   * and toFile may be the same file, as the capture path uses them. Any exception is printed and
   * not rethrown, so callers go on with whatever toFile holds.
   */
  public final void compressImage(File fromFile, File toFile, int rotate) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the dimensions into options, without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fromFile.getPath(), options);
      float maxWidth = 720;
      float maxHeight = 1280;
      options.inJustDecodeBounds = false;
      int inSampleSize = 1;
      // The sample size comes from the longer side, using integer division. For example, a
      // 4000x3000 image gives 4000/720 = 5, and a 1000x1500 image gives 1. A square image goes by
      // its width.
      if (options.outWidth >= options.outHeight && options.outWidth > maxWidth) {
        inSampleSize = (int) (options.outWidth / maxWidth);
      } else if (options.outWidth < options.outHeight && options.outHeight > maxHeight) {
        inSampleSize = (int) (options.outHeight / maxHeight);
      }
      if (inSampleSize <= 0) {
        inSampleSize = 1;
      }
      options.inSampleSize = inSampleSize;
      Bitmap targetBitmap = BitmapFactory.decodeFile(fromFile.getPath(), options);
      toFile.deleteOnExit();
      if (rotate != 0) {
        int w = targetBitmap.getWidth();
        int h = targetBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // The filtered rotation makes a new bitmap; for 90 degrees a W by H image becomes H by W.
        targetBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, w, h, matrix, true);
      }
      try (FileOutputStream output = new FileOutputStream(toFile)) {
        targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        output.flush();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Advances the id-card flow from the intro step to the front-side prompt.
   */
  public void onMakeIdcardClick(View view){
    findViewById(R.id.idcardFirst).setVisibility(View.GONE);
    findViewById(R.id.idcardFont).setVisibility(View.VISIBLE);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // CHOOSE_REQUEST is the request code used by every PictureSelector call in this class.
    if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
      List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
      // A cancelled or empty selection changes nothing.
      if (result != null && !result.isEmpty()) {
        if (batchTypes.contains(mode)) {
          for (LocalMedia media : result) {
            if (!batchPaths.contains(media.getPath())) {
              batchPaths.add(media.getPath());
            }
          }
          if (batchPaths.isEmpty()) {
            batchView.setVisibility(View.GONE);
          } else {
            batchView.setVisibility(View.VISIBLE);
            batchAdapter.notifyDataSetChanged();
          }
        }else if(mode==6){//身份证转PDF
          if (findViewById(R.id.idcardBack).getVisibility() != View.VISIBLE) {
            // Picked images in id-card mode are used by their real path as they are, without the
            // downscaling that other modes apply.
            idcardFrontPath = result.get(0).getRealPath();
            findViewById(R.id.idcardFirst).setVisibility(View.GONE);
            findViewById(R.id.idcardFont).setVisibility(View.GONE);
            findViewById(R.id.idcardBack).setVisibility(View.VISIBLE);
          } else {
            idcardBackPath = result.get(0).getRealPath();
            generatePdf();
          }
        } else {
          Log.d("MyTest","path="+result.get(0).getRealPath());

          // The picked file is left untouched; a downscaled copy named by the current time goes to
          // the pictures directory, and that copy is what the editor opens.
          SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
          File photoFile = new File(AppPrefs.getPicturesDir(), format.format(new Date()) + ".jpg");
          compressImage(new File(result.get(0).getRealPath()), photoFile, 0);
          openEditor(photoFile.getPath());
        }
      }
    }
  }

  /**
   * Passes the image path and a type string chosen by mode to EditActivity. For example, mode 0
   * with the second segment tab selected sends handwriting, mode 2 sends doc_analysis_office, and
   * mode 6 or any mode above 5 sends a null type.
   */
  public final void openEditor(String path) {
    Intent intent = new Intent(this, EditActivity.class);
    intent.putExtra("path", path);
    String type = null;
    switch (mode) {
      case 0: {
        type = segmentTab.getCurrentTab() == 0 ? "accurate" : "handwriting";
        break;
      }
      case 1:
      case 2:
      case 3: {
        type = "doc_analysis_office";
        break;
      }
      case 4: {
        type = "form";
        break;
      }
      case 5: {
        type = "pictrans";
      }
    }
    intent.putExtra("type", type);
    startActivity(intent);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    items = getResources().getStringArray(R.array.capture_items);
    // Defaults to mode 0 and must be read before initViews, which uses it for the tab bar and the
    // gallery selection.
    mode = getIntent().getIntExtra("index", 0);
    setContentView(R.layout.activity_capture);
    initViews();
  }

  @Override
  public void onDestroy() {
    // Releases the camera use cases and disposes a PDF build that may still be running, so its
    // callbacks do not reach the closed screen.
    super.onDestroy();
    if (cameraProvider != null) {
      cameraProvider.unbindAll();
    }
    if (pdfBuild != null) {
      pdfBuild.dispose();
    }
  }

  public final void initViews() {
    findViewById(R.id.back).setOnClickListener(this::onBackClick);

    segmentTab = findViewById(R.id.segment);
    segmentTab.setTabData(getResources().getStringArray(R.array.capture_font_styles));
    segmentTab.setIndicatorCornerRadius(10);
    segmentTab.setTextSelectColor(Color.WHITE);
    segmentTab.setTextUnselectColor(Color.parseColor("#007AFF"));
    segmentTab.setIndicatorColor(Color.parseColor("#007AFF"));
    segmentTab.setDividerColor(Color.parseColor("#007AFF"));

    segmentTab.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    if (mode == 0) {
      // In text mode the intent's type extra picks the starting tab, 0 when absent, which
      // openEditor later reads as accurate or handwriting.
      segmentTab.setCurrentTab(getIntent().getIntExtra("type", 0));
    }

    batchView = findViewById(R.id.batchView);
    RecyclerView batchList = findViewById(R.id.batchGallery);
    batchList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    batchList.setAdapter(batchAdapter);

    findViewById(R.id.gallery).setOnClickListener(this);
    findViewById(R.id.capture).setOnClickListener(this);
    findViewById(R.id.light).setOnClickListener(this);

    Gallery gallery = findViewById(R.id.galleryView);
    gallery.setAdapter(galleryAdapter);
    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switching mode updates the highlighting, the tab bar, the batch strip and the id-card
        // panel; entering mode 6 always restarts at the intro step.
        mode = position;
        galleryAdapter.notifyDataSetChanged();
        segmentTab.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        batchView.setVisibility(batchTypes.contains(mode) && !batchPaths.isEmpty() ? View.VISIBLE : View.GONE);
        if(mode!=6){
          findViewById(R.id.cardView).setVisibility(View.GONE);
        }else {
          findViewById(R.id.cardView).setVisibility(View.VISIBLE);
          findViewById(R.id.idcardFirst).setVisibility(View.VISIBLE);
          findViewById(R.id.idcardFont).setVisibility(View.GONE);
          findViewById(R.id.idcardBack).setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    gallery.setSelection(mode);
    previewView = findViewById(R.id.preview);
    previewView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Touches on the preview are passed to the gallery, so swiping over the camera image
        // changes mode; returning true consumes them.
        gallery.onTouchEvent(event);
        return true;
      }
    });
    // The request comes after previewView is assigned, because binding the camera reads its
    // surface provider.
    requestPermissions();
  }

  public final void requestPermissions() {
    // RxPermissions emits a single boolean, which is true only when all three permissions are
    // granted.
    permissions.request(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(this::onPermissionResult);
  }

  public void goBatchEdit(View view) {
  }

  /**
   * Binds a back-lens preview and a latency-first ImageCapture to this activity's lifecycle; the
   * returned camera is kept for the torch.
   */
  public void bindCamera(@NonNull ProcessCameraProvider cameraProvider) {
    Preview preview = new Preview.Builder().build();
    preview.setSurfaceProvider(previewView.getSurfaceProvider());
    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
    imageCapture = new ImageCapture.Builder()
        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        .build();
    camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
  }

  /**
   * Builds a PDF from the two ID card images. The work runs on the scheduler passed to
   * subscribeOn(), and the result comes back through the scheduler passed to observeOn().
   */
  public final void generatePdf() {
    loadingDialog=new LoadingDialog(this);
    loadingDialog.show();
    OcrRepository repository=new OcrRepository();
    // Stored so onDestroy can dispose it. The paths returned by cropIdCards go through PdfCreator
    // into a timestamp-named file in the documents directory.
    pdfBuild = repository.cropIdCards(idcardFrontPath,idcardBackPath)
        .map((paths)-> {
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
          File pdfFile = new File(AppPrefs.getDocumentsDir(), sdf.format(new Date()) + ".pdf");
          if (!pdfFile.exists()) {
            pdfFile.createNewFile();
          }
          return new PdfCreator().createPdf(paths, pdfFile.getPath());
        })//转pdf
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((result)->showPdfResult(result),this::handleError);//获取pdf路径
  }

  /**
   * The id-card steps are left as they were, so with the back step still showing, the next image
   * replaces only the back path and rebuilds the PDF.
   */
  private void handleError(Throwable throwable) throws Throwable {
    loadingDialog.dismiss();
    throwable.printStackTrace();
    Toast.makeText(this, R.string.capture_front_error, Toast.LENGTH_SHORT).show();
  }

  /**
   * Resets the id-card panel to the intro step so a next card can start, then offers the PDF to
   * open or share.
   */
  private void showPdfResult(File file) throws Throwable {
    loadingDialog.dismiss();
    findViewById(R.id.cardView).setVisibility(View.VISIBLE);
    findViewById(R.id.idcardFirst).setVisibility(View.VISIBLE);
    findViewById(R.id.idcardFont).setVisibility(View.GONE);
    findViewById(R.id.idcardBack).setVisibility(View.GONE);
    //打开，分享
    showFileActions(file, "application/pdf");
  }

  /**
   * actionDialog is kept in a field so that either item handler can dismiss it before acting.
   */
  public final void showFileActions(final File file, final String mimeType) {
    ActionSheet.Builder builder = new ActionSheet.Builder(this);
    builder.addItem(getString(R.string.open_file), v -> openFile(file, mimeType, v));
    builder.addItem(getString(R.string.share_file), v -> shareFile(file, mimeType, v));
    actionDialog = builder.build();
    actionDialog.show();
  }

  private void openFile(File file, String mimeType, View v) {
    actionDialog.dismiss();
    FileUtils.openFile(this, file, mimeType);
  }

  private void shareFile(File file, String mimeType, View v) {
    actionDialog.dismiss();
    FileUtils.shareFile(this, file, mimeType);
  }

  /**
   * Holds the thumbnail, number and delete views of one batch row inflated from
   * item_capture_picture.
   */
  public static class BatchViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView numberText;
    public View deleteButton;

    public BatchViewHolder(@NonNull View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.image);
      numberText = itemView.findViewById(R.id.num);
      deleteButton = itemView.findViewById(R.id.delete);
    }
  }

  /**
   * Shows a reward video and then opens the picker; the value handler and the error handler both
   * open it, so the picker opens whatever the ad outcome.
   */
  private void requestGalleryPermission(DialogInterface dialog, int which) {
    AdManager.loadRewardVideoAd(this)
        .subscribe(this::openGallery, this::openGalleryAfterDenied);
  }

  private void openGalleryAfterDenied(Object o) throws Throwable {
    PictureSelector.create(this)
        .themeStyle(R.style.picture_white_style)
        .maxSelectNum(batchTypes.contains(mode) ? 10 : 1)
        .isCamera(false)
        .imageEngine(PictureImageEngine.create())
        .forResult(PictureConfig.CHOOSE_REQUEST);
  }

  private void openGallery(Object o) throws Throwable {
    PictureSelector.create(this)
        .themeStyle(R.style.picture_white_style)
        .maxSelectNum(batchTypes.contains(mode) ? 10 : 1)
        .isCamera(false)
        .imageEngine(PictureImageEngine.create())
        .forResult(PictureConfig.CHOOSE_REQUEST);
  }

  private void openVipPage(DialogInterface dialog, int which) {
    OpenVipActivity.start(this);
  }
}
