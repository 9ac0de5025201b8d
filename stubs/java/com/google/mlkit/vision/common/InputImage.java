/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common). ML Kit's text recogniser runs
 * only on Android devices, so the app's OCR goes through this stand-in and Tesseract here.
 * Only the members the app calls, plus the bitmap the stand-in recogniser reads.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** An image to recognise. The app always passes rotation 0, so the bitmap is read as it is. */
public class InputImage {

    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
