/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition), whose model runs only
 * on Android devices. It hands the image on to Tesseract (tess4j over Debian's tesseract-ocr and
 * its trained data, TESSDATA_PREFIX or Debian's tessdata folder) on a worker thread, and answers
 * with a Play services Task as ML Kit does, so the listeners run on the main thread.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {

    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private static final String DEBIAN_TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    private final TextRecognizerOptions options;

    TextRecognizer(TextRecognizerOptions options) {
        this.options = options;
    }

    public Task<Text> process(final InputImage image) {
        return Tasks.call(WORKER, new Callable<Text>() {
            @Override
            public Text call() throws Exception {
                Bitmap bitmap = image.getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                picture.setRGB(0, 0, width, height, pixels, 0, width);

                Tesseract tesseract = new Tesseract();
                String dataPath = System.getenv("TESSDATA_PREFIX");
                tesseract.setDatapath(dataPath != null ? dataPath : DEBIAN_TESSDATA);
                tesseract.setLanguage(options.language);
                return new Text(tesseract.doOCR(picture));
            }
        });
    }
}
