/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition). ML Kit's recogniser
 * runs only on Android devices; this one hands on to Tesseract (see TextRecognizer).
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer(options);
    }
}
