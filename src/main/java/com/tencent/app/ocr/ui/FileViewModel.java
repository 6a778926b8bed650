/*
 * ViewModel subclass with no state or behavior of its own.
 */
package com.tencent.app.ocr.ui;

import androidx.lifecycle.ViewModel;

public class FileViewModel extends ViewModel {

}
