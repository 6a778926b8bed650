/*
 * Subclass of the AndroidX FileProvider that adds no behavior of its own.
 */
package com.tencent.app.ocr;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
