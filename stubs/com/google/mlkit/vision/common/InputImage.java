// A plain stand-in of ML Kit's InputImage, not the real thing: nothing reads the frame back.
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {
    private InputImage() {
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage();
    }
}
