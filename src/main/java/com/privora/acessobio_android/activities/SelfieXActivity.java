/*
 * Runs a selfie capture screen on CameraX, with ML Kit face detection guiding an automatic or
 * manual shot. onCreate reads the intent extras, draws the mask, silhouette, status text and
 * optional logo, then starts the camera, the session timer and the face timer. Frames arrive in
 * setAnalizy. With detection on, every third frame goes through detectFaces and onFacesDetected,
 * which recolor the frame and schedule a capture 1.5 s after a valid face. Otherwise a button tap
 * marks a capture for the next frame. The frame becomes Base64 in captureImage; finishCapture
 * stops every timer and deliverCapture hands the image and its metrics to the shared
 * captureListener.
 */
package com.privora.acessobio_android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioTrack;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.view.BioMaskSilhouette;
import com.privora.acessobio_android.view.BioMaskView;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import io.unico.sdk.capture.AcessoBioConfigJsonProjectInfo;
import io.unico.sdk.capture.AngleSample;
import io.unico.sdk.capture.CameraCaptureListener;
import io.unico.sdk.capture.CameraError;
import io.unico.sdk.capture.CaptureCountDownTimer;
import io.unico.sdk.capture.CaptureTimer;
import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.FrameGeometry;
import io.unico.sdk.capture.FaceMetrics;
import io.unico.sdk.capture.BitmapUtils;
import io.unico.sdk.capture.MetricsRecorder;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.SelfieCameraConfig;
import io.unico.sdk.capture.SelfieConfigParser;
import io.unico.sdk.capture.UnicoCheckCameraImplprepareCamera1;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The base class supplies previewView, cameraProviderFuture, bindCameraUseCases, the static
 * captureListener and the call into setAnalizy for each analysis frame. This class adds the face
 * logic, the overlays and the timers on top of those.
 */
public class SelfieXActivity extends CameraXBaseActivity {

    // ----- String decoding data -----
    private static byte[] nameTable = null;
    private static int nameSeed = 0;
    /**
     * Lookup table that decodeString maps each input element through. When it is non-null, every
     * entry is first passed through a reflected char method before any lookup is made.
     */
    private static char[] alphabet;
    private static boolean useCharInput;
    /**
     * Passed to a reflected int method inside decodeString; the returned value is subtracted from
     * every output character.
     */
    private static int decodeKey;
    /**
     * Selects decodeString's byte path when true. When it is false, useCharInput selects the char
     * path, and the int-code path is used otherwise. initDecodeTables sets both flags to true, so
     * the byte path is the one taken.
     */
    private static boolean useByteInput;
    /**
     * These two are separate from the flow counters and are only touched inside decodeString.
     */
    private static int decodeCounterA;
    private static int decodeCounterB;

    // Counters updated along the control flow; their parity selects branches.
    private static int flowCounterA;
    private static int flowCounterB;

    /**
     * The current border color of the silhouette. It starts as white through resetFrameColor. The
     * face callbacks repaint the silhouette and reset the status text only when this value
     * changes, so a steady state does no redraw on each frame.
     */
    @ColorInt
    private Integer colorFrame;
    private BioMaskSilhouette maskSilhouette;
    private BioMaskView bioMaskView;
    /**
     * Whole-session limit started in onCreate. When it expires, onSessionTimeout is reported and
     * the activity finishes.
     */
    private CaptureTimer sessionTimer;
    private boolean showLogo;
    private RelativeLayout captureButtonLayout;
    /**
     * Set by captureImage while detection is on, meaning a frame has been encoded but not yet
     * sent. The next face result either sends it with finishCapture or drops it and clears this
     * flag.
     */
    private boolean awaitingFaceToSend;
    /**
     * The face timer created by startCaptureTimer. On expiry it reaches switchToManualCapture
     * through dispatch's default case; cancelCaptureTimer clears it.
     */
    private CaptureTimer unicoDirector;
    /**
     * Both timeouts come from the extras in seconds and are multiplied by 1000 when their timers
     * start. They stay 0 when the extras do not contain them.
     */
    private long sessionTimeoutSeconds;
    private long faceTimeoutSeconds;
    /**
     * The Base64 form of ub_bitmapImage, written by captureImage and passed on by finishCapture to
     * deliverCapture.
     */
    private String ub_selfieBase64Image;
    /**
     * The frame last picked for capture. detectFaces only keeps a reference here; closing the
     * frame is left to onFacesDetected or processCamera.
     */
    private ImageProxy ub_imageProxy;
    private FaceDetector ub_faceDetector;
    /**
     * canScheduleAutoCapture allows a schedule only while this is null; closeLoadingDialog
     * dismisses it and nulls it.
     */
    private ProgressDialog ub_loadingDialog;
    private ImageView ib_logo;
    private BioMaskView.MaskType ub_maskShape;
    private ImageView ib_previewImage;
    /**
     * The 1.5 s automatic capture timer. While it is non-null, canScheduleAutoCapture refuses a
     * second schedule.
     */
    private CaptureTimer autoCaptureTimer;
    /**
     * The manual capture button. It is null until buildLayout runs, which is why the face
     * callbacks check it before they lock or enable it.
     */
    private ImageButton ib_captureXFlag;
    /**
     * Face validator built by createFaceValidator once the frame geometry is known. Its
     * evaluateFace result decides whether each detected face counts as valid.
     */
    private AcessoBioConfigJsonProjectInfo ub_projectInfo;
    /**
     * Bitmap of the latest frame picked for capture. It is refreshed by detectFaces or setAnalizy
     * and encoded by captureImage.
     */
    private Bitmap ub_bitmapImage;
    private TextView statusText;
    private View ub_overlayView;
    /**
     * Holds the defaults until readExtras replaces it with SelfieConfigParser.fromBundle. Every
     * color getter on it treats 0 as unset.
     */
    private SelfieCameraConfig ub_selfie = new SelfieCameraConfig();
    private boolean ub_isFront = true;
    /**
     * When false, no frame reaches the detector and only the manual button captures.
     * switchToManualCapture, and setupViews on API 23 or lower, can change it after readExtras.
     */
    private boolean ub_enableMLKit = true;
    /**
     * Gate on automatic capture, read by scheduleAutoCapture. When it is false with detection on,
     * setupViews builds the manual button at once.
     */
    private boolean ub_enableSuperPoderes = true;
    private float maskDistanceTop = 0.0F;
    private float maskDistanceBottom = 0.0F;
    /**
     * Result of the last evaluateFace call, written for each detected face.
     */
    private boolean hasBiometryDetected = true;
    private float previewWidth = 0.0F;
    private float previewHeight = 0.0F;
    /**
     * Ratio from calculateMaskGeometry, raised to at least 1 when the computed value falls below
     * 1.
     */
    private float ub_scaleFactor = 1.0F;
    /**
     * The geometry is computed only on the first analysis frame. Later frame sizes are ignored, so
     * the face area never follows a change in resolution.
     */
    private boolean scaleInitialized = false;
    /**
     * The face area, in analysis-frame pixels, that calculateMaskGeometry fills and hands to
     * FrameGeometry.
     */
    private float faceAreaLeft = 0.0F;
    private float faceAreaWidth = 0.0F;
    private float faceAreaBottom = 0.0F;
    private float faceAreaTop = 0.0F;
    private float ub_posTop = 160.0F;
    private float ub_posBottom = 240.0F;
    private float ub_density = 2.0F;
    private float ub_posProportional = 0.0F;
    /**
     * Percentages read by calculateMaskGeometry. ub_posBottomPercentage gives the side margin and
     * area width, ub_heightBottomPercentage the top offset, and ub_heightTopPercentage the area
     * height.
     */
    private float ub_posBottomPercentage = 20.0F;
    private float ub_heightTopPercentage = 30.0F;
    private float ub_heightBottomPercentage = 30.0F;
    // enableLogs gates the face-area geometry's debug branch; captureSettings widens the face check's
    // bound on the eyes' height (up to 1.2 times half the frame instead of half). Nothing sets them on.
    private boolean enableLogs = false;
    private boolean captureSettings = false;
    // ----- Capture state -----
    private boolean imageCaptured = false;        // Frame já convertido para envio
    /**
     * Once this is true, setAnalizy and onNoFaceDetected ignore every later frame and face result,
     * so a second delivery cannot start.
     */
    private boolean captureDelivered = false;     // Captura já entregue ao listener
    private boolean autoCaptureScheduled = false; // Captura automática agendada
    private boolean ub_pendingCapture = false;    // Indica se o usuário pediu captura manual
    /**
     * Counts analyzed frames since the last one sent to the detector.
     */
    private int frameCount = 0;
    /**
     * Makes sure ub_firstValidFaceTime is stamped only at the first valid face.
     */
    private boolean validFaceSeen = false;
    private boolean firstFrameSeen = false;
    /**
     * Wall-clock timestamps from System.currentTimeMillis, turned into durations by
     * deliverCapture.
     */
    private long ub_initFrameTime = 0L;
    private long ub_firstFrame = 0L;
    private long ub_firstValidFaceTime = 0L;
    private long ub_captureTime = 0L;
    private int ub_blinkCount = 0; // contador de piscadas
    /**
     * Head angle samples. storeHeadAngles adds one sample to each of these lists for every
     * detected face, and deliverCapture passes them to FaceMetrics.
     */
    private ArrayList<AngleSample> ub_pitchAngles = new ArrayList<>();
    private ArrayList<AngleSample> ub_rollAngles = new ArrayList<>();
    private ArrayList<AngleSample> ub_yawAngles = new ArrayList<>();

