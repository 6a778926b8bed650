// Stand-in for the Baidu OCR Android SDK's parameters of general (accurate) recognition.
package com.baidu.ocr.sdk.model;

public class GeneralParams extends OcrRequestParams {
    public void setDetectDirection(boolean detectDirection) {
        putParam("detect_direction", String.valueOf(detectDirection));
    }
}
