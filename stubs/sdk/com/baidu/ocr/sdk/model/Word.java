// Stand-in for the Baidu OCR Android SDK's recognised line of general recognition.
package com.baidu.ocr.sdk.model;

public class Word extends WordSimple {
}
