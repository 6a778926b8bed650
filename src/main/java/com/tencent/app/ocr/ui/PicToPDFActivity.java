/*
 * Lets the user pick images, arrange them in a three-column grid by long-press dragging, delete
 * them, and write them into one PDF in list order. selectedPaths is the single list behind
 * everything: picker results append to it, dragging swaps within it, the delete button removes
 * from it, and writePdf reads it on an IO thread. The grid shows one extra "+" tile at index
 * selectedPaths.size(); it opens the picker and cannot be dragged. VIP or trial users convert at
 * once, with the trial flag cleared first. Other users are sent to the VIP screen or offered a
 * reward video. After a successful write, an action sheet offers to open or share the PDF.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.app.ocr.R;

import app.platform.AdManager;
import app.platform.AppPrefs;
import app.platform.FileUtils;
import app.platform.PictureImageEngine;
import app.platform.PdfCreator;
import common.dialog.sheet.ActionSheet;
import com.widget.dialog.LoadingDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PicToPDFActivity extends AppCompatActivity {

    /**
     * Built in a field initializer, so it exists during construction, before onCreate runs.
     */
    public final RxPermissions permissions = new RxPermissions(this);
    public PicToPDFAdapter adapter;
    public final List<String> selectedPaths = new ArrayList<>();
    public TextView titleView;
    /**
     * Assigned in the constructor because the field is final and the callback needs the outer
     * selectedPaths and adapter. It is attached to the grid in onCreate.
     */
    public final ItemTouchHelper touchHelper;
    public ActionSheet dialog;
    /**
     * Kept so onDestroy can dispose a PDF write that is still running.
     */
    public Disposable pdfWrite;

    public PicToPDFActivity() {
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            //首先回调的方法 返回int表示是否监听该方向
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // A grid allows dragging in all four directions. swipeFlags stays 0, so swiping
                // never removes a tile and onSwiped stays empty.
                int dragFlags;
                int swipeFlags = 0;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }

                return makeMovementFlags(dragFlags, swipeFlags);
            }

            //拖动切换时对数据源和界面显示的处理
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // Index selectedPaths.size() is the "+" tile. Refusing any move to or from it
                // keeps that tile last and keeps the indexes inside the list.
                if (from == selectedPaths.size() || to == selectedPaths.size()) {
                    return false;
                } else {
                    // Adjacent swaps shift every item between from and to by one place instead of
                    // exchanging the two ends. For example, moving from 0 to 2 turns [A,B,C] into
                    // [B,C,A], which matches what notifyItemMoved animates.
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(selectedPaths, i, i + 1);
                        }
                    } else {
                        for (int i = from; i > to; i--) {
                            Collections.swap(selectedPaths, i, i - 1);
                        }
                    }
                    adapter.notifyItemMoved(from, to);
                    // Tile numbers and delete listeners are bound from the position. A full rebind
                    // 200 ms later, after the move animation, gives every tile its new index.
                    recyclerView.postDelayed(this::refreshAdapter, 200);

                    return true;
                }
            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
            }

            //滑动删除时会回调的方法
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Greys the tile while it is held. clearView resets the background to 0, which is
                // transparent, when the gesture ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                viewHolder.itemView.setBackgroundColor(0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();

        setContentView(R.layout.activity_pic_to_pdf);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.pdf_imgtopdf);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PicToPDFAdapter();
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);

        // The picker opens only if both storage permissions are granted. On denial, a toast is
        // shown and the grid keeps only the "+" tile.
        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) throws Throwable {
        if (granted) {
            openImagePicker();
        } else {
            Toast.makeText(this, R.string.tip_no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pdfWrite != null) {
            pdfWrite.dispose();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Limits a single picker round to 10 images. Each round started from the "+" tile appends to
     * selectedPaths, so the total can grow past 10.
     */
    public final void openImagePicker() {
        PictureSelector.create(PicToPDFActivity.this)
                .themeStyle(R.style.picture_white_style)
                .maxSelectNum(10)
                .isCamera(false)
                .imageEngine(PictureImageEngine.create())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (list != null && !list.isEmpty()) {
                for (LocalMedia localMedia : list) {

                    String path = localMedia.getRealPath();
                    // WebP images are decoded and saved as JPEG in the documents directory, and
                    // the new path replaces the original one. If decoding or saving throws,
                    // continue skips that image and it is never added.
                    if ("image/webp".equalsIgnoreCase(localMedia.getMimeType())) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            // The list position keeps images of one selection apart within a second
                            path = AppPrefs.getDocumentsDir() + "/" + dateFormat.format(new Date()) + "_" + selectedPaths.size() + ".jpg";
                            FileUtils.saveBitmap(bitmap, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    selectedPaths.add(path);

                    // The title count and the grid are refreshed after each added path, not once
                    // per batch.
                    titleView.setText(getString(R.string.pdf_imgtopdf_str, String.valueOf(selectedPaths.size())));

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class PicToPDFAdapter extends RecyclerView.Adapter<PicToPDFAdapter.PicViewHolder> {

        @NonNull
        @Override
        public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PicViewHolder(getLayoutInflater().inflate(R.layout.item_pic_to_pdf, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PicViewHolder holder, int position) {
            // The add tile hides the delete and size views, shows "+", clears any image left over
            // from a recycled holder and opens the picker when tapped.
            if (position == selectedPaths.size()) {
                holder.deleteView.setVisibility(View.GONE);
                holder.sizeView.setVisibility(View.GONE);
                holder.numView.setText("+");
                holder.picView.setImageResource(0);
                holder.itemView.setOnClickListener(this::onAddClick);
            } else {

                // Removes the picker listener this recycled holder may still hold from when it
                // showed the add tile.
                holder.itemView.setOnClickListener(null);

                String path = selectedPaths.get(position);
                File file = new File(path);

                Glide.with(holder.itemView).load(path).into(holder.picView);

                holder.numView.setText(String.valueOf(position + 1));
                holder.sizeView.setVisibility(View.VISIBLE);
                // Converts bytes to megabytes. For example, 1572864 / 1048576 = 1.5 is shown as
                // "1.50M", and a missing file has length 0 and shows "0.00M".
                float length = file.length() / (1024 * 1024f);
                holder.sizeView.setText(String.format("%.2f", length) + "M");

                holder.deleteView.setVisibility(View.VISIBLE);
                // The position is captured when the tile is bound. This is why every change to
                // selectedPaths in this class is followed by a full rebind.
                holder.deleteView.setOnClickListener(v -> onDeleteClick(position, v));
            }
        }

        private void onAddClick(View view) {
            openImagePicker();
        }

        private void onDeleteClick(int position, View v) {
            selectedPaths.remove(position);
            titleView.setText(getString(R.string.pdf_imgtopdf_str, String.valueOf(selectedPaths.size())));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One more than the list size to make room for the add tile, so an empty selection
            // still shows one item.
            return selectedPaths.size() + 1;
        }

        public class PicViewHolder extends RecyclerView.ViewHolder {

            public final ImageView picView;
            public final TextView numView;
            public final TextView sizeView;
            public final View deleteView;

            public PicViewHolder(@NonNull View itemView) {
                super(itemView);

                picView = itemView.findViewById(R.id.pic);
                numView = itemView.findViewById(R.id.num);
                sizeView = itemView.findViewById(R.id.size);
                deleteView = itemView.findViewById(R.id.delete);
            }
        }
    }

    /**
     * A trial is switched off before conversion starts, so this click uses it up even if writing
     * the PDF later fails.
     */
    public void onOKClick(View view) {
        if (AppPrefs.isVip() || AppPrefs.isTrial()) {
            AppPrefs.setTrial(false);
            convertToPdf();
        } else {
            // When the app runs under this one package name, a dialog offers either VIP or a
            // reward video. Under any other package name, a toast is shown and the VIP screen
            // opens directly.
            if ("com.shitong.app.ocr".equals(getPackageName())) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("开通VIP享更多权益！")
                        .setPositiveButton("开通VIP", this::onOpenVipClick)
                        .setNegativeButton("观看一段视频可使用该功能", this::onWatchAdClick)
                        .create();
                dialog.show();
            } else {
                Toast.makeText(this, R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
                OpenVipActivity.start(PicToPDFActivity.this);
            }
        }
    }

    private void onOpenVipClick(DialogInterface dialog, int which) {
        OpenVipActivity.start(PicToPDFActivity.this);
    }

    private void onWatchAdClick(DialogInterface dialog, int which) {
        // The reward callback and the error callback both call convertToPdf, so conversion runs
        // whether the video completes or fails.
        AdManager.loadRewardVideoAd(this).subscribe(this::onAdRewarded, this::onAdFailed);
    }

    private void onAdRewarded(Object o) throws Throwable {
        convertToPdf();
    }

    private void onAdFailed(Object o) throws Throwable {
        convertToPdf();
    }

    public final void convertToPdf() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // writePdf runs on the IO scheduler and the result arrives on the main thread. The loading
        // dialog is dismissed on both the success path and the error path, and a failure shows the
        // export-failed toast.
        pdfWrite = Observable.create(this::writePdf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onPdfCreated(loadingDialog, o), o -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, R.string.word_export_pdf_fail, Toast.LENGTH_SHORT).show();
                });
    }

    private void onPdfCreated(LoadingDialog dialog, File file) throws Throwable {
        dialog.dismiss();
        showResultDialog(file);
    }

    /**
     * The name comes from the current second, so two conversions within the same second reuse the
     * same file. Any exception thrown here is passed by Observable.create to the error consumer in
     * convertToPdf. Only onNext is emitted, once, carrying the written file.
     */
    private void writePdf(ObservableEmitter<File> emitter) throws Throwable {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String pdfName = dateFormat.format(new Date()) + ".pdf";
        File file = new File(AppPrefs.getDocumentsDir(), pdfName);
        if (!file.exists()) {
            file.createNewFile();
        }
        PdfCreator creator = new PdfCreator();
        // Pages follow the current order of selectedPaths, including any reordering done by
        // dragging.
        creator.createPdf(selectedPaths, file.getPath());
        emitter.onNext(file);
    }

    /**
     * The sheet is stored in the dialog field so each item's callback can dismiss it before
     * opening or sharing the file.
     */
    public final void showResultDialog(File file) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(getString(R.string.pdf_open_file), v -> onOpenFileClick(file, v));
        builder.addItem(getString(R.string.pdf_share_file), v -> onShareClick(file, v));
        dialog = builder.build();
        dialog.show();
    }

    private void onOpenFileClick(File file, View v) {
        dialog.dismiss();
        FileUtils.openFile(this, file, "application/pdf");
    }

    private void onShareClick(File file, View v) {
        dialog.dismiss();
        FileUtils.shareFile(this, file, "application/pdf");
    }
}
