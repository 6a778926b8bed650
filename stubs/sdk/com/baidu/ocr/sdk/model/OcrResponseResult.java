// Stand-in for the Baidu OCR Android SDK's result of a raw-parameter recognition.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult extends ResponseResult {
}