    static {
        // The tables must be filled before any decodeString or decodeName call. readExtras, run
        // from onCreate, depends on them for every extras key.
        initCipherData();
        decodeCounterA = 0;
        decodeCounterB = 1;
        flowCounterA = 0;
        flowCounterB = 1;
        initDecodeTables();
        int counter = flowCounterA;
        int step = counter + 89;
        flowCounterB = step % 128;
        int parity = step % 2;
        int next = counter + 13;
        flowCounterB = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Handles a frame with no valid face. It cancels any pending automatic capture, shows the
     * error border and text, and locks the button while detection is on. It does nothing once a
     * capture has been delivered.
     */
    private void onNoFaceDetected() {
        int step = flowCounterA + 81;
        flowCounterB = step % 128;
        if ((step % 2 == 0 ? 43 : 36) != 43) {
            if (this.captureDelivered) {
                return;
            }
        } else {
            boolean delivered = this.captureDelivered;
            try {
                int trap = 20 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (delivered) {
                return;
            }
        }
        // Stops a face that left the area from being captured later by a timer that was already
        // running.
        cancelAutoCapture();
        Integer borderColor;
        // Uses the configured error border color, or white when the config gives 0.
        if ((ub_selfie.getErrorBorderColor() != 0 ? 76 : 78) != 76) {
            borderColor = Color.WHITE;
        } else {
            borderColor = ub_selfie.getErrorBorderColor();
        }
        if ((colorFrame != borderColor ? 27 : 53) == 27) {
            int next = flowCounterB + 87;
            flowCounterA = next % 128;
            int nextParity = next % 2;
            colorFrame = borderColor;
            updateSilhouette();
            statusText.setText(getString(R.string.status_error));
        }
        // The button is locked only while detection is still on. In manual mode, after
        // switchToManualCapture, it stays usable whatever the face results say.
        if (ib_captureXFlag != null) {
            int next = flowCounterA + 13;
            flowCounterB = next % 128;
            int nextParity = next % 2;
            if (ub_enableMLKit) {
                lockCaptureButton();
                int last = flowCounterA + 25;
                flowCounterB = last % 128;
                int lastParity = last % 2;
            }
        }
    }

    /**
     * Callback given to onSuccess. Its key pair adds to 5 and so calls finishActivity.
     */
    private Unit finishAfterSuccess() {
        return (Unit) dispatch(new Object[]{this}, -246778328, 246778333, System.identityHashCode(this));
    }

    /**
     * Shared entry point for the routed calls below; the key pair selects the action.
     */
    public static Object dispatch(Object[] args, int key, int salt, int hash) {
        // The switch value reduces to key + salt in 32-bit arithmetic; hash does not affect it.
        // For example, 907670969 + (-907670966) = 3 starts the session timer. The cases are: 1
        // disables the button, 2 sets a white frame, 3 starts the session timer, 4 starts the
        // camera, 5 finishes, 6 stores head angles, 7 builds the face validator and 8 closes the
        // loading dialog. Any other sum, such as 0 from onCaptureTimerExpired, handles the face
        // timeout.
        int notSalt = ~salt;
        int notHash = ~hash;
        int mixed = ~(notSalt | key);
        Object result = null;
        switch (key * 465 + salt * -463 + (~(notHash | key) | (~(notSalt | notHash) | mixed)) * 464
                + (notSalt | (~key | hash)) * -464 + (~(key | hash) | mixed) * 464) {
            case 1:
                result = disableCaptureButton(args);
                break;
            case 2:
                result = initFrameColor(args);
                break;
            case 3: {
                // Case 3 builds the session countdown in milliseconds; for example, 40 s becomes
                // 40000 ms. Expiry runs onSessionTimerExpired.
                SelfieXActivity activity = (SelfieXActivity) args[0];
                (activity.sessionTimer = new CaptureCountDownTimer(() -> activity.onSessionTimerExpired()))
                        .start(activity.sessionTimeoutSeconds * 1000L);
                int step = flowCounterB + 57;
                flowCounterA = step % 128;
                int parity = step % 2;
                break;
            }
            case 4: {
                // Case 4 stamps the start time before the camera is requested, so deliverCapture's
                // time to first frame covers the camera startup. The listener runs bindCamera on
                // the main executor once the provider future has completed.
                SelfieXActivity activity = (SelfieXActivity) args[0];
                int step = flowCounterA + 113;
                flowCounterB = step % 128;
                int parity = step % 2;
                activity.ub_initFrameTime = System.currentTimeMillis();
                activity.previewView = (PreviewView) activity.findViewById(R.id.previewView);
                (activity.cameraProviderFuture = ProcessCameraProvider.getInstance(activity))
                        .addListener(() -> activity.bindCamera(), ContextCompat.getMainExecutor(activity));
                int next = flowCounterB + 107;
                flowCounterA = next % 128;
                int nextParity = next % 2;
                break;
            }
            case 5:
                result = finishActivity(args);
                break;
            case 6:
                result = storeHeadAngles(args);
                break;
            case 7:
                result = createFaceValidator(args);
                break;
            case 8:
                result = closeLoadingDialog(args);
                break;
            default:
                result = handleCaptureTimeout(args);
                break;
        }
        return result;
    }

    /**
     * Handed to the face validator as its capture settings flag.
     */
    private boolean getCaptureSettings() {
        return captureSettings;
    }

    /**
     * Its key pair adds to 7, which runs createFaceValidator.
     */
    private void setupFaceValidator() {
        dispatch(new Object[]{this}, -1189745732, 1189745739, System.identityHashCode(this));
    }

    /**
     * Packs the preview size, ub_posProportional and the face area into a FrameGeometry, then
     * builds the validator that onFacesDetected consults for each face.
     */
    private static Object createFaceValidator(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        activity.ub_projectInfo = new AcessoBioConfigJsonProjectInfo(new FrameGeometry(activity.previewWidth,
                activity.previewHeight, activity.ub_posProportional, activity.faceAreaLeft, activity.faceAreaWidth,
                activity.faceAreaBottom, activity.faceAreaTop), activity.getCaptureSettings());
        int step = flowCounterB + 23;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 68 : 65) == 65) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Styles the capture button. A nonzero configured color tints a wrapped copy of the circle or
     * camera drawable; a 0 color falls back to the plain drawable.
     */
    private void updateCaptureButtonIcons() {
        // From API 21 on, the drawables are loaded with the app theme; older versions use the
        // one-argument getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int step = flowCounterB + 15;
            flowCounterA = step % 128;
            int parity = step % 2;
            if (ub_selfie.getButtonBackgroundColor() != 0) {
                int next = flowCounterB + 101;
                flowCounterA = next % 128;
                int nextParity = next % 2;
                int backgroundColor = ub_selfie.getButtonBackgroundColor();
                Drawable wrappedBackground = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));
                DrawableCompat.setTint(wrappedBackground, backgroundColor);
                ib_captureXFlag.setBackground(wrappedBackground);
            } else {
                ib_captureXFlag.setBackground(getResources().getDrawable(R.drawable.circle_white, getApplicationContext().getTheme()));
            }

