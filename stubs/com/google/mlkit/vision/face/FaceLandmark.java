// A plain stand-in of ML Kit's FaceLandmark, not the real thing.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

public final class FaceLandmark {
    private final int landmarkType;
    private final PointF position;

    public FaceLandmark(int landmarkType, PointF position) {
        this.landmarkType = landmarkType;
        this.position = position;
    }

    public int getLandmarkType() {
        return landmarkType;
    }

    public PointF getPosition() {
        return position;
    }
}
