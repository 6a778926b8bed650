/*
 * Holds a probability and an OCR SDK Location for one classified card.
 */
package com.tencent.app.ocr.model;

import com.baidu.ocr.sdk.model.Location;

public class CardClassify {
    private double probability;
    private Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public double getProbability() {
        return probability;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    @Override
    public String toString() {
        // Prints both fields; the location part is whatever Location.toString returns.
        return "CardClassify{" +
                "probability=" + probability +
                ", location=" + location +
                '}';
    }
}
