/*
 * Stand-in for ML Kit's Latin TextRecognizerOptions (com.google.mlkit:text-recognition): the
 * script to recognise, which the Tesseract stand-in maps to its language.
 */
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions("eng");

    /** The Tesseract language whose trained data reads this script. */
    public final String language;

    private TextRecognizerOptions(String language) {
        this.language = language;
    }
}
