/*
 * Profile tab: shows either a logged-out prompt or the stored user's nickname, circular avatar and
 * VIP state, all read from AppPrefs. Taps on its rows open other screens, clear the cache or show
 * a logout dialog. refreshUi runs at view creation and on every resume, so changes made elsewhere,
 * such as signing in or buying VIP, appear when the tab returns. Cache cleanup runs on the io
 * scheduler and reports on the main thread; logout clears the stored login and redraws.
 */
package com.tencent.app.ocr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.UserInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import app.platform.AppConfig;
import app.platform.AppPrefs;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class MineFragment extends Fragment implements View.OnClickListener {
    public ImageView portrait;
    public View unloginView;
    public View userInfoView;
    public TextView usernameView;
    public View vipIcon;
    public View openVipLayout;
    public View logoutView;

    /**
     * Read when the fragment object is built; on the googleplay channel the contact row is hidden.
     */
    public final String channel = AppConfig.getMetaData("CHANNEL");

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        portrait = root.findViewById(R.id.portrait);
        unloginView = root.findViewById(R.id.unlogin);
        userInfoView = root.findViewById(R.id.userInfo);
        usernameView = root.findViewById(R.id.username);
        vipIcon = root.findViewById(R.id.iconVip);
        openVipLayout = root.findViewById(R.id.openVipLayout);
        logoutView = root.findViewById(R.id.logout);

        unloginView.setOnClickListener(this);
        root.findViewById(R.id.openVip).setOnClickListener(this);
        root.findViewById(R.id.order).setOnClickListener(this);
        root.findViewById(R.id.about).setOnClickListener(this);
        root.findViewById(R.id.contact).setOnClickListener(this);
        root.findViewById(R.id.privacy).setOnClickListener(this);
        root.findViewById(R.id.clean).setOnClickListener(this);
        root.findViewById(R.id.logout).setOnClickListener(this);
        root.findViewById(R.id.contact).setVisibility("googleplay".equalsIgnoreCase(channel) ? View.GONE :
                View.VISIBLE);

        refreshUi();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    /**
     * A null stored UserInfo means logged out: the login prompt and the open-VIP row show, the
     * logout row hides and the default portrait is set. When logged in, the open-VIP row shows
     * only for non-VIP users and the VIP badge only for VIP users. The view fields must already be
     * bound by onCreateView.
     */
    public final void refreshUi() {
        UserInfo userInfo = AppPrefs.getUserInfo();
        if (userInfo == null) {
            unloginView.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.GONE);
            openVipLayout.setVisibility(View.VISIBLE);
            portrait.setImageResource(R.mipmap.mine_portrait);
            logoutView.setVisibility(View.GONE);
        } else {
            unloginView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.VISIBLE);
            usernameView.setText(userInfo.getNickname());
            // Glide shows the placeholder until the avatar loads, then crops the image to a
            // circle.
            Glide.with(this).load(userInfo.getAvatar()).placeholder(R.mipmap.mine_portrait_login).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(portrait);
            boolean vip = AppPrefs.isVip();
            vipIcon.setVisibility(vip ? View.VISIBLE : View.GONE);
            openVipLayout.setVisibility(vip ? View.GONE : View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The open-VIP row uses the activity's static start helper. Every other handled row either
        // returns early or falls through to the single startActivity call.
        if (id == R.id.openVip) {
            OpenVipActivity.start(getContext());
            return;
        }
        Intent intent;
        if (id == R.id.unlogin) {
            intent = new Intent(getContext(), LoginActivity.class);
        } else if (id == R.id.order) {
            // The order list needs a signed-in user; without one the login screen opens instead.
            if (!AppPrefs.isLogin()) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            intent = new Intent(getContext(), OrderActivity.class);
        } else if (id == R.id.privacy) {
            intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.privacy_policy));
            intent.putExtra("url", getString(R.string.privacy_url));
        } else if (id == R.id.contact) {
            intent = new Intent(getContext(), ContactActivity.class);
        } else if (id == R.id.about) {
            intent = new Intent(getContext(), AboutActivity.class);
        } else if (id == R.id.clean) {
            cleanCache();
            return;
        } else if (id == R.id.logout) {
            showLogoutDialog();
            return;
        } else {
            // Ids not listed here do nothing.
            return;
        }
        startActivity(intent);
    }

    /**
     * Any exception in doCleanCache, including one from clearDirectory, reaches onCleanError
     * through Observable.create. The cleaned toast therefore appears only when both directories
     * were processed.
     */
    public final void cleanCache() {
        Observable.create((ObservableOnSubscribe<Boolean>) this::doCleanCache)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCleanSuccess, this::onCleanError);
    }

    public final void showLogoutDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.mine_logout_title)
                .setPositiveButton(android.R.string.ok, this::onLogoutConfirm)
                .setNegativeButton(android.R.string.cancel, this::onLogoutCancel)
                .create()
                .show();
    }

    /**
     * Empties the directory from getDocumentsDir first, then the one from getPicturesDir, and
     * emits a single value on completion.
     */
    private void doCleanCache(ObservableEmitter<Boolean> emitter) throws Throwable {
        File exportDir = new File(AppPrefs.getDocumentsDir());
        clearDirectory(exportDir);

        File cameraDir = new File(AppPrefs.getPicturesDir());
        clearDirectory(cameraDir);

        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onLogoutConfirm(DialogInterface dialog, int which) {
        // Clears the stored login, then redraws at once, so the profile switches to the logged-out
        // view without waiting for a resume.
        AppPrefs.clearLogin();
        refreshUi();
    }

    private void onLogoutCancel(DialogInterface dialog, int which) {

    }

    private void onCleanSuccess(Object result) throws Throwable {
        Toast.makeText(getContext(), R.string.mine_cleaned, Toast.LENGTH_SHORT).show();
    }

    private void onCleanError(Throwable error) throws Throwable {
        // Cleaning errors are ignored
    }

    /**
     * Deletes only the direct entries of dir. File.delete fails on a non-empty subfolder and
     * returns false, and that result is ignored here. A path that is not a directory is left
     * alone.
     */
    public final void clearDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

}
