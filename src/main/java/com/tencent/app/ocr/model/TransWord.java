/*
 * Holds src and dst strings for one entry. lineCount and rect are kept as strings and points as a
 * raw JsonArray, so none of them is parsed into numbers here.
 */
package com.tencent.app.ocr.model;

import com.google.gson.JsonArray;

public class TransWord {
    private String src;
    private String dst;
    private String lineCount;
    /**
     * Any JSON array is accepted, and its elements are left for the caller to read.
     */
    private JsonArray points;
    private String rect;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getLineCount() {
        return lineCount;
    }

    public void setLineCount(String lineCount) {
        this.lineCount = lineCount;
    }

    public JsonArray getPoints() {
        return points;
    }

    public void setPoints(JsonArray points) {
        this.points = points;
    }

    public String getRect() {
        return rect;
    }

    public void setRect(String rect) {
        this.rect = rect;
    }
}
