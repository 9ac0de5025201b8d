/*
 * Stand-in for ML Kit's Text (com.google.mlkit:text-recognition): the recognised text. ML Kit's
 * recogniser runs only on Android devices; see TextRecognizer.
 */
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
