/*
 * Wraps one DocWord read from the key words, together with a type string.
 */
package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

public class DocWords {
    private DocWord words;
    /**
     * Read from the JSON key words_type.
     */
    @SerializedName("words_type")
    private String wordsType;

    public DocWord getWords() {
        return words;
    }

    public void setWords(DocWord words) {
        this.words = words;
    }

    public String getWordsType() {
        return wordsType;
    }

    public void setWordsType(String wordsType) {
        this.wordsType = wordsType;
    }
}
