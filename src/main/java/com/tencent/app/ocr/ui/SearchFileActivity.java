/*
 * Lists PDF files found through the media store and lets the user either convert one to a Word
 * document or compress it, chosen by the "type" intent extra. Once storage permission is granted,
 * queryFiles triggers a media scan and a MediaStore query, and dispatchFiles splits the resulting
 * path list across the tab fragments on the main thread. Each MyFragment keeps its own path list
 * and a FileAdapter that shows name, size and date. A tap either runs the job at once when the VIP
 * or trial flag is set, or routes through a VIP page or a reward video first. A finished job ends
 * with an action sheet to open or share the output file.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import com.tbruyelle.rxpermissions3.RxPermissions;
import app.platform.PdfCompressor;
import app.platform.FileUtils;
import app.platform.PdfToWordConverter;
import app.platform.AppPrefs;
import app.platform.AdManager;
import common.dialog.sheet.ActionSheet;
import com.widget.dialog.LoadingDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchFileActivity extends AppCompatActivity {

    /**
     * Built at field initialisation with the activity itself; the request is issued from onCreate.
     */
    public final RxPermissions permissionRequester = new RxPermissions(this);
    /**
     * Serves both as the scan filter and as the selection arguments of the single "MIME_TYPE = ?"
     * placeholder, so it must hold exactly one value.
     */
    public final String[] mimeTypes = new String[]{"application/pdf"};
    public TextView titleView;
    public String searchType;
    /**
     * onCreate replaces these defaults with the string array resource, and the number of fragments
     * follows that array's length.
     */
    public String[] tabTitles = new String[]{"全部文件", "微信文件", "QQ文件", "其他文件"};
    public final List<MyFragment> fragments = new ArrayList<>();
    /**
     * Holds the queryFiles subscription so onDestroy can dispose it; after that, emissions from a
     * late scan callback are dropped.
     */
    public Disposable query;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(true).init();
        // The caller must supply this extra, because a switch on a null string throws
        // NullPointerException; any other value keeps the layout's default title.
        searchType = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_search_file);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        titleView = findViewById(R.id.title);

        switch (searchType) {
            case "pdf_to_word":
                titleView.setText(R.string.search_pdftoword);
                break;
            case "compress":
                titleView.setText(R.string.search_pdf_compress);
                break;
        }

        TabLayout tabLayout = findViewById(R.id.tab);
        tabTitles = getResources().getStringArray(R.array.search_tabs);
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        // There is one fragment per tab, each given the same type. dispatchFiles fills them by
        // index (0 all, 1 to 3 filtered), so this order must match the tab array. After a
        // recreation the pager shows the fragments restored under its own tags, so those are kept.
        for (int i = 0; i < tabTitles.length; i++) {
            // The tag follows the pattern FragmentPagerAdapter uses for its fragments: the pager's
            // view id, then the item id, which by default is the position.
            MyFragment fragment = (MyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            if (fragment == null) {
                fragment = new MyFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", searchType);
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With this behaviour, only the visible page is resumed and the other pages stop at
        // STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles shown come from
        // getPageTitle, that is, from tabTitles.
        tabLayout.setupWithViewPager(viewPager);
        // RxPermissions emits a single true only when both permissions are granted.
        permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (query != null) {
            query.dispose();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * On denial no query runs, so every tab keeps its initial empty list.
     */
    private void onPermissionResult(Boolean granted) throws Throwable {
        if (granted) {
            queryFiles(mimeTypes);
        } else {
            Toast.makeText(SearchFileActivity.this, R.string.tip_no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    // Emits once right away and again when the media scan completes
    private void scanFiles(String[] mimeTypes, ObservableEmitter<String[]> emitter) throws Throwable {
        // The storage root is handed to the scanner with one path, so the listener fires once.
        // That callback arrives on the scanner's thread, so the second MediaStore query in map
        // runs there rather than on the io scheduler.
        MediaScannerConnection.scanFile(
                SearchFileActivity.this,
                new String[]{Environment.getStorageDirectory().getAbsolutePath()},
                mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("search", "onScanCompleted::" + path);
                        emitter.onNext(mimeTypes);
                    }
                });
        // This first emission happens synchronously during subscription on the io thread and
        // queries whatever the index already holds. The emitter is never completed, so the stream
        // stays open until it is disposed.
        emitter.onNext(mimeTypes);
    }


    /**
     * Matches by substring anywhere in the path. For example,
     * ".../Android/data/com.tencent.mm/x.pdf" goes to tab 0 and tab 1 but not tab 3. A path
     * containing both substrings lands in tabs 1 and 2 and is excluded from tab 3.
     */
    private void dispatchFiles(List<String> list) throws Throwable {

        for (int i = 0; i < fragments.size(); i++) {
            MyFragment fragment = fragments.get(i);


            List<String> data = new ArrayList<>();
            switch (i) {
                case 1://微信
                    for (String file : list) {
                        if (file.contains("com.tencent.mm")) {
                            data.add(file);
                        }
                    }
                    break;
                case 2://QQ
                    for (String file : list) {
                        if (file.contains("com.tencent.mobileqq")) {
                            data.add(file);
                        }
                    }
                    break;
                case 3://其他
                    for (String file : list) {
                        if (!file.contains("com.tencent.mm") && !file.contains("com.tencent.mobileqq")) {
                            data.add(file);
                        }
                    }
                    break;
                default:
                    // Tab 0, and any index past 3, receives the original list object unfiltered;
                    // continue skips the shared setFiles(data) below.
                    fragment.setFiles(list);
                    continue;
            }
            fragment.setFiles(data);
        }
    }

    public void queryFiles(String[] types) {
        // Each String[] emitted by scanFiles triggers a full fresh query, so the tabs are refilled
        // once from the current index and again after the scan.
        query = Observable.<String[]>create(emitter -> SearchFileActivity.this.scanFiles(types, emitter))
                .map(new Function<String[], List<String>>() {
                    @Override
                    public List<String> apply(String[] mimeTypes) throws Exception {
                        List<String> files = new ArrayList<>();
                        // The "external" Files table spans every media type, so only the MIME
                        // selection narrows it to PDFs.
                        Uri externalUri = MediaStore.Files.getContentUri("external");
                        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
                        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";//----指定要查询的mime类型
                        Cursor cursor = SearchFileActivity.this.getContentResolver()
                                .query(externalUri, projection, selection, mimeTypes, null);
                        if (cursor != null) {
                            long stime = System.currentTimeMillis();
                            // moveToLast returns false on an empty cursor, which leaves the list
                            // empty; a null cursor also returns an empty list.
                            if (cursor.moveToLast()) {
                                do {
                                    //获取文件路径信息MediaStore.Files.FileColumns.DATA,通过该值可获取文件名称，后缀，存储路径等字段
                                    String filePath = cursor.getString(0);
                                    files.add(filePath);
                                    Log.d("search", filePath);
                                } while (cursor.moveToPrevious());
                            }
                            long etime = System.currentTimeMillis();
                            Log.d("search", (etime - stime) + "," + "file count=" + files.size());
                            cursor.close();
                        }
                        return files;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchFiles);
    }

    /**
     * Static, so the framework can recreate it after a configuration change; its type comes back
     * from the arguments bundle.
     */
    public static class MyFragment extends Fragment {
        public String fileType;
        public FileAdapter adapter;

        public List<String> files = new ArrayList<>();

        /**
         * Replaces the reference that the adapter reads on every call. If the view does not exist
         * yet, the adapter is null and the new list is shown once onCreateView builds one.
         */
        public void setFiles(List<String> list) {
            files = list;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * An inner class, so it reads the fragment's current files and fileType directly and can
         * use getContext and getString.
         */
        public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

            public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            /**
             * One field serves both the PDF sheet and the Word sheet; each open or share handler
             * dismisses whichever sheet was built last.
             */
            public ActionSheet actionDialog;

            @Override
            public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
                File file = new File(files.get(position));
                holder.nameView.setText(file.getName());
                String size;
                // Integer division by 1 MiB picks the unit. For example, 1,572,864 bytes gives 1
                // and shows "1.50MB", while 512,000 bytes gives 0 and shows "500.00KB". Formatting
                // uses the default locale's decimal separator.
                if (file.length() / (1024 * 1024) > 0) {
                    size = String.format("%.2f", file.length() / (1024 * 1024f)) + "MB";
                } else {
                    size = String.format("%.2f", file.length() / 1024f) + "KB";
                }
                holder.sizeView.setText(size);
                String date = dateFormat.format(new Date(file.lastModified()));
                holder.dateView.setText(date);
                // The listener captures the position at bind time and indexes into files when it
                // is tapped.
                holder.itemView.setOnClickListener(v -> onFileClick(position, v));
            }

            @NonNull
            @Override
            public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                return new FileViewHolder(layoutInflater.inflate(R.layout.item_search_file, parent, false));
            }

            private void onPdfOpen(File pdfPath, View view) {
                actionDialog.dismiss();
                String type = "application/pdf";
                FileUtils.openFile(getContext(), pdfPath, type);
            }

            private void onPdfShare(File pdfPath, View view) {
                actionDialog.dismiss();
                String type = "application/pdf";
                FileUtils.shareFile(getContext(), pdfPath, type);
            }

            public final void showPdfActions(File pdfPath) {
                ActionSheet.Builder builder = new ActionSheet.Builder(getContext());
                builder.addItem(getString(R.string.search_pdf_open), v -> onPdfOpen(pdfPath, v));
                builder.addItem(getString(R.string.search_pdf_share), v -> onPdfShare(pdfPath, v));
                actionDialog = builder.build();
                actionDialog.show();
            }

            private void onWordShare(File wordPath, View view) {
                actionDialog.dismiss();
                String type = "application/msword";
                FileUtils.shareFile(getContext(), wordPath, type);
            }

            private void onWordOpen(File wordPath, View view) {
                actionDialog.dismiss();
                String type = "application/msword";
                FileUtils.openFile(getContext(), wordPath, type);
            }

            public final void showWordActions(File wordPath) {
                ActionSheet.Builder builder = new ActionSheet.Builder(getContext());

                builder.addItem(getString(R.string.search_word_open), v -> onWordOpen(wordPath, v));
                builder.addItem(getString(R.string.search_word_share), v -> onWordShare(wordPath, v));
                actionDialog = builder.build();
                actionDialog.show();
            }

            public final void convertPdfToWord(String file) {
                LoadingDialog dialog = new LoadingDialog(getContext());
                // Both the success and the error callback call dialog.dismiss(), so every outcome ends
                // with that call.
                dialog.show();
                Observable.<File>create(emitter -> {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    File src = new File(file);
                    // A name without a dot makes lastIndexOf return -1 and substring throw, which
                    // reaches onToWordError. "report.pdf" becomes "report" plus a 14-digit
                    // timestamp plus ".docx".
                    String name = src.getName().substring(0, src.getName().lastIndexOf("."));
                    File dest = new File(AppPrefs.getDocumentsDir(), name + dateFormat.format(new Date()) + ".docx");
                    // Creates the empty destination before the converter writes to it; the
                    // timestamp keeps repeated conversions of the same file apart.
                    if (!dest.exists()) {
                        dest.createNewFile();
                    }
                    PdfToWordConverter.convert(file, dest.getAbsolutePath());
                    emitter.onNext(dest);
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> onToWordSuccess(dialog, result), error -> onToWordError(dialog, error));
            }

            private void onToWordError(LoadingDialog dialog, Throwable error) throws Throwable {
                error.printStackTrace();
                dialog.dismiss();
                Toast.makeText(getContext(), R.string.search_pdftoword_fail, Toast.LENGTH_SHORT).show();
            }

            private void onToWordSuccess(LoadingDialog dialog, File result) throws Throwable {
                dialog.dismiss();
                Toast.makeText(getContext(), R.string.search_pdftoword_success, Toast.LENGTH_SHORT).show();
                showWordActions(result);
            }

            public final void compressPdf(String file) {
                LoadingDialog dialog = new LoadingDialog(getContext());
                dialog.show();
                // Same naming scheme as convertPdfToWord, but with a ".pdf" suffix and no file
                // created in advance.
                Observable.<File>create(emitter -> {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    File src = new File(file);
                    String name = src.getName().substring(0, src.getName().lastIndexOf("."));
                    File dest = new File(AppPrefs.getDocumentsDir(), name + dateFormat.format(new Date()) + ".pdf");
                    PdfCompressor compressor = new PdfCompressor(file, dest.getPath(), 60);
                    compressor.compress();
                    emitter.onNext(dest);
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> onCompressSuccess(dialog, result), error -> onCompressError(dialog, error));
            }

            private void onCompressSuccess(LoadingDialog dialog, File result) throws Throwable {
                dialog.dismiss();
                Toast.makeText(getContext(), R.string.search_pdf_compress_success, Toast.LENGTH_SHORT).show();
                showPdfActions(result);
            }

            private void onCompressError(LoadingDialog dialog, Throwable error) throws Throwable {
                error.printStackTrace();
                dialog.dismiss();
                Toast.makeText(getContext(), R.string.search_pdf_compress_fail, Toast.LENGTH_SHORT).show();
            }

            /**
             * The job runs whether the reward ad succeeds or fails, because both callbacks go to
             * the same branch.
             */
            private void onWatchAdClick(int position, DialogInterface dialog, int which) {
                AdManager.loadRewardVideoAd(getActivity())
                        .subscribe(result -> runConversion(position, result), error -> runConversionOnError(position, error));
            }

            private void openVip(DialogInterface dialog, int which) {
                OpenVipActivity.start(getContext());
            }

            /**
             * Any type other than "pdf_to_word" runs compression.
             */
            private void runConversion(int position, Object result) throws Throwable {
                if (fileType.equals("pdf_to_word")) {
                    convertPdfToWord(files.get(position));
                } else {
                    compressPdf(files.get(position));
                }
            }

            private void runConversionOnError(int position, Object error) throws Throwable {
                if (fileType.equals("pdf_to_word")) {
                    convertPdfToWord(files.get(position));
                } else {
                    compressPdf(files.get(position));
                }
            }

            /**
             * Either flag runs the job at once, and the trial flag is cleared first, so a trial
             * allows a single job. Otherwise, only the package name in the literal gets the choice
             * dialog; any other package gets a toast and the VIP page.
             */
            private void onFileClick(int position, View v) {
                if (AppPrefs.isVip() || AppPrefs.isTrial()) {
                    AppPrefs.setTrial(false);
                    if (fileType.equals("pdf_to_word")) {
                        convertPdfToWord(files.get(position));
                    } else {
                        compressPdf(files.get(position));
                    }
                } else {
                    if("com.example.app.ocr".equals(getContext().getPackageName())){
                        new AlertDialog.Builder(getContext())
                                .setTitle("开通VIP享更多权益！")
                                .setPositiveButton("开通VIP", (dialog, which) -> openVip(dialog, which))
                                .setNegativeButton("观看一段视频可使用该功能", (dialog, which) -> onWatchAdClick(position, dialog, which))
                                .create().show();
                    }else {
                        Toast.makeText(getContext(), R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
                        OpenVipActivity.start(getContext());
                    }

                }

            }

            @Override
            public int getItemCount() {
                return files.size();
            }

            public class FileViewHolder extends RecyclerView.ViewHolder {
                public TextView nameView, sizeView, dateView;

                public FileViewHolder(@NonNull View itemView) {
                    super(itemView);
                    nameView = itemView.findViewById(R.id.name);
                    sizeView = itemView.findViewById(R.id.size);
                    dateView = itemView.findViewById(R.id.date);
                }
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity always supplies the arguments bundle, and fragments restored by the
            // framework keep the same bundle.
            fileType = getArguments().getString("type");
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_search_file, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            // Each view creation makes a new adapter, and setFiles notifies whichever adapter is
            // current.
            adapter = new FileAdapter();
            recyclerView.setAdapter(adapter);
            return view;
        }
    }
}
