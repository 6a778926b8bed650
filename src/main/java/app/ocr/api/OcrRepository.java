/*
 * Prepares images and text for the cloud OCR and translation endpoints and turns their answers
 * into Flowables. Files are read and base64-encoded inside Flowable.create, then flatMapped into a
 * service call. The ID card path first merges two photos into one temporary JPEG, sends that, and
 * reuses the same file to cut each detected card out and write it back over a source path. One
 * OkHttp interceptor adds the access token and rewrites the target host for every call made
 * through the service field.
 */
package app.ocr.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;

import com.baidu.ocr.sdk.model.Location;
import com.tencent.app.ocr.model.BaiduResult;
import com.tencent.app.ocr.model.DocWords;
import com.tencent.app.ocr.model.IDCardInfo;
import com.tencent.app.ocr.model.TransResult;

import app.platform.AppConfig;
import app.platform.AppPrefs;
import app.platform.FileUtils;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OcrRepository {

    public BaiduOcrService service;

    public OcrRepository() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // Appends the access token as a query parameter to every request
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
                // The token is read from preferences on each request, so a refreshed token applies
                // to the next call.
                httpUrlBuilder.addQueryParameter("access_token", AppPrefs.getAccessToken());
                // The cloud's absolute URLs go to the host that the manifest's OCR_URL names
                HttpUrl ocrUrl = HttpUrl.get(AppConfig.getMetaData("OCR_URL"));
                httpUrlBuilder.scheme(ocrUrl.scheme()).host(ocrUrl.host()).port(ocrUrl.port());
                HttpUrl httpUrl = httpUrlBuilder.build();
                Request.Builder requestBuild = request.newBuilder();
                requestBuild.url(httpUrl);
                request = requestBuild.build();

                return chain.proceed(request);
            }
        });

        // Retrofit requires a base URL even though every BaiduOcrService endpoint is absolute and
        // the interceptor then replaces the host.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.ocr-backend.example")
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(BaiduOcrService.class);
    }

    /**
     * Decodes both photos, merges them, saves the result to tmpFile and emits the base64 of the
     * saved file rather than of the in-memory bitmap, so the image sent for detection is the same
     * one the later map step decodes and crops, and the returned card locations address its
     * pixels. Emits a single value.
     */
    private void encodeMergedImage(String filepath1, String filepath2, File tmpFile, FlowableEmitter<String> emitter) throws Throwable {
        Bitmap bitmap1 = BitmapFactory.decodeFile(filepath1);
        Bitmap bitmap2 = BitmapFactory.decodeFile(filepath2);
        Bitmap mergedBitmap = mergeVertically(bitmap1, bitmap2);

        // The sources can be recycled here because mergeVertically has already drawn them into a
        // new bitmap.
        if (!bitmap1.isRecycled()) {
            bitmap1.recycle();
        }

        if (!bitmap2.isRecycled()) {
            bitmap2.recycle();
        }

        FileUtils.saveBitmap(mergedBitmap, tmpFile.getPath());

        if (!mergedBitmap.isRecycled()) {
            mergedBitmap.recycle();
        }

        byte[] bytes = FileUtils.readBytes(tmpFile.getPath());
        // Base64.DEFAULT wraps the output with newlines; form encoding escapes them in the
        // request.
        String base64Content = new String(Base64.encode(bytes, Base64.DEFAULT), StandardCharsets.UTF_8);

        emitter.onNext(base64Content);
    }

    private Publisher<BaiduResult<List<IDCardInfo>>> requestIdCard(String imageBase64) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("image", imageBase64);
        params.put("detect_risk", true);
        return service.recognizeIdCards(params);
    }

    private Publisher<BaiduResult<List<DocWords>>> requestDocAnalysis(String imageBase64) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("image", imageBase64);
        return service.analyzeOfficeDoc(params);
    }

    private Publisher<BaiduResult<List<DocWords>>> requestForm(String imageBase64) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("image", imageBase64);
        return service.recognizeForm(params);
    }

    // Stacks the two images on a white canvas, the first one on top
    public final Bitmap mergeVertically(Bitmap top, Bitmap bottom) {
        final int topWidth = top.getWidth();
        final int topHeight = top.getHeight();
        final int bottomWidth = bottom.getWidth();
        final int bottomHeight = bottom.getHeight();

        // Example: top 800x500 and bottom 600x400 give an 800x900 canvas; the bottom image is
        // drawn at y=500 and the 200-pixel strip to its right stays white.
        final int canvasWidth = Math.max(topWidth, bottomWidth);
        final int canvasHeight = topHeight + bottomHeight;

        // The new bitmap takes the top image's pixel config; the bottom image is converted as it
        // is drawn.
        Bitmap newBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, top.getConfig());
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawRGB(0xff, 0xff, 0xff);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, topHeight, null);

        return newBitmap;
    }

    public Flowable<List<String>> cropIdCards(String filepath1, String filepath2) {
        // Every call shares this one tmp.jpeg path in the pictures directory.
        File tmpFile = new File(AppPrefs.getPicturesDir(), "tmp.jpeg");

        // BUFFER holds the single emitted string until the downstream requests it.
        return Flowable.<String>create(emitter -> {
            encodeMergedImage(filepath1, filepath2, tmpFile, emitter);
        }, BackpressureStrategy.BUFFER)
                .flatMap(base64Content -> {
                    return requestIdCard(base64Content);
                })
                .map(result -> {
                    // Loaded again from disk because encodeMergedImage recycled its in-memory copy
                    // after saving.
                    Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getPath());
                    List<String> filelist = Arrays.asList(filepath1, filepath2);
                    List<IDCardInfo> infoList = result.getData();

                    // Each detected card is cut out of the merged image and written back over the source files
                    for (int i = 0; i < infoList.size(); i += 1) {
                        // Card i overwrites filelist.get(i), so the order in which the service
                        // lists the cards, not which photo a card came from, decides which source
                        // path receives which crop.
                        IDCardInfo.CardInfo cardInfo = infoList.get(i).getCardInfo();
                        Location location = cardInfo.getLocation();
                        // Crops by the reported left, top, width and height; the rectangle must
                        // lie inside the merged bitmap or createBitmap throws.
                        Bitmap cardBitmap = Bitmap.createBitmap(bitmap, location.getLeft(), location.getTop(), location.getWidth(), location.getHeight(), null, false);
                        Matrix matrix = new Matrix();
                        float degrees = 0;

                        // Direction codes 1, 2 and 3 map to 90, 180 and 270 degrees; any other
                        // value leaves the crop unrotated. For example a 400x250 crop with
                        // direction 1 becomes 250x400.
                        switch (cardInfo.getDirection()) {
                            case 3:
                                degrees = 270;
                                break;
                            case 2:
                                degrees = 180;
                                break;
                            case 1:
                                degrees = 90;
                                break;
                        }

                        if (degrees != 0) {
                            matrix.setRotate(degrees);
                            cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, false);
                        }

                        // Overwrites the caller's original file, so the input photos are replaced
                        // by the cropped cards.
                        FileUtils.saveBitmap(cardBitmap, filelist.get(i));

                        if (!cardBitmap.isRecycled()) {
                            cardBitmap.recycle();
                        }
                    }

                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // Emits the input paths, which now hold the cropped images.
                    return filelist;
                })
                .doOnNext(s -> tmpFile.deleteOnExit())
                .doOnError(e -> tmpFile.deleteOnExit());
    }

    public Flowable<BaiduResult<TransResult>> translateImage(String from, String to, String filepath) {
        File file = new File(filepath);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The image part is named after the file, declared as JPEG whatever its actual format, and
        // streamed from disk when the request body is written.
        builder.addFormDataPart("image", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        builder.addFormDataPart("from", from);
        builder.addFormDataPart("to", to);
        MultipartBody requestBody = builder.build();

        return service.translateImage(requestBody);
    }

    public final Flowable<String> encodeFileBase64(String filename) {
        return Flowable.create(emitter -> {
            // Runs on subscription, so reading and encoding happen on whichever scheduler the
            // caller subscribes on; an exception thrown here reaches subscribers as onError.
            byte[] bytes = FileUtils.readBytes(filename);
            String content = new String(Base64.encode(bytes, Base64.DEFAULT), StandardCharsets.UTF_8);
            emitter.onNext(content);
        }, BackpressureStrategy.BUFFER);
    }

    public Flowable<BaiduResult<List<DocWords>>> analyzeDocument(String filename) {
        return encodeFileBase64(filename)
                .flatMap(imageBase64 -> {
                    return requestDocAnalysis(imageBase64);
                });
    }

    public Flowable<BaiduResult<List<DocWords>>> recognizeForm(String filename) {
        return encodeFileBase64(filename)
                .flatMap(imageBase64 -> {
                    return requestForm(imageBase64);
                });
    }

    public Flowable<BaiduResult<TransResult>> translateText(String from, String to, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        params.put("to", to);
        params.put("q", text);

        // The three parameters become one JSON object string such as
        // {"from":"en","to":"zh","q":"hello"}, with key order unspecified because the map is a
        // HashMap.
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), new JSONObject(params).toString());
        return service.translateText(requestBody);
    }

}
