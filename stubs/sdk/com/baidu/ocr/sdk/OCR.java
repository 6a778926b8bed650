// Stand-in for the Baidu OCR Android SDK's entry point: a client of the OCR cloud at the
// manifest meta-data OCR_URL. Calls run on a background thread; listeners run on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.ResponseResult;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OCR {
    private static OCR instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String token;

    private OCR(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR(context);
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "client_credentials");
        form.put("client_id", ak);
        form.put("client_secret", sk);
        post("/oauth/2.0/token", form, null, AccessToken.class, listener);
    }

    public void recognizeAccurate(GeneralParams params, OnResultListener<GeneralResult> listener) {
        recognize("accurate", params, GeneralResult.class, listener);
    }

    public void recognizeHandwriting(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("handwriting", params, OcrResponseResult.class, listener);
    }

    private <T> void recognize(String api, OcrRequestParams params, Class<T> type, OnResultListener<T> listener) {
        String path = "/rest/2.0/ocr/v1/" + api + (token == null ? "" : "?access_token=" + token);
        post(path, params.getParams(), params, type, listener);
    }

    private <T> void post(String path, Map<String, String> form, OcrRequestParams params, Class<T> type,
                          OnResultListener<T> listener) {
        new Thread(() -> {
            Object result;
            try {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    body.add(field.getKey(), field.getValue());
                }
                if (params != null) {
                    byte[] image = Files.readAllBytes(params.getImageFile().toPath());
                    body.add("image", Base64.encodeToString(image, Base64.NO_WRAP));
                }
                // This stub posts to the base URL in the OCR_URL manifest meta-data, whereas the
                // Baidu SDK sends its requests to Baidu's own cloud endpoints.
                String baseUrl = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("OCR_URL");
                String json;
                try (Response response = client.newCall(new Request.Builder()
                        .url(baseUrl + path).post(body.build()).build()).execute()) {
                    json = response.body().string();
                }
                JSONObject reply = new JSONObject(json);
                if (reply.has("error_code")) {
                    result = new OCRError(reply.getInt("error_code"), reply.optString("error_msg"));
                } else if (reply.has("error")) {
                    result = new OCRError(-1, reply.optString("error_description", reply.getString("error")));
                } else {
                    result = new Gson().fromJson(json, type);
                    if (result instanceof ResponseResult) {
                        ((ResponseResult) result).setJsonRes(json);
                    }
                    if (result instanceof AccessToken) {
                        token = ((AccessToken) result).getAccessToken();
                    }
                }
            } catch (Exception e) {
                result = new OCRError(-1, String.valueOf(e));
            }
            final Object done = result;
            mainHandler.post(() -> {
                if (done instanceof OCRError) {
                    listener.onError((OCRError) done);
                } else {
                    listener.onResult(type.cast(done));
                }
            });
        }).start();
    }
}
