/*
 * Pairs a word string with an OCR SDK Location.
 */
package com.tencent.app.ocr.model;

import com.baidu.ocr.sdk.model.Location;
import com.google.gson.annotations.SerializedName;

public class DocWord {
    private String word;
    /**
     * Gson maps the JSON key words_location to this field, not the key location.
     */
    @SerializedName("words_location")
    private Location location;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
