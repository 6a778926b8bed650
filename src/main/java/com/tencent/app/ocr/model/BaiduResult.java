package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

/**
 * The OCR cloud's reply. Its endpoints put the payload under different keys; any of them fills
 * data, and Gson writes it back as data.
 */
public class BaiduResult<T> {
    @SerializedName(value = "data", alternate = {"result", "results", "words_result"})
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
