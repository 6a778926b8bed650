// Stand-in for the Baidu OCR Android SDK's general recognition result (filled by Gson).
package com.baidu.ocr.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralResult extends ResponseResult {
    @SerializedName("words_result")
    private List<Word> wordList;

    public List<? extends WordSimple> getWordList() {
        return wordList;
    }
}
