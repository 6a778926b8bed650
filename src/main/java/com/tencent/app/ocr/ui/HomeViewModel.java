/*
 * Declares a ViewModel subclass that adds no fields or methods of its own.
 */
package com.tencent.app.ocr.ui;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

}
