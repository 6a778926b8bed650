// Stand-in for the Baidu OCR Android SDK's base result: keeps the raw JSON reply.
package com.baidu.ocr.sdk.model;

public class ResponseResult {
    private transient String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }
}