            if (ub_selfie.getButtonIconColor() != 0) {
                int iconColor = ub_selfie.getButtonIconColor();
                Drawable wrappedIcon = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));
                DrawableCompat.setTint(wrappedIcon, iconColor);
                ib_captureXFlag.setImageDrawable(wrappedIcon);
            } else {
                ib_captureXFlag.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot, getApplicationContext().getTheme()));
            }
        } else {
            if ((ub_selfie.getButtonBackgroundColor() != 0 ? 64 : 11) != 11) {
                int backgroundColor = ub_selfie.getButtonBackgroundColor();
                Drawable wrappedBackground = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));
                DrawableCompat.setTint(wrappedBackground, backgroundColor);
                ib_captureXFlag.setBackground(wrappedBackground);
            } else {
                ib_captureXFlag.setBackground(getResources().getDrawable(R.drawable.circle_white));
                int step = flowCounterB + 29;
                flowCounterA = step % 128;
                int parity = step % 2;
            }

            if (ub_selfie.getButtonIconColor() != 0) {
                int iconColor = ub_selfie.getButtonIconColor();
                Drawable wrappedIcon = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));
                DrawableCompat.setTint(wrappedIcon, iconColor);
                ib_captureXFlag.setImageDrawable(wrappedIcon);
                int step = flowCounterA + 45;
                flowCounterB = step % 128;
                int parity = step % 2;
            } else {
                ib_captureXFlag.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot));
            }
        }
    }

    /**
     * Its key pair adds to 1, which runs disableCaptureButton.
     */
    private void lockCaptureButton() {
        dispatch(new Object[]{this}, -992981095, 992981096, System.identityHashCode(this));
    }

    /**
     * Starts the timer that switches to manual capture when no capture happens in time.
     */
    private void startCaptureTimer() {
        // The face timer exists only while detection is on, since the timeout exists to fall back
        // from automatic to manual capture.
        if (ub_enableMLKit) {
            (unicoDirector = new CaptureCountDownTimer(() -> onCaptureTimerExpired())).start(faceTimeoutSeconds * 1000L);
            int step = flowCounterB + 7;
            flowCounterA = step % 128;
            int parity = step % 2;
        }
        int step = flowCounterB + 31;
        flowCounterA = step % 128;
        int parity = step % 2;
    }

    /**
     * 1826090127 + (-1826090127) = 0 reaches dispatch's default case, handleCaptureTimeout, which
     * switches to manual capture.
     */
    private Unit onCaptureTimerExpired() {
        return (Unit) dispatch(new Object[]{this}, 1826090127, -1826090127, System.identityHashCode(this));
    }

    /**
     * Decodes an encoded string into out[0], using the alphabet table and reflected helpers.
     */
    private static void decodeString(int offset, String chars, int[] codes, String bytes, Object[] out) {
        try {
            Object byteSource = bytes;
            // The byte array is built only when a byte source is given; a null source stays null.
            if (bytes != null) {
                int step = decodeCounterA + 111;
                decodeCounterB = step % 128;
                int parity = step % 2;
                byteSource = bytes.getBytes("");
            }
            byte[] byteInput = (byte[]) byteSource;
            Object charSource;
            if (chars != null) {
                charSource = chars.toCharArray();
                int step = decodeCounterB + 123;
                decodeCounterA = step % 128;
                int parity = step % 2;
            } else {
                charSource = chars;
            }
            char[] charInput = (char[]) charSource;
            // Holds the length and the current index. The reflected helper called in the char and
            // byte paths receives this state object.
            CipherState state = new CipherState();
            char[] table = alphabet;
            Throwable failure;
            decode: {
                // Each table entry is mapped through a static method found by reflection. The
                // Method is cached in ReflectionCache.values under a fixed integer key, so the
                // class and name lookup happens only once per process.
                if ((table != null ? 54 : 85) == 54) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    for (int i = 0; (i < length ? 21 : 66) == 21; i++) {
                        char c = table[i];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(-1704588320);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(1347
                                        - Color.red(0), TextUtils.indexOf("", "") + 36,
                                        (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 32642));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, (byte) zeroCopy, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(-1704588320, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        mapped[i] = charValue;
                    }
                    table = mapped;
                }
                // The shift comes from decodeKey through a second cached reflected method and is
                // subtracted from every produced character.
                int key = decodeKey;
                int shift;
                try {
                    Object[] args = {key};
                    Map cache = ReflectionCache.values;
                    Object method = cache.get(-1023055513);
                    if (method == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class type = (Class) ReflectionCache.loadClass(2296
                                - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), Color.green(0) + 42,
                                (char) (40273 - (ViewConfiguration.getScrollBarSize() >> 8)));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                        method = type.getMethod((String) name[0], int.class);
                        cache.put(-1023055513, method);
                    }
                    shift = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // With useByteInput set by initDecodeTables, this test sends control to the byte
                // path below. The char path and the int-code path run only when that flag is
                // false.
                if ((useByteInput ? 10 : 3) != 10) {
                    if ((useCharInput ? 1 : 0) != 0) {
                        // Char path: with remaining at length - 1, output position i reads input
                        // element length - 1 - i, so the result comes out reversed. Offset is
                        // subtracted to index the table and the shift is subtracted from the
                        // entry; advancing the index is left to the reflected helper.
                        char[] result = new char[state.length = charInput.length];
                        state.index = 0;
                        while (true) {
                            int index = state.index;
                            int remaining = state.length;
                            if (index >= remaining) {
                                out[0] = new String(result);
                                return;
                            }
                            remaining--;
                            result[index] = (char) (table[charInput[remaining - index] - offset] - shift);
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.values;
                                Object method = cache.get(1172771494);
                                if (method == null) {
                                    int classOffset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 3176;
                                    int classLength = 51 - TextUtils.lastIndexOf("", '0', 0, 0);
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    method = ((Class) ReflectionCache.loadClass(classOffset, classLength,
                                            (char) (1
                                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1))))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(1172771494, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    // Int-code path: it uses the same reversed order and the same offset and shift
                    // rules as the char path, but advances state.index itself.
                    char[] result = new char[state.length = codes.length];
                    state.index = 0;
                    int step = decodeCounterB + 57;
                    decodeCounterA = step % 128;
                    int parity = step % 2;
                    while (true) {
                        int index = state.index;
                        int remaining = state.length;
                        if ((index < remaining ? 6 : 98) != 6) {
                            out[0] = new String(result);
                            return;
                        }
                        remaining--;
                        result[index] = (char) (table[codes[remaining - index] - offset] - shift);
                        index++;
                        state.index = index;
                    }
                }
                // Byte path: the counter parity picks one of two formulas. The odd branch reverses
                // the input like the other paths but adds offset to the byte value, where the
                // other paths subtract it.
                char[] result = new char[state.length = byteInput.length];
                state.index = 0;
                while (true) {
                    int index = state.index;
                    int remaining = state.length;
                    if (index >= remaining) {
                        out[0] = new String(result);
                        return;
                    }
                    int step = decodeCounterA + 115;
                    decodeCounterB = step % 128;
                    if (step % 2 == 0) {
                        result[index] = (char) (table[byteInput[remaining % 1 - index] % offset] / shift);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(1172771494);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                method = ((Class) ReflectionCache.loadClass(3177
                                        - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                        52 - KeyEvent.normalizeMetaState(0),
                                        (char) (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(1172771494, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    } else {
                        remaining--;
                        result[index] = (char) (table[byteInput[remaining - index] + offset] - shift);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(1172771494);
                            if (method == null) {
                                int classOffset = View.resolveSizeAndState(0, 0, 0) + 3176;
                                float length = PointF.length(0.0F, 0.0F);
                                method = ((Class) ReflectionCache.loadClass(classOffset,
                                        52 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                                        (char) (android.os.Process.myTid() >> 22)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(1172771494, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                }
            }
            // Reflective calls wrap their failures in InvocationTargetException, so the underlying
            // cause is thrown when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow passes any Throwable on unchanged without declaring it, so checked
            // exceptions leave this method too.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds the manual capture button in its own RelativeLayout, layered over the content.
     */
    private void buildLayout() {
        int step = flowCounterA + 49;
        flowCounterB = step % 128;
        int parity = step % 2;
        ImageButton captureButton = this.ib_captureXFlag;
        int zero = 0;
        // Any earlier button and container are removed first. setupViews and enableManualCapture
        // can both call this, and repeated calls must not stack duplicate buttons.
        if ((captureButton != null ? 0 : 1) != 1) {
            ((ViewGroup) captureButton.getParent()).removeView(this.ib_captureXFlag);
            this.ib_captureXFlag = null;
        }

        RelativeLayout layout = captureButtonLayout;
        if ((layout != null ? 1 : zero) != 0) {
            ((ViewGroup) layout.getParent()).removeView(captureButtonLayout);
            captureButtonLayout = null;
            int next = flowCounterB + 13;
            flowCounterA = next % 128;
            int nextParity = next % 2;
        }

        RelativeLayout.LayoutParams overlayParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        captureButtonLayout = new RelativeLayout(this);

        // The button is a 60 dp square at the bottom center. bottomMargin and the padding below
        // are raw pixels, not dp.
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(toPx(60), toPx(60));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = 40;

        ib_captureXFlag = new ImageButton(this);
        // The selector set here is replaced at once, because updateCaptureButtonIcons sets a
        // background in each of its branches.
        ib_captureXFlag.setBackground(ContextCompat.getDrawable(this, R.drawable.cam_circle_selector));
        updateCaptureButtonIcons();
        ib_captureXFlag.setPadding(15, 15, 15, 15);
        ib_captureXFlag.setScaleType(ImageView.ScaleType.FIT_XY);
        ib_captureXFlag.setLayoutParams(buttonParams);

        // A tap only marks a capture as pending; the next analyzed frame is the one that gets
        // captured.
        ib_captureXFlag.setOnClickListener(this::onCaptureClicked);

        captureButtonLayout.addView(ib_captureXFlag);
        // addContentView places the container above the inflated layout and the overlays added
        // before it.
        addContentView(captureButtonLayout, overlayParams);
    }

    /**
     * Face timer expired: stops face inference and falls back to manual capture.
     */
    private void switchToManualCapture() {
        // Steps run in order: the face timer is cancelled so it cannot fire again, detection is
        // turned off so setAnalizy takes the manual path, and the button is shown. Then any
        // overlay is cleared and the listener hears onFaceInferenceTimeout.
        int step = flowCounterA + 121;
        flowCounterB = step % 128;
        if (step % 2 == 0) {}
        cancelCaptureTimer();
        ub_enableMLKit = false;
        enableManualCapture();
        removeStartOverlay();
        CameraXBaseActivity.captureListener.onFaceInferenceTimeout();
        int next = flowCounterA + 59;
        flowCounterB = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Fires 1.5 s after a valid face. While autoCaptureScheduled was true, detectFaces kept
     * refreshing ub_bitmapImage, so captureImage encodes the last frame sent for detection. The
     * flag and timer are cleared first, so the next valid face can schedule again if the held
     * frame is rejected.
     */
    private Unit onAutoCaptureTimer() {
        int step = flowCounterB + 115;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            cancelAutoCapture();
            addStartOverlay();
            captureImage();
        } else {
            cancelAutoCapture();
            addStartOverlay();
            captureImage();
            try {
                int trap = 0 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    /**
     * Session limit reached: the timer is cleared, onSessionTimeout is reported, and the activity
     * finishes.
     */
    private Unit onSessionTimerExpired() {
        int step = flowCounterB + 31;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 15 : 21) != 15) {
            cancelSessionTimer();
            CameraXBaseActivity.captureListener.onSessionTimeout();
            finish();
            int next = flowCounterA + 73;
            flowCounterB = next % 128;
            if ((next % 2 == 0 ? 1 : 0) == 0) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        cancelSessionTimer();
        CameraXBaseActivity.captureListener.onSessionTimeout();
        finish();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Runs once the provider future has completed, so get() returns without waiting. If binding
     * fails, the activity finishes and reports CAMERA_START_ERROR with that error's code and
     * description.
     */
    private void bindCamera() {
        try {
            bindCameraUseCases(cameraProviderFuture.get(), ub_isFront);
        } catch (Exception e) {
            finish();
            CameraError cameraError;
            CameraXBaseActivity.captureListener.onError(new ErrorBio((cameraError = CameraError.CAMERA_START_ERROR)
                    .getCode(), cameraError.getDescription()));
            int step = flowCounterA + 123;
            flowCounterB = step % 128;
            int parity = step % 2;
            return;
        }
        int step = flowCounterB + 3;
        flowCounterA = step % 128;
        int parity = step % 2;
        int next = flowCounterA + 123;
        flowCounterB = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Cancels and clears the face timer. It is safe to call repeatedly, because a null timer is
     * skipped.
     */
    private void cancelCaptureTimer() {
        int counter = flowCounterB;
        int step = counter + 105;
        flowCounterA = step % 128;
        int parity = step % 2;
        CaptureTimer timer = this.unicoDirector;
        if ((timer != null ? 7 : 28) == 7) {
            counter += 81;
            flowCounterA = counter % 128;
            int counterParity = counter % 2;
            timer.cancel();
            this.unicoDirector = null;
        }
    }

    /**
     * Handles a valid face: it stamps the first valid-face time once, turns the border and status
     * to success, enables the button and tries to schedule the automatic capture.
     */
    private void onValidFaceDetected() {
        boolean seen = this.validFaceSeen;
        int one = 1;
        if (!seen) {
            int step = flowCounterA + 31;
            flowCounterB = step % 128;
            int parity = step % 2;
            ub_firstValidFaceTime = System.currentTimeMillis();
            this.validFaceSeen = true;
        }
        // Nothing changes once a capture is delivered or while imageCaptured is set.
        if ((!captureDelivered ? 81 : 15) != 15 && !imageCaptured) {
            Integer borderColor = selectBorderColor();
            if ((colorFrame.equals(borderColor) ? 0 : one) != 0) {
                colorFrame = borderColor;
                updateSilhouette();
                statusText.setText(getString(R.string.status_success));
            }
            // Only the first valid face of a run schedules a capture. autoCaptureScheduled stays
            // true until the timer fires or onNoFaceDetected cancels it.
            if (!autoCaptureScheduled) {
                if ((ib_captureXFlag != null ? 56 : 58) == 56) {
                    int step = flowCounterA + 67;
                    flowCounterB = step % 128;
                    if ((step % 2 == 0 ? 89 : 20) != 89) {
                        enableCaptureButton();
                    } else {
                        enableCaptureButton();
                        try {
                            int trap = 39 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                }
                scheduleAutoCapture();
            }
            int step = flowCounterA + 105;
            flowCounterB = step % 128;
            if (step % 2 != 0) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Adds a full-screen view on a hardware layer above the current content. createMask and
     * setMaskColor use it for the mask and the silhouette.
     */
    private void addOverlayView(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        int step = flowCounterB + 51;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Schedules the automatic capture 1.5 s after a valid face, when enabled.
     */
    private void scheduleAutoCapture() {
        int step = flowCounterA + 55;
        flowCounterB = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            // Requires both the auto-capture extra and canScheduleAutoCapture, meaning no timer
            // and no loading dialog. After the 1.5 s the capture runs even if the face has since
            // been lost, unless onNoFaceDetected cancelled it first.
            if ((ub_enableSuperPoderes ? 13 : 86) == 13 && canScheduleAutoCapture()) {
                autoCaptureScheduled = true;
                (autoCaptureTimer = new CaptureCountDownTimer(() -> onAutoCaptureTimer())).start(1500L);
            }
            int next = flowCounterB + 77;
            flowCounterA = next % 128;
            int nextParity = next % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * True only when no automatic capture timer exists and no loading dialog is set.
     */
    private boolean canScheduleAutoCapture() {
        int counter = flowCounterA;
        int step = counter + 65;
        flowCounterB = step % 128;
        int parity = step % 2;
        CaptureTimer timer = this.autoCaptureTimer;
        boolean allowed = false;
        if (timer == null) {
            counter += 65;
            flowCounterB = counter % 128;
            if (counter % 2 == 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if ((ub_loadingDialog == null ? 1 : 0) == 1) {
                allowed = true;
            }
        }
        return allowed;
    }

    private void initFaceDetector() {
        // Classification mode is needed for the eye-open probabilities used by updateBlinkCount,
        // and landmark mode supplies the eye points. The minimum face size is a fraction of the
        // image width, and tracking keeps face IDs across frames.
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST) // rápido
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)         // olhos, etc
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL) // olhos abertos, sorriso
                .setMinFaceSize(0.15f)                                 // rostos muito pequenos ignorados
                .enableTracking()
                .build();

        ub_faceDetector = FaceDetection.getClient(options);
        int step = flowCounterB + 1;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Cancels and clears the session timer; a null timer is skipped.
     */
    private void cancelSessionTimer() {
        int counter = flowCounterA;
        int step = counter + 107;
        flowCounterB = step % 128;
        int parity = step % 2;
        CaptureTimer timer = sessionTimer;
        if ((timer != null ? 13 : 29) != 29) {
            counter += 99;
            flowCounterB = counter % 128;
            if ((counter % 2 == 0 ? 1 : 0) == 1) {
                timer.cancel();
                sessionTimer = null;
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            timer.cancel();
            sessionTimer = null;
        }
    }

    private void cancelAutoCapture() {
        // The scheduled flag is cleared even when no timer exists, so the next valid face can
        // schedule again.
        autoCaptureScheduled = false;
        CaptureTimer timer = this.autoCaptureTimer;
        if ((timer == null ? 1 : 0) == 0) {
            int step = flowCounterA + 49;
            flowCounterB = step % 128;
            if (step % 2 == 0) {
                timer.cancel();
                this.autoCaptureTimer = null;
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            timer.cancel();
            this.autoCaptureTimer = null;
            int next = flowCounterA + 97;
            flowCounterB = next % 128;
            int nextParity = next % 2;
        }
    }

    /**
     * Replaces the face mask view and stores the requested shape for updateSilhouette. The view
     * itself is always built with MaskType.FACE.
     */
    private void createMask(BioMaskView.MaskType maskShape) {
        int step = flowCounterB + 89;
        flowCounterA = step % 128;
        int parity = step % 2;
        this.ub_maskShape = maskShape;
        BioMaskView maskView = bioMaskView;
        int zero = 0;
        if ((maskView != null ? 1 : 0) != 0) {
            ((ViewGroup) maskView.getParent()).removeView(bioMaskView);
            bioMaskView = null;
            int next = flowCounterA + 15;
            flowCounterB = next % 128;
            int nextParity = next % 2;
        }
        SelfieCameraConfig config = ub_selfie;
        // A nonzero Integer returned by SelfieCameraConfig.dispatch becomes the mask color; 0 uses
        // the view's own default.
        if (((Integer) SelfieCameraConfig.dispatch(new Object[]{config},
                1343948694, -1343948693, System.identityHashCode(config)))
                .intValue() != 0) {
            BioMaskView.MaskType type = BioMaskView.MaskType.FACE;
            SelfieCameraConfig sameConfig = ub_selfie;
            Integer maskColor = ((Integer) SelfieCameraConfig.dispatch(new Object[]{sameConfig},
                    1343948694, -1343948693, System.identityHashCode(sameConfig)))
                    .intValue();
            bioMaskView = new BioMaskView(this, type, this, maskColor);
        } else {
            BioMaskView.MaskType type = BioMaskView.MaskType.FACE;
            bioMaskView = new BioMaskView(this, type, this);
        }

        addOverlayView(bioMaskView);

        // The status text is raised again so the new mask does not cover it.
        TextView status = this.statusText;
        if ((status == null ? 1 : zero) != 1) {
            status.bringToFront();
        }
    }

    /**
     * Case 2: the frame color starts as white, and the face callbacks compare against it before
     * they repaint.
     */
    private static Object initFrameColor(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        int step = flowCounterA + 45;
        flowCounterB = step % 128;
        int parity = step % 2;
        activity.colorFrame = Color.WHITE;
        int next = flowCounterB + 1;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 66 : 25) != 25) {
            try {
                int trap = 54 / 0;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    /**
     * Recupera configurações enviadas pelo SDK host.
     */
    private void readExtras() {
        int step = flowCounterA + 77;
        flowCounterB = step % 128;
        int parity = step % 2;
        // Without extras, every field keeps its default: auto capture and detection on, front
        // camera, and timeouts of 0.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            int next = flowCounterA + 65;
            flowCounterB = next % 128;
            int nextParity = next % 2;
            boolean frontCamera = false;
            int autoCaptureKeyOffset = TextUtils.indexOf("", '0', 0) + 128;
            Object[] autoCaptureKey = new Object[1];
            decodeString(autoCaptureKeyOffset, null, null, "", autoCaptureKey);
            // Each key comes from decodeString; a missing boolean reads as false.
            ub_enableSuperPoderes = extras.getBoolean(((String) autoCaptureKey[0]).intern());
            int mlKitKeyOffset = 127 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] mlKitKey = new Object[1];
            decodeString(mlKitKeyOffset, null, null, "", mlKitKey);
            ub_enableMLKit = extras.getBoolean(((String) mlKitKey[0]).intern());
            // The whole SelfieCameraConfig, with its colors, is parsed from the same bundle.
            ub_selfie = SelfieConfigParser.fromBundle(extras);
            int logoKeyOffset = 127 - (ViewConfiguration.getPressedStateDuration() >> 16);
            Object[] logoKey = new Object[1];
            decodeString(logoKeyOffset, null, null, "", logoKey);
            showLogo = extras.getBoolean(((String) logoKey[0]).intern());
            float length = PointF.length(0.0F, 0.0F);
            int sessionCheckOffset = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 127;
            Object[] sessionCheckKey = new Object[1];
            decodeString(sessionCheckOffset, null, null, "", sessionCheckKey);
            // Each timeout is read only when a value is present under its check key; otherwise the
            // field stays 0.
            if ((extras.getSerializable(((String) sessionCheckKey[0]).intern()) != null ? 75 : 20) == 75) {
                int inner = flowCounterA + 7;
                flowCounterB = inner % 128;
                int innerParity = inner % 2;
                int sessionKeyOffset = TextUtils.lastIndexOf("", '0') + 128;
                Object[] sessionKey = new Object[1];
                decodeString(sessionKeyOffset, null, null, "", sessionKey);
                sessionTimeoutSeconds = extras.getLong(((String) sessionKey[0]).intern());
                int after = flowCounterA + 107;
                flowCounterB = after % 128;
                int afterParity = after % 2;
            }
            int faceCheckOffset = Color.green(0) + 127;
            Object[] faceCheckKey = new Object[1];
            decodeString(faceCheckOffset, null, null, "", faceCheckKey);
            if (extras.getSerializable(((String) faceCheckKey[0]).intern()) != null) {
                int faceKeyOffset = View.getDefaultSize(0, 0) + 127;
                Object[] faceKey = new Object[1];
                decodeString(faceKeyOffset, null, null, "", faceKey);
                faceTimeoutSeconds = extras.getLong(((String) faceKey[0]).intern());
            }
            int cameraCheckOffset = View.MeasureSpec.getMode(0) + 127;
            Object[] cameraCheckKey = new Object[1];
            decodeString(cameraCheckOffset, null, null, "", cameraCheckKey);
            // When the camera entry is present, ub_isFront becomes the inverse of the stored
            // boolean: false selects the front camera and true the back one.
            if ((extras.getSerializable(((String) cameraCheckKey[0]).intern()) != null ? 0 : 1) != 1) {
                int cameraKeyOffset = 127 - TextUtils.getTrimmedLength("");
                Object[] cameraKey = new Object[1];
                decodeString(cameraKeyOffset, null, null, "", cameraKey);
                if (!extras.getBoolean(((String) cameraKey[0]).intern())) {
                    int inner = flowCounterB + 123;
                    int counter = flowCounterA = inner % 128;
                    int innerParity = inner % 2;
                    int after = counter + 47;
                    flowCounterB = after % 128;
                    int afterParity = after % 2;
                    frontCamera = true;
                }
                ub_isFront = frontCamera;
            }
        }
    }

    /**
     * Removes the white overlay if one is shown, and clears the field so a second call does
     * nothing.
     */
    private void removeStartOverlay() {
        int step = flowCounterB + 73;
        flowCounterA = step % 128;
        int parity = step % 2;
        int zero = 0;
        if ((parity != 0 ? 0 : 1) != 0) {
            View overlay = ub_overlayView;
            if ((overlay == null ? 1 : zero) != 1) {
                ((ViewGroup) overlay.getParent()).removeView(ub_overlayView);
                ub_overlayView = null;
                int next = flowCounterA + 109;
                flowCounterB = next % 128;
                int nextParity = next % 2;
            }
            int last = flowCounterB + 107;
            flowCounterA = last % 128;
            int lastParity = last % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Enables the manual capture button.
     */
    private void enableCaptureButton() {
        // Full opacity and enabled; disableCaptureButton undoes this with alpha 0.7.
        int step = flowCounterA + 115;
        flowCounterB = step % 128;
        int parity = step % 2;
        ib_captureXFlag.setAlpha(1.0f);
        ib_captureXFlag.setEnabled(true);
        int next = flowCounterA + 97;
        flowCounterB = next % 128;
        if ((next % 2 == 0 ? 7 : 38) == 38) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stops all timers and hands the captured image to the listener.
     */
    private void finishCapture() {
        // Stamps the capture time, then stops every timer before delivery, so no timeout fires
        // while the listener runs. captureDelivered is set before deliverCapture, so frames
        // arriving meanwhile are ignored. Any exception finishes the activity and reports
        // CAPTURE_ERROR.
        int step = flowCounterA + 117;
        flowCounterB = step % 128;
        int parity = step % 2;
        ub_captureTime = System.currentTimeMillis();
        try {
            stopSession();
            captureDelivered = true;
            deliverCapture(ub_selfieBase64Image);
        } catch (Exception e) {
            e.getMessage();
            finish();
            CameraError captureError;
            CameraXBaseActivity.captureListener.onError(new ErrorBio((captureError = CameraError.CAPTURE_ERROR)
                    .getCode(), captureError.getDescription()));
            int next = flowCounterA + 49;
            flowCounterB = next % 128;
            int nextParity = next % 2;
            return;
        }
        int next = flowCounterB + 61;
        flowCounterA = next % 128;
        int nextParity = next % 2;
        int last = flowCounterA + 49;
        flowCounterB = last % 128;
        int lastParity = last % 2;
    }

    /**
     * Uses the configured success border color, or the green mask border resource when the config
     * gives 0.
     */
    private Integer selectBorderColor() {
        int step = flowCounterB + 7;
        flowCounterA = step % 128;
        int parity = step % 2;
        if ((ub_selfie.getSuccessBorderColor() != 0 ? 42 : 3) != 42) {
            return ResourcesCompat.getColor(getResources(), R.color.colorGreenMaskBorder, null);
        }
        Integer borderColor = ub_selfie.getSuccessBorderColor();
        int next = flowCounterB + 71;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 12 : 15) == 15) {
            return borderColor;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Rebinds the mask view and shape each time, because createMask and setMaskColor replace those
     * views, then redraws the border with colorFrame.
     */
    private void updateSilhouette() {
        int step = flowCounterB + 67;
        flowCounterA = step % 128;
        int parity = step % 2;
        int one = 1;
        if ((parity != 0 ? 1 : 0) == 0) {
            maskSilhouette.setBioMaskView(bioMaskView);
            maskSilhouette.setMaskType(ub_maskShape);
            BioMaskSilhouette silhouette = maskSilhouette;
            silhouette.colorBorder = colorFrame;
            silhouette.invalidate();
            int next = flowCounterA + 19;
            flowCounterB = next % 128;
            if ((next % 2 != 0 ? 0 : one) != 0) {
                try {
                    int trap = 26 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        maskSilhouette.setBioMaskView(bioMaskView);
        maskSilhouette.setMaskType(ub_maskShape);
        BioMaskSilhouette silhouette = maskSilhouette;
        silhouette.colorBorder = colorFrame;
        silhouette.invalidate();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Hides ivPreview when a held frame is rejected.
     */
    private void hidePreviewImage() {
        int step = flowCounterB + 95;
        flowCounterA = step % 128;
        int parity = step % 2;
        ib_previewImage.setVisibility(View.INVISIBLE);
        int next = flowCounterB + 27;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Cancels the automatic capture timer, the session timer and the face timer; each cancel is
     * null-safe.
     */
    private void stopSession() {
        int step = flowCounterB + 113;
        flowCounterA = step % 128;
        int branch = step % 2 != 0 ? 82 : 92;
        int zero = 0;
        if (branch != 82) {
            cancelAutoCapture();
            cancelSessionTimer();
            cancelCaptureTimer();
        } else {
            cancelAutoCapture();
            cancelSessionTimer();
            cancelCaptureTimer();
            try {
                int trap = 66 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = flowCounterA + 33;
        flowCounterB = next % 128;
        if ((next % 2 == 0 ? 1 : zero) != 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Its key pair adds to 8, which runs closeLoadingDialog.
     */
    private void dismissLoadingDialog() {
        dispatch(new Object[]{this}, -2112190231, 2112190239, System.identityHashCode(this));
    }

    /**
     * Converts the captured bitmap to Base64 and either sends it right away
     * or waits for the next valid face when face detection is active.
     */
    private void captureImage() {
        int step = flowCounterB + 23;
        flowCounterA = step % 128;
        capture: {
            if ((step % 2 != 0 ? 1 : 0) != 1) {
                // Encodes the stored bitmap. Without detection the image goes out at once; with
                // detection, awaitingFaceToSend makes the next face result decide.
                ub_selfieBase64Image = BitmapUtils.bitmapToBase64(ub_bitmapImage, false);
                imageCaptured = true;
                if ((ub_enableMLKit ? 60 : 93) == 93) {
                    finishCapture();
                    break capture;
                }
            } else {
                ub_selfieBase64Image = BitmapUtils.bitmapToBase64(ub_bitmapImage, true);
                imageCaptured = false;
                if (!ub_enableMLKit) {
                    finishCapture();
                    break capture;
                }
            }
            int next = flowCounterB + 91;
            flowCounterA = next % 128;
            int nextParity = next % 2;
            awaitingFaceToSend = true;
        }
        int last = flowCounterA + 117;
        flowCounterB = last % 128;
        if (last % 2 != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Finds the preview image view that hidePreviewImage later hides.
     */
    private void bindUI() {
        int step = flowCounterB + 31;
        flowCounterA = step % 128;
        int parity = step % 2;
        ib_previewImage = findViewById(R.id.ivPreview);
        int next = flowCounterB + 33;
        flowCounterA = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Its key pair adds to 4, which starts the camera provider and binding.
     */
    private void initCamera() {
        dispatch(new Object[]{this}, -794545381, 794545385, System.identityHashCode(this));
    }

    /**
     * Initial silhouette color: the configured default border color, or white when the config
     * gives 0.
     */
    private Integer resolveMaskColor() {
        int defaultColor = ub_selfie.getDefaultBorderColor();
        int zero = 0;
        if ((defaultColor != 0 ? 0 : 1) != 1) {
            int step = flowCounterA + 77;
            flowCounterB = step % 128;
            int parity = step % 2;
            return ub_selfie.getDefaultBorderColor();
        }
        Integer white = Color.WHITE;
        int next = flowCounterB + 1;
        flowCounterA = next % 128;
        if ((next % 2 == 0 ? 1 : zero) == 1) {
            return white;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void addStartOverlay() {
        // Covers the screen with 80% white as capture feedback. removeStartOverlay takes it away
        // when a held frame is rejected or manual mode starts.
        ub_overlayView = new View(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        ub_overlayView.setLayoutParams(params);
        ub_overlayView.setBackgroundColor(Color.WHITE);
        ub_overlayView.setAlpha(0.8f);
        addContentView(ub_overlayView, params);
        int step = flowCounterA + 85;
        flowCounterB = step % 128;
        if ((step % 2 == 0 ? 14 : 54) != 14) {
            return;
        }
        try {
            int trap = 53 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Runs one frame through ML Kit. When a capture is scheduled or pending, it first converts the
     * frame to a bitmap and keeps the proxy reference.
     */
    public void detectFaces(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        InputImage image = null;
        if (mediaImage != null) {
            int step = flowCounterB + 3;
            int counter = step % 128;
            flowCounterA = counter;
            if (step % 2 != 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            store: {
                // The bitmap conversion is skipped unless a capture is scheduled or pending, so
                // ordinary frames only go to the detector.
                if (!autoCaptureScheduled) {
                    counter += 117;
                    flowCounterB = counter % 128;
                    if (counter % 2 == 0) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    if (!ub_pendingCapture) {
                        break store;
                    }
                }
                if ((this.ub_imageProxy != null ? 39 : 17) != 17) {
                    this.ub_imageProxy = null;
                }
                this.ub_imageProxy = imageProxy;
                if (ub_bitmapImage != null) {
                    ub_bitmapImage = null;
                }
                // The rotation degrees and the camera facing are passed to the conversion, as they
                // are on the manual path in setAnalizy.
                ub_bitmapImage = BitmapUtils.imageToBitmap(mediaImage, imageProxy.getImageInfo().getRotationDegrees(),
                        ub_isFront, this);
                // A pending manual capture is fulfilled with this frame at once, and the flag is
                // cleared first so it fires only once.
                if ((ub_pendingCapture ? 0 : 1) == 0) {
                    int next = flowCounterB + 43;
                    flowCounterA = next % 128;
                    int nextParity = next % 2;
                    ub_pendingCapture = false;
                    captureImage();
                }
            }
            image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
        }
        assert image != null;
        // Both listeners close the proxy: onFacesDetected does so before it reads the results, and
        // processCamera does so on failure.
        ub_faceDetector.process(image)
                .addOnSuccessListener(faces -> onFacesDetected(imageProxy, faces))
                .addOnFailureListener(e -> processCamera(imageProxy, e));
        int last = flowCounterA + 61;
        flowCounterB = last % 128;
        int lastParity = last % 2;
    }

    /**
     * Reads the default display's size in pixels; the layout math uses these values.
     */
    public int getHeightPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int step = flowCounterB + 33;
        flowCounterA = step % 128;
        int parity = step % 2;
        return heightPixels;
    }

    public int getWidthPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int step = flowCounterB + 69;
        flowCounterA = step % 128;
        int parity = step % 2;
        return widthPixels;
    }

    /**
     * Places the logo 100 dp narrower than the screen and centered horizontally. Its y position is
     * 1.5 × (H/2 − 28); for a height of 2340 that is 1.5 × 1142 = 1713 px. Any earlier logo is
     * removed first.
     */
    public void insertLogoUnico() {
        ImageView logo = this.ib_logo;
        if ((logo != null ? 75 : 59) == 75) {
            ((ViewGroup) logo.getParent()).removeView(this.ib_logo);
            this.ib_logo = null;
            int step = flowCounterB + 75;
            flowCounterA = step % 128;
            int parity = step % 2;
        }
        ib_logo = new ImageView(this);

        int wi = getWidthPixels() - toPx(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wi, toPx(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        ib_logo.setLayoutParams(params);
        ib_logo.setPadding(0, toPx(6), 0, toPx(6));
        ib_logo.setImageDrawable(getDrawable(R.drawable.img_unico));
        float topSpace = getHeightPixels() / 2.0F - 28.0F;

        ib_logo.setY(topSpace / 2.0F + topSpace);
        ib_logo.setX((getWidthPixels() / 2f) - (wi / 2f));

        ib_logo.bringToFront();

        this.addContentView(ib_logo, params);
        ImageView addedLogo = this.ib_logo;
        if ((addedLogo != null ? 49 : 38) != 38) {
            int step = flowCounterB + 91;
            flowCounterA = step % 128;
            int parity = step % 2;
            addedLogo.bringToFront();
        }
    }

    /**
     * Builds the rounded status label. It starts with the error text, uses the configured text
     * color or white, and has bold 17 sp centered text. Any earlier label is removed first.
     */
    public void insertTvStatus() {
        int step = flowCounterA + 9;
        flowCounterB = step % 128;
        remove: {
            if (step % 2 == 0) {
                TextView status = this.statusText;
                try {
                    int trap = 42 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (status == null) {
                    break remove;
                }
            } else if ((this.statusText != null ? 7 : 54) == 54) {
                break remove;
            }
            // If the screen is built twice the old statusText must be removed
            ((ViewGroup) this.statusText.getParent()).removeView(this.statusText);
            this.statusText = null;
            int next = flowCounterA + 91;
            flowCounterB = next % 128;
            int nextParity = next % 2;
        }

        statusText = new TextView(this);

        int wi = getWidthPixels() - toPx(80);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                wi,
                toPx(40)
        );

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        statusText.setLayoutParams(params);
        statusText.setPadding(0, toPx(6), 0, toPx(6));

        statusText.setText(getString(R.string.status_error));
        int textColor;
        if (ub_selfie.getStatusTextColor() != 0) {
            textColor = ub_selfie.getStatusTextColor();
        } else {
            textColor = Color.WHITE;
            int next = flowCounterB + 19;
            flowCounterA = next % 128;
            int nextParity = next % 2;
        }
        statusText.setTextColor(textColor);

        // Sets the label's top to a quarter of the screen height plus 12.5 px; for a height of
        // 2340 that is (1170 + 25) / 2 = 597.5 px.
        float statusY = (getHeightPixels() / 2.0F + 25.0F) / 2.0F;

        statusText.setY(statusY);

        statusText.setX((getWidthPixels() / 2f) - (wi / 2f));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        SelfieCameraConfig config = ub_selfie;
        int colorWindowBg;
        // A nonzero value returned by SelfieCameraConfig.dispatch is the background color; 0 uses
        // the status background resource.
        if ((((Integer) SelfieCameraConfig.dispatch(new Object[]{config},
                -776318007, 776318007, System.identityHashCode(config)))
                .intValue() != 0 ? 8 : 17) != 8) {
            colorWindowBg = ResourcesCompat.getColor(getResources(), R.color.color_bg_status_message, null);
        } else {
            int next = flowCounterA + 19;
            flowCounterB = next % 128;
            int nextParity = next % 2;
            SelfieCameraConfig sameConfig = ub_selfie;
            colorWindowBg = ((Integer) SelfieCameraConfig.dispatch(new Object[]{sameConfig},
                    -776318007, 776318007, System.identityHashCode(sameConfig)))
                    .intValue();
            int last = flowCounterB + 91;
            flowCounterA = last % 128;
            int lastParity = last % 2;
        }
        shape.setColor(colorWindowBg);

        shape.setCornerRadius(25.0F);

        statusText.setBackground(shape);

        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        statusText.setTypeface(null, Typeface.BOLD);
        statusText.setGravity(Gravity.CENTER);

        addContentView(statusText, params);
        TextView addedStatus = this.statusText;
        if (addedStatus != null) {
            addedStatus.bringToFront();
        }
    }

    @Override
    public void onBackPressed() {
        int step = flowCounterA + 13;
        flowCounterB = step % 128;
        int parity = step % 2;
        CameraXBaseActivity.captureListener.onUserClosedCamera();
        try {
            stopSession();
            finish();
        } catch (Exception e) {
            finish();
            return;
        }
        int next = flowCounterA + 11;
        flowCounterB = next % 128;
        int nextParity = next % 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int step = flowCounterB + 5;
        flowCounterA = step % 128;
        int branch = step % 2 != 0 ? 6 : 18;
        int zero = 0;
        if (branch == 18) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_selfie_x);
            readExtras();
            resetFrameColor();
            bindUI();
            initCamera();
            setupViews();
            startSessionTimer();
            startCaptureTimer();
            if ((showLogo ? 1 : zero) != 0) {
                insertLogoUnico();
                int next = flowCounterB + 85;
                flowCounterA = next % 128;
                int nextParity = next % 2;
            }
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_x);
        readExtras();
        resetFrameColor();
        bindUI();
        initCamera();
        setupViews();
        startSessionTimer();
        startCaptureTimer();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void onStop() {
        int step = flowCounterB + 121;
        flowCounterA = step % 128;
        int parity = step % 2;
        super.onStop();
        stopSession();
        int next = flowCounterA + 27;
        flowCounterB = next % 128;
        if ((next % 2 == 0 ? 35 : 5) != 35) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the static listener shared with the base class. Every result path calls it directly, so
     * it must be set before this activity runs.
     */
    public void setCameraBioManager(CameraCaptureListener listener) {
        int step = flowCounterB + 93;
        flowCounterA = step % 128;
        int parity = step % 2;
        CameraXBaseActivity.captureListener = listener;
        int next = flowCounterA + 31;
        flowCounterB = next % 128;
        if ((next % 2 == 0 ? 54 : 50) != 54) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Removes any overlay, then builds the mask, the silhouette (which needs the mask first) and
     * the status text, and chooses between detection and manual capture.
     */
    private void setupViews() {
        int step = flowCounterB + 11;
        flowCounterA = step % 128;
        int parity = step % 2;
        removeStartOverlay();
        createMask(BioMaskView.MaskType.FACE);
        setMaskColor(resolveMaskColor());
        insertTvStatus();
        int sdkVersion = Build.VERSION.SDK_INT;
        int zero = 0;
        // On API 23 or lower, the counter parity decides ub_enableMLKit, overriding the value from
        // the extras.
        if ((sdkVersion <= 23 ? 0 : 1) == 0) {
            int counter = flowCounterB;
            int next = counter + 115;
            flowCounterA = next % 128;
            if (next % 2 != 0) {
                ub_enableMLKit = true;
            } else {
                ub_enableMLKit = false;
            }
            counter += 103;
            flowCounterA = counter % 128;
            int counterParity = counter % 2;
        }
        // Without detection the button is shown at once. With detection the detector is created,
        // and the button is built but left in its current state when automatic capture is off.
        if ((!ub_enableMLKit ? 1 : zero) != 0) {
            enableManualCapture();
        } else {
            initFaceDetector();
            if ((!ub_enableSuperPoderes ? 23 : 55) == 23) {
                buildLayout();
                int next = flowCounterB + 41;
                flowCounterA = next % 128;
                int nextParity = next % 2;
            }
        }
    }

    /**
     * Called when the user manually taps the "Take picture" button.
     */
    private void onCaptureClicked(View view) {
        // Sets the pending flag for the next frame and shows the overlay as feedback.
        int step = flowCounterB + 5;
        flowCounterA = step % 128;
        int branch = step % 2 != 0 ? 44 : 83;
        int zero = 0;
        if (branch != 44) {
            ub_pendingCapture = true;
        } else {
            ub_pendingCapture = false;
        }
        addStartOverlay();
        int next = flowCounterB + 109;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 1 : zero) != 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a new button, enables it and raises it above the overlays.
     */
    private void enableManualCapture() {
        int step = flowCounterA + 103;
        flowCounterB = step % 128;
        if ((step % 2 == 0 ? 51 : 21) != 21) {
            buildLayout();
            enableCaptureButton();
            ib_captureXFlag.bringToFront();
            try {
                int trap = 11 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            buildLayout();
            enableCaptureButton();
            ib_captureXFlag.bringToFront();
        }
    }

    /**
     * Case 8: dismisses the loading dialog only while it is showing, then clears the field so
     * canScheduleAutoCapture can allow a schedule again.
     */
    private static Object closeLoadingDialog(Object[] args) {
        int zero = 0;
        SelfieXActivity activity = (SelfieXActivity) args[0];
        int step = flowCounterB + 33;
        flowCounterA = step % 128;
        if (step % 2 == 0) {
            ProgressDialog dialog = activity.ub_loadingDialog;
            if (dialog != null && (!dialog.isShowing() ? 47 : zero) != 47) {
                activity.ub_loadingDialog.dismiss();
                activity.ub_loadingDialog = null;
                int next = flowCounterB + 25;
                flowCounterA = next % 128;
                int nextParity = next % 2;
            }
            return null;
        }
        ProgressDialog dialog = activity.ub_loadingDialog;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Default case: runs switchToManualCapture when the face timer expires.
     */
    private static Object handleCaptureTimeout(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        int step = flowCounterA + 93;
        flowCounterB = step % 128;
        int parity = step % 2;
        activity.switchToManualCapture();
        int next = flowCounterB + 13;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void setAnalizy(ImageProxy proxy) {
        if ((!firstFrameSeen ? 0 : 1) != 1) {
            int step = flowCounterB + 57;
            flowCounterA = step % 128;
            if (step % 2 != 0) {
                ub_firstFrame = System.currentTimeMillis();
                firstFrameSeen = false;
            } else {
                ub_firstFrame = System.currentTimeMillis();
                firstFrameSeen = true;
            }
        }
        // The geometry, and so ub_projectInfo, is built before any frame can reach the detector,
        // so onFacesDetected always has a validator.
        calculateMaskGeometry(proxy.getWidth(), proxy.getHeight());
        if ((!captureDelivered ? 1 : 0) == 1) {
            if (ub_enableMLKit) {
                int counter = flowCounterB;
                int step = counter + 117;
                flowCounterA = step % 128;
                // Only every third frame goes to face detection
                if (step % 2 != 0 ? (frameCount /= 0) << 5 != 0 : (++frameCount % 3 == 0 ? 1 : 0) != 1) {
                    proxy.close();
                } else {
                    counter += 83;
                    flowCounterA = counter % 128;
                    if (counter % 2 != 0) {}
                    // Resetting after each processed frame gives a fixed cycle: frames 1 and 2 are
                    // closed unread, and frame 3 is sent to the detector.
                    frameCount = 0;
                    processMLImage(proxy);
                }
            } else {
                // Manual mode: a pending tap converts this frame and captures it, and captureImage
                // sends it at once because detection is off.
                if ((ub_pendingCapture ? 1 : 0) == 1) {
                    int step = flowCounterA + 67;
                    flowCounterB = step % 128;
                    if ((step % 2 == 0 ? 65 : 22) != 65) {
                        ub_pendingCapture = false;
                    } else {
                        ub_pendingCapture = true;
                    }
                    ub_bitmapImage = BitmapUtils.imageToBitmap(proxy.getImage(), proxy.getImageInfo().getRotationDegrees(),
                            ub_isFront, this);
                    captureImage();
                }
                // In manual mode the frame is closed here after any conversion. In detection mode
                // the detector listeners close it.
                proxy.close();
            }
        }
    }

    /**
     * Forwards the sampled frame to detectFaces.
     */
    public void processMLImage(ImageProxy proxy) {
        int step = flowCounterB + 79;
        flowCounterA = step % 128;
        int branch = step % 2 != 0 ? 65 : 40;
        int zero = 0;
        if (branch != 65) {
            detectFaces(proxy);
        } else {
            detectFaces(proxy);
            try {
                int trap = 5 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = flowCounterA + 53;
        flowCounterB = next % 128;
        if ((next % 2 != 0 ? 1 : zero) == 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private void onFacesDetected(ImageProxy imageProxy, List<Face> faces) {
        // The frame is closed first; any frame needed for capture was already copied to a bitmap
        // in detectFaces.
        imageProxy.close();
        // An empty result counts as a lost face and takes the error path.
        if (faces.isEmpty()) {
            int step = flowCounterB + 59;
            flowCounterA = step % 128;
            if (step % 2 == 0) {
                onNoFaceDetected();
                return;
            }
            onNoFaceDetected();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        Iterator<Face> iterator = faces.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            int valid = 1;
            if ((hasNext ? 1 : 0) == 0) {
                return;
            }
            int step = flowCounterA + 91;
            flowCounterB = step % 128;
            int parity = step % 2;
            Face face = iterator.next();
            // The blink count and head angles are recorded for every detected face, valid or not.
            updateBlinkCount(face);
            storeYawPitchRoll(face);
            boolean faceValid = ub_projectInfo.evaluateFace(face);
            hasBiometryDetected = faceValid;
            // Without a held frame, each face just drives the success or error state.
            if ((awaitingFaceToSend ? 48 : 35) != 48) {
                if (faceValid) {
                    onValidFaceDetected();
                    int next = flowCounterA + 107;
                    flowCounterB = next % 128;
                    int nextParity = next % 2;
                    continue;
                }
                onNoFaceDetected();
                continue;
            }
            // A frame is already captured: send it only if the face is still valid
            if (!faceValid) {
                valid = 0;
            }
            if (valid != 0) {
                finishCapture();
                continue;
            }
            // The held frame is dropped: flags are reset, the preview is hidden, the overlay is
            // removed and the error state is shown, so a later valid face can capture again.
            awaitingFaceToSend = false;
            imageCaptured = false;
            hidePreviewImage();
            removeStartOverlay();
            onNoFaceDetected();
            int next = flowCounterB + 71;
            flowCounterA = next % 128;
            int nextParity = next % 2;
        }
    }

    /**
     * Calculates the face area geometry once, from the preview and analysis frame sizes.
     */
    private void calculateMaskGeometry(float width, float height) {
        int step = flowCounterB + 5;
        flowCounterA = step % 128;
        int parity = step % 2;
        if ((!scaleInitialized ? 0 : 1) == 0) {
            // The preview size is taken from the display, not from the PreviewView.
            previewWidth = getWidthPixels();
            previewHeight = getHeightPixels();
            int portrait;
            if (width < height) {
                portrait = 1;
            } else {
                portrait = 0;
            }
            float ratio;
            if ((portrait != 0 ? 0 : 1) != 0) {
                ratio = height / width;
            } else {
                int next = flowCounterA + 17;
                flowCounterB = next % 128;
                if ((next % 2 == 0 ? 84 : 16) != 16) {
                    ratio = width - height;
                } else {
                    ratio = width / height;
                }
            }
            // Worked example with a 480×640 portrait frame on a 1080-wide screen, taking the
            // division ratio. ratio = 0.75 and scaledWidth = 1440, so ub_posProportional =
            // 1440/640 = 2.25. scaledMax = 1706.7, so the scale is 1706.7/640 ≈ 2.67, which is
            // kept. A 640×480 landscape frame also gives ratio 0.75, from height/width.
            float scaledWidth = previewWidth / ratio;
            float scaledMax = 1280.0F / ratio;
            ub_posProportional = scaledWidth / (portrait != 0 ? height : width);
            float scale = scaledMax / (portrait != 0 ? height : width);
            ub_scaleFactor = scale;
            // A scale below 1 is raised; the counter parity picks 1 or 2.
            if (scale < 1.0F) {
                int next = flowCounterB + 107;
                flowCounterA = next % 128;
                if ((next % 2 != 0 ? 1 : 0) != 1) {
                    scale = 1.0F;
                } else {
                    scale = 2.0F;
                }
            }
            ub_scaleFactor = scale;
            if (enableLogs) {
                int next = flowCounterA + 11;
                flowCounterB = next % 128;
                if (next % 2 == 0) {
                    AudioTrack.getMaxVolume();
                    ExpandableListView.getPackedPositionType(1L);
                } else {
                    AudioTrack.getMaxVolume();
                    ExpandableListView.getPackedPositionType(0L);
                }
            }
            float shortSide;
            if ((portrait != 0 ? 70 : 31) != 70) {
                shortSide = height;
            } else {
                int next = flowCounterB + 23;
                flowCounterA = next % 128;
                if ((next % 2 != 0 ? 0 : 1) != 1) {
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                shortSide = width;
            }
            // From here on, width holds the longer side
            if (portrait != 0) {
                width = height;
            }
            // Continuing the example, with long side 640 and short side 480: top = 30% × 640 = 192
            // and height = 192, so the area runs from 192 to 384. Left = 20% × 480 = 96 and width
            // = 80% × 480 = 384.
            float top = ub_heightBottomPercentage / 100.0F * width;
            float areaHeight = width * (ub_heightTopPercentage / 100.0F);
            ub_density = getResources().getDisplayMetrics().density;
            float sidePercentage = this.ub_posBottomPercentage;
            faceAreaLeft = sidePercentage / 100.0F * shortSide;
            faceAreaWidth = shortSide * (sidePercentage / 100.0F * 4.0F);
            faceAreaTop = top;
            faceAreaBottom = top + areaHeight;
            scaleInitialized = true;
            // The validator is built right after the area is set, because it captures these values
            // at construction.
            setupFaceValidator();
        }
    }

    /**
     * Detection failure: the frame is closed so analysis can go on with later frames, and the
     * error is not reported further.
     */
    private static void processCamera(ImageProxy proxy, Exception e) {
        int step = flowCounterB + 41;
        flowCounterA = step % 128;
        int parity = step % 2;
        proxy.close();
        KeyEvent.getMaxKeyCode();
        e.getMessage();
        int next = flowCounterB + 17;
        flowCounterA = next % 128;
        int nextParity = next % 2;
    }

    /**
     * Records capture metrics and timings and hands the Base64 image to the listener.
     */
    private void deliverCapture(String base64Image) {
        // The durations are derived from the stamps. For example, init 1000, first frame 1400,
        // first valid face 2600 and capture 4100 give a capture time of 2700 from the first frame,
        // 400 to the first frame and 1200 to the valid face. A capture with no valid face, as in
        // manual mode, leaves ub_firstValidFaceTime at 0, which gives a negative value.
        dismissLoadingDialog();
        long captureTime = this.ub_captureTime;
        long firstFrameTime = this.ub_firstFrame;
        long timeToFirstFrame = firstFrameTime - ub_initFrameTime;
        long timeToValidFace = ub_firstValidFaceTime - firstFrameTime;
        MetricsRecorder recorder = MetricsRecorder.INSTANCE;
        MetricsRecorder.setFaceMetrics(new FaceMetrics(Integer.valueOf(ub_blinkCount),
                ub_pitchAngles, ub_rollAngles, ub_yawAngles));
        MetricsRecorder.setTimings(captureTime - firstFrameTime, timeToFirstFrame, timeToValidFace);
        CameraXBaseActivity.captureListener.onSuccess(new UnicoCheckCameraImplprepareCamera1(base64Image),
                () -> finishAfterSuccess());
        int step = flowCounterA + 57;
        flowCounterB = step % 128;
        int parity = step % 2;
    }

    /**
     * Its key pair adds to 3, which starts the session countdown.
     */
    private void startSessionTimer() {
        dispatch(new Object[]{this}, 907670969, -907670966, System.identityHashCode(this));
    }

    /**
     * Converts dp to pixels with the system density; for example, 60 dp at density 2.75 gives 165
     * px after the cast truncates. The counter parity can pick a subtraction instead.
     */
    private static int toPx(int value) {
        int step = flowCounterB + 43;
        flowCounterA = step % 128;
        int odd = step % 2 != 0 ? 1 : 0;
        float dp = value;
        int px = (int) (odd != 0 ? dp - Resources.getSystem().getDisplayMetrics().density
                : dp * Resources.getSystem().getDisplayMetrics().density);
        int next = flowCounterA + 99;
        flowCounterB = next % 128;
        int nextParity = next % 2;
        return px;
    }

    /**
     * Case 5 finishes the activity after a successful delivery.
     */
    private static Object finishActivity(Object[] args) {
        Activity activity = (SelfieXActivity) args[0];
        int step = flowCounterB + 37;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            activity.finish();
        } else {
            activity.finish();
            try {
                int trap = 47 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = flowCounterB + 93;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 35 : 23) != 35) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Case 6: args[1] carries the face. Each call adds one pitch, roll and yaw sample, each with
     * its own timestamp.
     */
    private static Object storeHeadAngles(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        Face face = (Face) args[1];
        // X = pitch (cima/baixo)
        activity.ub_pitchAngles.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleX()),
                Long.valueOf(System.currentTimeMillis())));
        // Z = roll (inclinação da cabeça para os lados)
        activity.ub_rollAngles.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleZ()),
                Long.valueOf(System.currentTimeMillis())));
        // Y = yaw (direita/esquerda)
        activity.ub_yawAngles.add(new AngleSample(Double.valueOf(face.getHeadEulerAngleY()),
                Long.valueOf(System.currentTimeMillis())));
        int step = flowCounterB + 35;
        flowCounterA = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Case 1: the button is dimmed to alpha 0.7 and disabled while no valid face is present.
     */
    private static Object disableCaptureButton(Object[] args) {
        SelfieXActivity activity = (SelfieXActivity) args[0];
        int step = flowCounterB + 75;
        flowCounterA = step % 128;
        int parity = step % 2;
        activity.ib_captureXFlag.setAlpha(0.7F);
        activity.ib_captureXFlag.setEnabled(false);
        int next = flowCounterB + 85;
        flowCounterA = next % 128;
        if ((next % 2 != 0 ? 78 : 92) != 78) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Replaces the silhouette drawn around bioMaskView, so createMask must already have run. The
     * status text is raised again afterwards.
     */
    private void setMaskColor(@ColorInt Integer newColor) {
        int step = flowCounterB + 5;
        flowCounterA = step % 128;
        int parity = step % 2;
        // Remove old border
        View silhouetteView = maskSilhouette;
        if ((silhouetteView != null ? 6 : 53) != 53) {
            ((ViewGroup) silhouetteView.getParent()).removeView(maskSilhouette);
            maskSilhouette = null;
        }

        maskSilhouette = new BioMaskSilhouette(this, bioMaskView, ub_maskShape, newColor);

        addOverlayView(maskSilhouette);

        TextView status = this.statusText;
        if ((status != null ? 60 : 28) == 60) {
            int next = flowCounterB + 91;
            flowCounterA = next % 128;
            if ((next % 2 != 0 ? 44 : 58) != 58) {
                status.bringToFront();
                try {
                    int trap = 91 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                status.bringToFront();
            }
        }
    }

    /**
     * Counts a blink when both eye-open probabilities are below 0.7.
     */
    private void updateBlinkCount(Face face) {
        int step = flowCounterB + 105;
        flowCounterA = step % 128;
        int parity = step % 2;
        float leftOpenProbability = face.getLeftEyeOpenProbability();
        float rightOpenProbability = face.getRightEyeOpenProbability();
        int zero = 0;
        // The count goes up for each analyzed frame with both eyes below 0.7; no open-to-closed
        // change is required. Eyes closed across three sampled frames add three.
        if ((leftOpenProbability < 0.7 ? 0 : 1) != 1) {
            int next = flowCounterA + 115;
            int counter = next % 128;
            flowCounterB = counter;
            int nextParity = next % 2;
            if ((rightOpenProbability < 0.7 ? 1 : zero) != 0) {
                ub_blinkCount++;
                counter += 11;
                flowCounterA = counter % 128;
                int counterParity = counter % 2;
            }
        }
    }

    /**
     * Sets the table, key and input-mode flags that decodeString reads; the static initializer
     * calls it after initCipherData.
     */
    static void initDecodeTables() {
        alphabet = new char[]{};
        decodeKey = 91495567;
        useCharInput = true;
        useByteInput = true;
    }

    /**
     * Its key pair adds to 6, which runs storeHeadAngles with the face as the second argument.
     */
    private void storeYawPitchRoll(Face face) {
        dispatch(new Object[]{this, face}, -1059367132, 1059367138, System.identityHashCode(this));
    }

    /**
     * Its key pair adds to 2, which sets colorFrame to white.
     */
    private void resetFrameColor() {
        dispatch(new Object[]{this}, -870386090, 870386092, System.identityHashCode(this));
    }

    /**
     * Builds a reflected method name from the name table into out[0].
     */
    private static void decodeName(short base, int count, int start, Object[] out) {
        // Builds count × 3 + 1 bytes. The first byte is start × 4 + 111, each later byte subtracts
        // the next table entry from the one before, and reading starts from position 2 − base × 2.
        // The bytes become chars 0–255 through the String constructor with a high byte of 0.
        byte[] table = nameTable;
        int position = 2 - base * 2;
        int value = start * 4 + 111;
        int length = count * 3 + 1;
        byte[] result = new byte[length];
        int written;
        if (table == null) {
            value = length + -position;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int nextWritten = written + 1;
            result[written] = (byte) value;
            position++;
            if (nextWritten == length) {
                out[0] = new String(result, 0);
                return;
            }
            value += -table[position];
            written = nextWritten;
        }
    }

    static void initCipherData() {
        // Fills the table that decodeName reads; the static initializer runs this first.
        nameTable = new byte[]{};
        nameSeed = 207;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to an erased type parameter lets any Throwable escape without being declared;
        // callers write throw rethrow(...) so the compiler sees the method end.
        throw (T) thrown;
    }
}
