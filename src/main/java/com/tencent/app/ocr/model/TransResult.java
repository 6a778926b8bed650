package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds from and to strings, a list of TransWord entries, and the strings sumSrc and sumDst.
 */
public class TransResult {
    private String from;
    private String to;
    /**
     * Gson fills this list from any of the keys wordList, trans_result or content, so replies that
     * use different key names map to this one field. It is written back as wordList.
     */
    @SerializedName(value = "wordList", alternate = {"trans_result", "content"})
    private List<TransWord> wordList;
    private String sumSrc;
    private String sumDst;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public List<TransWord> getWordList() {
        return wordList;
    }

    public void setWordList(List<TransWord> wordList) {
        this.wordList = wordList;
    }

    public String getSumSrc() {
        return sumSrc;
    }

    public void setSumSrc(String sumSrc) {
        this.sumSrc = sumSrc;
    }

    public String getSumDst() {
        return sumDst;
    }

    public void setSumDst(String sumDst) {
        this.sumDst = sumDst;
    }
}
