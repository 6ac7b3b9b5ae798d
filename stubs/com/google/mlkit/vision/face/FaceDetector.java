// A plain stand-in of ML Kit's FaceDetector, not the real thing: with no face model on hand it looks
// for the largest dense patch of skin tone in the frame (YUV rules on a coarse grid, in the upright
// frame) and reports it as one face: its box, head angles from the patch's shape, eyes at the darkest
// spots of the box's upper half, and eye-open / smiling odds from the luma contrast there.
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            Face face = image.getMediaImage() == null ? null : new Frame(image).findFace(options);
            return Task.forResult(face == null ? Collections.<Face>emptyList() : Collections.singletonList(face));
        } catch (RuntimeException e) {
            return Task.forException(e);
        }
    }

    public void close() {
    }

    /** A YUV_420_888 frame read in upright coordinates (the rotation applied). */
    private static final class Frame {
        final Image.Plane[] planes;
        final int w, h, rotation, width, height;

        Frame(InputImage image) {
            Image media = image.getMediaImage();
            planes = media.getPlanes();
            w = media.getWidth();
            h = media.getHeight();
            rotation = image.getRotationDegrees();
            width = rotation % 180 == 0 ? w : h;
            height = rotation % 180 == 0 ? h : w;
        }

        int sample(int plane, int u, int v) {
            int x = rotation == 90 ? v : rotation == 180 ? w - 1 - u : rotation == 270 ? w - 1 - v : u;
            int y = rotation == 90 ? h - 1 - u : rotation == 180 ? h - 1 - v : rotation == 270 ? u : v;
            if (plane > 0) {
                x /= 2;
                y /= 2;
            }
            ByteBuffer buffer = planes[plane].getBuffer();
            return buffer.get(y * planes[plane].getRowStride() + x * planes[plane].getPixelStride()) & 0xFF;
        }

        boolean skin(int u, int v) {
            int cb = sample(1, u, v), cr = sample(2, u, v);
            return sample(0, u, v) > 40 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
        }

        Face findFace(FaceDetectorOptions options) {
            int step = Math.max(1, Math.min(width, height) / 64);
            List<int[]> points = new ArrayList<>();
            for (int v = 0; v < height; v += step) {
                for (int u = 0; u < width; u += step) {
                    if (skin(u, v)) points.add(new int[]{u, v});
                }
            }
            if (points.isEmpty()) return null;
            double cu = 0, cv = 0;
            int left = width, top = height, right = 0, bottom = 0;
            for (int[] p : points) {
                cu += p[0];
                cv += p[1];
                left = Math.min(left, p[0]);
                top = Math.min(top, p[1]);
                right = Math.max(right, p[0] + step);
                bottom = Math.max(bottom, p[1] + step);
            }
            cu /= points.size();
            cv /= points.size();
            int boxW = right - left, boxH = bottom - top;
            if (boxW < options.minFaceSize() * width || points.size() * step * step < 0.5 * boxW * boxH) return null;
            double mu20 = 0, mu02 = 0, mu11 = 0;
            for (int[] p : points) {
                mu20 += (p[0] - cu) * (p[0] - cu);
                mu02 += (p[1] - cv) * (p[1] - cv);
                mu11 += (p[0] - cu) * (p[1] - cv);
            }
            // Roll: the patch's long axis off the vertical; yaw and pitch: its mass off the box's centre.
            double roll = Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu02 - mu20));
            float yaw = (float) ((cu - (left + right) / 2.0) / boxW * 90);
            float pitch = (float) (((top + bottom) / 2.0 - cv) / boxH * 90);
            PointF rightEye = darkest(left, top + boxH / 5, left + boxW / 2, top + boxH / 2, step);
            PointF leftEye = darkest(left + boxW / 2, top + boxH / 5, right, top + boxH / 2, step);
            Float leftOpen = null, rightOpen = null, smiling = null;
            if (options.classificationMode() == FaceDetectorOptions.CLASSIFICATION_MODE_ALL) {
                int r = Math.max(step, boxW / 10);
                rightOpen = contrast((int) rightEye.x - r, (int) rightEye.y - r, (int) rightEye.x + r, (int) rightEye.y + r, step);
                leftOpen = contrast((int) leftEye.x - r, (int) leftEye.y - r, (int) leftEye.x + r, (int) leftEye.y + r, step);
                smiling = contrast(left + boxW / 4, top + boxH * 2 / 3, right - boxW / 4, top + boxH * 9 / 10, step);
            }
            List<FaceLandmark> landmarks = new ArrayList<>();
            if (options.landmarkMode() == FaceDetectorOptions.LANDMARK_MODE_ALL) {
                landmarks.add(new FaceLandmark(4, leftEye));
                landmarks.add(new FaceLandmark(10, rightEye));
                landmarks.add(new FaceLandmark(6, new PointF((leftEye.x + rightEye.x) / 2, top + boxH * 0.65f)));
            }
            return new Face(new Rect(left, top, right, bottom), pitch, yaw, (float) roll, smiling, leftOpen, rightOpen,
                    landmarks.toArray(new FaceLandmark[0]));
        }

        PointF darkest(int u0, int v0, int u1, int v1, int step) {
            int best = 256, bu = (u0 + u1) / 2, bv = (v0 + v1) / 2;
            for (int v = Math.max(0, v0); v < Math.min(height, v1); v += step) {
                for (int u = Math.max(0, u0); u < Math.min(width, u1); u += step) {
                    int y = sample(0, u, v);
                    if (y < best) {
                        best = y;
                        bu = u;
                        bv = v;
                    }
                }
            }
            return new PointF(bu, bv);
        }

        /** The luma's spread in a window, as odds: a flat patch 0, a spread of 40 or more 1. */
        float contrast(int u0, int v0, int u1, int v1, int step) {
            double sum = 0, squares = 0;
            int n = 0;
            for (int v = Math.max(0, v0); v < Math.min(height, v1); v += step) {
                for (int u = Math.max(0, u0); u < Math.min(width, u1); u += step) {
                    int y = sample(0, u, v);
                    sum += y;
                    squares += y * y;
                    n++;
                }
            }
            if (n == 0) return 0f;
            double mean = sum / n;
            return (float) Math.min(1.0, Math.sqrt(Math.max(0, squares / n - mean * mean)) / 40.0);
        }
    }
}
