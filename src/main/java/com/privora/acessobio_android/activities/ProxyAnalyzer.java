package com.privora.acessobio_android.activities;

import android.graphics.Matrix;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.u;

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
        return u.a(this);
    }

    @Override // androidx.camera.core.ImageAnalysis.Analyzer
    public int getTargetCoordinateSystem() {
        return u.b(this);
    }

    @Override // androidx.camera.core.ImageAnalysis.Analyzer
    public void updateTransform(Matrix matrix) {
        u.c(this, matrix);
    }
}
