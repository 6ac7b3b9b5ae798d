/*
 * Judges whether a detected ML Kit Face sits acceptably in a frame described by FrameGeometry. The
 * constructor stores the geometry, derives referenceSize and calls computeScale to set stepSize.
 * evaluateFace maps eye landmarks through normalizeX and normalizeY, then tests horizontal bounds,
 * height, eye spacing and eye levelness, returning true to accept. The static counters stateA and
 * stateB are shared by all instances and advanced modulo 128 by computeScale, normalizeX,
 * normalizeY and parts of evaluateFace. Their parity changes the result of normalizeX and of
 * several evaluateFace branches.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

public class AcessoBioConfigJsonProjectInfo {

    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Set true in the static block and not cleared anywhere in this class, so the !flagEnabled
     * checks in evaluateFace are passed over.
     */
    private static boolean flagEnabled = true;

    private final boolean analysisEnabled;
    private float scaleFactor = 1f;
    /**
     * These are defaults; each evaluateFace call overwrites both limits with 18% and 33% of the
     * frame width, e.g. 180 and 330 for width 1000.
     */
    private float distanceLimitA = 130f;
    private float distanceLimitB = 240f;
    private float smilingProbability = 0f;
    private float leftEyeOpen = 0f;
    private float rightEyeOpen = 0f;
    private float deltaY = 0f;
    private float baseThreshold = 0f;
    private float referenceSize = 0f;
    private float stepSize = 0f;
    /**
     * Gains one entry per evaluateFace call that passes the landmark check; nothing here removes
     * entries.
     */
    private List<Float> leftEyeHistory = new ArrayList<>();
    private FrameGeometry frameGeometry;

    private static char[] placeholderChars;
    private static long scrambleKey;

    static {
        stateB = 1;
        initStatics();
        int op = stateA + 63;
        stateB = op % 128;
        int parity = op % 2;
        flagEnabled = true;
    }

    public AcessoBioConfigJsonProjectInfo(FrameGeometry frameGeometry, boolean analysisEnabled) {
        this.frameGeometry = frameGeometry;
        // Half the float that FrameGeometry.dispatch returns for this geometry, divided by the
        // scale: a returned 800 with scale 2 gives 200.
        referenceSize = (Float) FrameGeometry.dispatch(new Object[]{frameGeometry}, -1964439811, 1964439811, System.identityHashCode(frameGeometry)) / 2.0F / frameGeometry.getScale();
        this.analysisEnabled = analysisEnabled;
        // Must come after the frameGeometry assignment, since computeScale reads its top and
        // bottom.
        computeScale();
    }

    private void computeScale() {
        int state = stateA + 111;
        stateB = state % 128;
        int parity = state % 2;
        // One fifth of the frame height: top 100 and bottom 600 give a 100-unit band.
        stepSize = (frameGeometry.getBottom() - frameGeometry.getTop()) / 5f;
        int next = stateB + 7;
        stateA = next % 128;
        int check = next % 2;
    }

    static void initStatics() {
        placeholderChars = new char[]{};
        scrambleKey = -7687737192845134183L;
    }

    // Mirrors a horizontal coordinate into view space; the counter parity selects the formula.
    public float normalizeX(float rawX) {
        int op = stateB + 103;
        stateA = op % 128;
        int parity = op % 2;
        float result;
        // stateB + 103 is odd when stateB is even. With width 1000, scale 2 and rawX 100, the even
        // branch gives 1000 - 200 = 800.
        if (parity != 0) {
            result = frameGeometry.getWidth() * (rawX + frameGeometry.getScale());
        } else {
            result = frameGeometry.getWidth() - (rawX * frameGeometry.getScale());
        }
        return result;
    }

    public float normalizeY(float rawY) {
        int op = 107;
        int tmp = stateA + op;
        stateB = tmp % 128;
        int check = tmp % 2;
        // The result depends only on rawY and scale; the counter updates around it do not change
        // it.
        float value = rawY * frameGeometry.getScale();
        int next = stateB + 35;
        stateA = next % 128;
        int parity = next % 2;
        return value;
    }

    public boolean evaluateFace(Face face) {
        distanceLimitA = frameGeometry.getWidth() * 0.18f;
        distanceLimitB = frameGeometry.getWidth() * 0.33f;
        // Landmarks are fetched by ML Kit type code; if any of the three is absent, the face is
        // rejected before any field is updated.
        FaceLandmark leftEye = face.getLandmark(4);
        FaceLandmark rightEye = face.getLandmark(10);
        FaceLandmark noseBase = face.getLandmark(6);
        if (leftEye == null || rightEye == null || noseBase == null) {
            return false;
        }
        if (!flagEnabled && leftEye == null) {
            throw new AssertionError();
        }
        if (!flagEnabled && rightEye == null) {
            throw new AssertionError();
        }
        leftEye.getPosition();
        rightEye.getPosition();
        PointF leftPos = leftEye.getPosition();
        PointF rightPos = rightEye.getPosition();
        if (!flagEnabled) {
            int updated = stateA + 41;
            stateB = updated % 128;
            if (updated % 2 == 0) {
                throw null;
            }
            if (noseBase == null) {
                throw new AssertionError();
            }
        }
        PointF nosePos = noseBase.getPosition();
        smilingProbability = face.getSmilingProbability();
        leftEyeOpen = face.getLeftEyeOpenProbability();
        rightEyeOpen = face.getRightEyeOpenProbability();
        leftEyeHistory.add(leftEyeOpen);

        float normRightX = normalizeX(rightPos.x);
        float normRightY = normalizeY(rightPos.y);
        float normLeftX = normalizeX(leftPos.x);
        float normLeftY = normalizeY(leftPos.y);
        deltaY = nosePos.y - normRightY;
        // Dividing by scale returns to frame units. normLeftXUnit and normRightYUnit hold the
        // right eye's x and y, and the two values ending in 2 hold the left eye's.
        float normLeftXUnit = normRightX / frameGeometry.getScale();
        float normLeftXUnit2 = normLeftX / frameGeometry.getScale();
        float normRightYUnit = normRightY / frameGeometry.getScale();
        float normLeftYUnit2 = normLeftY / frameGeometry.getScale();
        float widthNorm = Math.abs(normLeftXUnit2 - normLeftXUnit) * frameGeometry.getScale();
        // A right eye left of the frame's left edge, or a left eye past its right edge, ends at
        // the final return false.
        if (!(normLeftXUnit < frameGeometry.getLeft())) {
            int op = stateB + 101;
            stateA = op % 128;
            if (op % 2 != 0) {
                frameGeometry.getRight();
                throw null;
            }
            if (!(normLeftXUnit2 > frameGeometry.getRight())) {
                // A right eye inside the top band (y below top + stepSize) is decided by counter
                // parity: an odd sum rejects and an even one accepts.
                if (normRightYUnit < frameGeometry.getTop() + stepSize) {
                    int op2 = stateA + 33;
                    stateB = op2 % 128;
                    if (op2 % 2 != 0) {
                        TextUtils.getCapsMode("", 0, 0);
                        ExpandableListView.getPackedPositionType(0L);
                        SystemClock.elapsedRealtimeNanos();
                        return false;
                    }
                    TextUtils.getCapsMode("", 1, 0);
                    ExpandableListView.getPackedPositionType(1L);
                    SystemClock.elapsedRealtimeNanos();
                    return true;
                }
                // With analysisEnabled, the eye y may exceed referenceSize by up to 20% of it (200
                // allows up to 240); without it, any y over referenceSize rejects.
                if (analysisEnabled) {
                    float height = normRightYUnit;
                    float scaledReference = referenceSize;
                    if (height - scaledReference * 0.2 > scaledReference) {
                        ViewConfiguration.getGlobalActionKeyTimeout();
                        SystemClock.uptimeMillis();
                        KeyEvent.keyCodeFromString("");
                        return false;
                    }
                } else if (normRightYUnit > referenceSize) {
                    ViewConfiguration.getGlobalActionKeyTimeout();
                    SystemClock.uptimeMillis();
                    KeyEvent.keyCodeFromString("");
                    return false;
                }
                // Spacing under distanceLimitA skips to the parity test at 308, where an odd
                // counter sum accepts; spacing over distanceLimitB rejects.
                if (!(widthNorm < distanceLimitA)) {
                    if (widthNorm > distanceLimitB) {
                        Color.alpha(0);
                        TextUtils.indexOf("", "");
                        ViewConfiguration.getLongPressTimeout();
                        int faceState = stateB + 119;
                        stateA = faceState % 128;
                        int faceCheck = faceState % 2;
                        return false;
                    }
                    // Within the spacing limits, the face is accepted when the eyes' y values
                    // differ by at most 30: 210 and 235 pass, 210 and 245 fail.
                    if (!(Math.abs(normLeftYUnit2 - normRightYUnit) > 30.0f) && !(Math.abs(normRightYUnit - normLeftYUnit2) > 30.0f)) {
                        return true;
                    }
                    ExpandableListView.getPackedPositionType(0L);
                    Color.alpha(0);
                    ViewConfiguration.getEdgeSlop();
                    return false;
                }
                int op3 = stateB + 53;
                stateA = op3 % 128;
                if (op3 % 2 != 0) {
                    ViewConfiguration.getKeyRepeatTimeout();
                    Color.alpha(1);
                    KeyEvent.normalizeMetaState(0);
                    return true;
                }
                ViewConfiguration.getKeyRepeatTimeout();
                Color.alpha(0);
                KeyEvent.normalizeMetaState(0);
                return false;
            }
        }
        TextUtils.getOffsetAfter("", 0);
        AudioTrack.getMinVolume();
        View.MeasureSpec.getMode(0);
        return false;
    }
}
