/*
 * Adapts CameraX frame analysis to CameraXBaseActivity: each frame passed to analyze goes straight
 * to the activity's processProxy through forwardAnalysis.
 */
package com.privora.acessobio_android.activities;

import android.graphics.Matrix;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

public final class ProxyAnalyzer implements ImageAnalysis.Analyzer {
    public final CameraXBaseActivity activity;

    public ProxyAnalyzer(CameraXBaseActivity cameraXBaseActivity) {
        this.activity = cameraXBaseActivity;
    }

    @Override // androidx.camera.core.ImageAnalysis.Analyzer
    public final void analyze(ImageProxy imageProxy) {
        CameraXBaseActivity.forwardAnalysis(this.activity, imageProxy);
    }

    @Override // androidx.camera.core.ImageAnalysis.Analyzer
    public Size getDefaultTargetResolution() {
        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }

    @Override // androidx.camera.core.ImageAnalysis.Analyzer
    public int getTargetCoordinateSystem() {
        return ImageAnalysis.Analyzer.super.getTargetCoordinateSystem();
    }

    @Override // androidx.camera.core.ImageAnalysis.Analyzer
    public void updateTransform(Matrix matrix) {
        ImageAnalysis.Analyzer.super.updateTransform(matrix);
    }
}
