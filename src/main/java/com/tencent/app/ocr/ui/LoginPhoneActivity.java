/*
 * Phone-number sign-in: the user requests an SMS code, which starts a sixty-second countdown on
 * the request button, then submits phone and code once the agreement box is ticked. Login is one
 * RxJava chain run on the io scheduler: the login call stores the token and profile, a second
 * request fetches the account's packages, one package is chosen and stored in AppPrefs, and the
 * result is handled on the main thread. Each failure in either chain, including exceptions thrown
 * by the result handlers, ends in the matching error handler, which dismisses the loading dialog
 * and shows a toast.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

import com.widget.dialog.LoadingDialog;
import app.ocr.text.AgreementSpan;
import app.ocr.api.AppApi;
import app.platform.AppPrefs;
import com.scanner.ocr.common.util.PhoneUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.List;

public class LoginPhoneActivity extends AppCompatActivity {
    public EditText phoneInput;
    public EditText codeInput;
    public CheckBox agreementCheckBox;
    public TextView codeGetView;
    public AppApi api = new AppApi();
    /**
     * Seconds left before another code can be requested; startCountdown resets it to 60 and the
     * posted Runnable lowers it once per second.
     */
    public int countdown = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
        setContentView(R.layout.activity_login_phone);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        agreementCheckBox = findViewById(R.id.checkbox);
        phoneInput = findViewById(R.id.phone);
        codeInput = findViewById(R.id.code);

        codeGetView = findViewById(R.id.codeGet);

        // The user-agreement and privacy-policy phrases inside the sentence become AgreementSpan
        // links. Both key strings must occur in raw, because indexOf returns -1 for a missing key
        // and setSpan rejects a negative start. Only the first occurrence of each key is linked.
        TextView agreementText = findViewById(R.id.agreement);
        String raw = getString(R.string.login_user_privacy);
        SpannableStringBuilder spannable = new SpannableStringBuilder(raw);

        AgreementSpan userAgreementSpan = new AgreementSpan(getString(R.string.user_agreement),
                getString(R.string.agreement_url), ContextCompat.getColor(this, R.color.bg_blue));
        String key = getString(R.string.user_agreement_t);
        spannable.setSpan(userAgreementSpan, raw.indexOf(key), raw.indexOf(key) + key.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AgreementSpan privacySpan = new AgreementSpan(getString(R.string.privacy_policy),
                getString(R.string.privacy_url), ContextCompat.getColor(this, R.color.bg_blue));
        key = getString(R.string.privacy_policy_t);
        spannable.setSpan(privacySpan, raw.indexOf(key), raw.indexOf(key) + key.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(spannable);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Checks the number locally before any network call, then shows a loading dialog and sends an
     * SMS request tagged "mobilelogin" off the main thread. The countdown only starts once the
     * server reports success.
     */
    public void onCodeGetClick(View v) {
        String phone = phoneInput.getText().toString();
        if (!PhoneUtils.isValidPhone(phone)) {
            Toast.makeText(this, R.string.login_phone_error, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog loading = new LoadingDialog(this);
        loading.show();
        api.sendSms(phone, "mobilelogin")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCodeResult(loading, result), error -> onCodeError(loading,
                        error));
    }

    /**
     * Runs on the main thread. Throwing on an unsuccessful result makes RxJava's lambda subscriber
     * cancel and pass the exception to onCodeError, so server failures and network errors share
     * one dismiss-and-toast path, and the exception's own text is never shown.
     */
    private void onCodeResult(LoadingDialog loading, Result result) throws Throwable {
        if (!result.isSuccess()) throw new Exception("网络错误，请重试");
        loading.dismiss();
        Toast.makeText(this, R.string.login_code_success, Toast.LENGTH_SHORT).show();
        startCountdown();
    }

    private void onCodeError(LoadingDialog loading, Throwable error) throws Throwable {
        loading.dismiss();
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Disables the button, then ticks every 1000 ms: the first tick shows "59s". The tick that
     * brings countdown to 0, the sixtieth, about a minute later, restores the enabled state and
     * the original label instead of posting again.
     */
    public final void startCountdown() {
        countdown = 60;
        codeGetView.setEnabled(false);
        codeGetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    codeGetView.setEnabled(true);
                    codeGetView.setText(R.string.login_get_code);
                } else {
                    codeGetView.setText(countdown + "s");
                    codeGetView.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Checks run in order: agreement box, then phone format, then a non-empty code. The first
     * failure shows its toast and stops before any dialog or request.
     */
    public void onPhoneLoginClick(View v) {
        if (!agreementCheckBox.isChecked()) {
            Toast.makeText(this, R.string.login_user_privacy_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = phoneInput.getText().toString();
        if (!PhoneUtils.isValidPhone(phone)) {
            Toast.makeText(this, R.string.login_phone_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.login_code_error, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingDialog loading = new LoadingDialog(this);
        loading.show();

        api.loginWithMobile(phone, code)
                .map(this::validLoginResult)
                .flatMap(this::requestPackages)
                .doOnNext(result -> {
                    if (result.isSuccess()) {
                        List<UserPackage> packages = result.getData().getPackages();
                        if (packages != null && !packages.isEmpty()) {
                            // Prefer a package that never expires (-1), else the one expiring last
                            UserPackage pkg = null;
                            // Example: expiry times [100, 300, 50] leave pkg as the 300 item,
                            // while [100, -1, 300] stop at the -1 item. If no item is -1 and none
                            // is above 0, pkg stays null and null is passed to saveUserPackage.
                            int expiresTime = 0;
                            for (UserPackage item : packages) {
                                if (item.getExpiresTime() == -1) {
                                    pkg = item;
                                    break;
                                } else if (item.getExpiresTime() > expiresTime) {
                                    expiresTime = item.getExpiresTime();
                                    pkg = item;
                                }
                            }
                            AppPrefs.saveUserPackage(pkg);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLoginResult(loading, result), error -> onLoginError(loading,
                        error));
    }

    /**
     * Stores the token and user profile, and reports the sign-in to Umeng analytics with provider
     * "mobile", before the package request is made. An unsuccessful result throws, which ends the
     * chain in onLoginError.
     */
    private UserInfo validLoginResult(Result<Data> result) throws Throwable {
        if (!result.isSuccess()) {
            throw new Exception("登录失败");
        }
        UserInfo user = result.getData().getUser();
        AppPrefs.setUserToken(user.getToken());
        AppPrefs.saveUserInfo(user);
        MobclickAgent.onProfileSignIn("mobile", user.getUserId());
        return user;
    }

    /**
     * The UserInfo argument is not used; this only replaces the login result with the getUserInfo
     * request, so the chain continues with its package data.
     */
    private Publisher<Result<Data>> requestPackages(UserInfo userInfo) throws Throwable {
        return api.getUserInfo();
    }

    /**
     * A result that failed on the server throws with the server's message and is routed to
     * onLoginError. On success the dialog closes and TheApplication.finishLoginActivities is
     * called rather than finish().
     */
    private void onLoginResult(LoadingDialog loading, Result result) throws Throwable {
        if (!result.isSuccess()) {
            throw new Exception(result.getMsg());
        }
        loading.dismiss();
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
        TheApplication.finishLoginActivities();
    }

    private void onLoginError(LoadingDialog loading, Throwable error) throws Throwable {
        loading.dismiss();
        Toast.makeText(this, R.string.login_code_fail, Toast.LENGTH_LONG).show();
    }

    public void onPrivacyClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", getString(R.string.privacy_url));
        startActivity(intent);
    }
}
