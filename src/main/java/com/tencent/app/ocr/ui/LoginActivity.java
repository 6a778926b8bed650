/*
 * Signs the user in. The agreement text gets two clickable spans, and WeChat login is refused
 * until the consent box is checked. Login chains a WeChat token into a server login, stores the
 * token and user info, then fetches the user's packages and saves the best one. Network work runs
 * on the IO scheduler and results come back on the main thread. Success closes the login screens
 * through the application; any failure in the chain dismisses the loading dialog and shows a
 * failure toast.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.Data;
import com.tencent.app.ocr.model.Result;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;
import com.umeng.analytics.MobclickAgent;

import app.ocr.api.AppApi;
import app.ocr.text.AgreementSpan;
import app.platform.AppPrefs;
import app.platform.WeChatManager;
import com.widget.dialog.LoadingDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.List;

public class LoginActivity extends AppCompatActivity {

    public CheckBox checkBox;
    /**
     * One API client serves both the login call and the package fetch that follows it.
     */
    public AppApi loginApi = new AppApi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_login);
        findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
        checkBox = findViewById(R.id.checkbox);
        TextView agreementTextView = findViewById(R.id.agreement);
        String agreementString = getString(R.string.login_user_privacy);
        // Each key string must occur inside the full sentence; indexOf finds its first occurrence,
        // and the span covers exactly the key's length.
        SpannableStringBuilder style = new SpannableStringBuilder(agreementString);

        AgreementSpan userAgreementSpan = new AgreementSpan(getString(R.string.user_agreement),
                getString(R.string.agreement_url), ContextCompat.getColor(this, R.color.bg_blue));
        String key = getString(R.string.user_agreement_t);
        style.setSpan(userAgreementSpan, agreementString.indexOf(key),
                agreementString.indexOf(key) + key.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AgreementSpan privacySpan = new AgreementSpan(getString(R.string.privacy_policy),
                getString(R.string.privacy_url), ContextCompat.getColor(this, R.color.bg_blue));
        key = getString(R.string.privacy_policy_t);
        style.setSpan(privacySpan, agreementString.indexOf(key),
                agreementString.indexOf(key) + key.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.setText(style);
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onWXLoginClick(View view) {
        // Consent is a precondition: without the box checked, no dialog appears and no login
        // starts.
        if (!checkBox.isChecked()) {
            Toast.makeText(this, R.string.login_user_privacy_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.login_loging));
        progressDialog.show();
        WeChatManager.loginWeChat()
                .flatMap(this::loginByWechat)
                .subscribe(packages -> onLoginSuccess(progressDialog, packages),
                        error -> onLoginError(progressDialog, error));
    }

    /**
     * The token is cast to String. A non-success server result is turned into an error by throwing
     * inside map, which skips the package fetch and ends in onLoginError.
     */
    private Object loginByWechat(Object token) throws Throwable {
        return loginApi.loginWithWechat((String) token)
                .map(result -> {
                    if (result.isSuccess()) {
                        UserInfo userInfo = result.getData().getUser();
                        // The token and user info are stored before the package fetch is made.
                        AppPrefs.setUserToken(userInfo.getToken());
                        AppPrefs.saveUserInfo(userInfo);
                        // Registers the signed-in user id with analytics under the "wechat"
                        // provider.
                        MobclickAgent.onProfileSignIn("wechat", userInfo.getUserId());
                        return userInfo;
                    } else {
                        throw new Exception("登录失败");
                    }
                })
                .flatMap(this::fetchPackages)
                .doOnNext(result -> {
                    // A non-success package result is not an error; login still succeeds, just
                    // without saving a package.
                    if (result.isSuccess()) {
                        List<UserPackage> packages = result.getData().getPackages();
                        if (packages != null && !packages.isEmpty()) {
                            // A package that never expires wins, otherwise the one expiring last
                            int maxTime = 0;
                            UserPackage newestPackage = null;
                            // Expiries 100, 300, 200 pick 300. Expiries 100, -1, 500 pick the -1
                            // package at the second entry and stop scanning.
                            for (UserPackage pack : packages) {
                                if (pack.getExpiresTime() == -1) {
                                    newestPackage = pack;
                                    break;
                                }
                                if (pack.getExpiresTime() > maxTime) {
                                    newestPackage = pack;
                                    maxTime = pack.getExpiresTime();
                                }
                            }
                            AppPrefs.saveUserPackage(newestPackage);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();
    }

    private Publisher<Result<Data>> fetchPackages(UserInfo userInfo) throws Throwable {
        return loginApi.getUserInfo();
    }

    /**
     * The value received is the package result, which is not used here; the packages were already
     * saved in doOnNext.
     */
    private void onLoginSuccess(LoadingDialog progressDialog, Object o) throws Throwable {
        progressDialog.dismiss();
        Toast.makeText(this, "微信登录成功", Toast.LENGTH_SHORT).show();
        // Closes this and any other login screens at once through the application.
        TheApplication.finishLoginActivities();
    }

    private void onLoginError(LoadingDialog progressDialog, Object err) throws Throwable {
        progressDialog.dismiss();
        Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
    }

    private void onBackClick(View view) {
        finish();
    }

    public void onPhoneLoginClick(View view) {
        Intent intent = new Intent(this, LoginPhoneActivity.class);
        startActivity(intent);
    }

    public void onPrivacyClick(View v) {
        // Opens the privacy policy in the in-app web view, passing its title and address as
        // extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", getString(R.string.privacy_url));
        startActivity(intent);
    }
}
