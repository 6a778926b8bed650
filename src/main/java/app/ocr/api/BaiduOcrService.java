/*
 * Declares the cloud OCR and translation endpoints with absolute URLs, which override the Retrofit
 * base URL; OcrRepository's interceptor then adds the access token and redirects each call to the
 * host it configures.
 */
package app.ocr.api;

import com.tencent.app.ocr.model.BaiduResult;
import com.tencent.app.ocr.model.DocWords;
import com.tencent.app.ocr.model.IDCardInfo;
import com.tencent.app.ocr.model.TransResult;

import io.reactivex.rxjava3.core.Flowable;

import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BaiduOcrService {

    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("https://aip.baidubce.com/rpc/2.0/mt/texttrans/v1")
    Flowable<BaiduResult<TransResult>> translateText(@Body RequestBody requestBody);

    /**
     * Has no form or content-type annotation: the caller supplies the whole body, a multipart form
     * built in OcrRepository.translateImage.
     */
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    Flowable<BaiduResult<TransResult>> translateImage(@Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/doc_analysis_office")
    Flowable<BaiduResult<List<DocWords>>> analyzeOfficeDoc(
            @FieldMap Map<String, Object> options
    );

    /**
     * FieldMap values are sent through toString, so a Boolean true goes out as the text true.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/multi_idcard")
    Flowable<BaiduResult<List<IDCardInfo>>> recognizeIdCards(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/form")
    Flowable<BaiduResult<List<DocWords>>> recognizeForm(
            @FieldMap Map<String, Object> options
    );
}
