// Stand-in for the SmartCropper library's entry point: there is no edge-detection model.
package me.pqpo.smartcropperlib;

import android.content.Context;

public class SmartCropper {
    public static void buildImageDetector(Context context) {
    }
}
