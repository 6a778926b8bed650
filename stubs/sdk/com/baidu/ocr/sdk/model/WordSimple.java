// Stand-in for the Baidu OCR Android SDK's recognised line (JSON key "words").
package com.baidu.ocr.sdk.model;

public class WordSimple {
    private String words;

    public String getWords() {
        return words;
    }
}
