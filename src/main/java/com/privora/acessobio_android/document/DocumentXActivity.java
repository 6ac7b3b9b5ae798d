/*
 * Runs a CameraX document-capture screen. onCreate reads the intent extras (document type, timeout
 * and theme), starts binding the camera, wires the views and starts a countdown. A tap on the
 * capture area only sets a flag. The next frame passed to setAnalizy is then turned into a Base64
 * bitmap and handed to the shared capture listener, after which the activity finishes and the
 * timer is cancelled. Back press and timer expiry are the other exits; each cancels the timer,
 * notifies the listener and finishes. Several steps go through the static dispatch method, and
 * bundle keys and messages come from decrypt.
 */
package com.privora.acessobio_android.document;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.CameraXBaseActivity;
import com.privora.acessobio_android.exceptions.UnicoCheckException;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import io.unico.sdk.capture.CameraCaptureListener;
import io.unico.sdk.capture.CameraTheme;
import io.unico.sdk.capture.CaptureError;
import io.unico.sdk.capture.CaptureTimer;
import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.DocumentFrameExtensionsKt;
import io.unico.sdk.capture.BitmapUtils;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.UnicoCheckCameraImplprepareCamera1;
import io.unico.sdk.capture.UnicoCheckCameraImplprepareSelfieCamera1;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

/**
 * Document capture activity whose camera plumbing, previewView and cameraProviderFuture come from
 * CameraXBaseActivity, and whose results go to the static CameraXBaseActivity.captureListener.
 */
public class DocumentXActivity extends CameraXBaseActivity {

    // --- String decoding tables ---
    private static byte[] decodeTable = null;
    private static int decodeKey;
    /**
     * Source characters that decrypt slices by offset and length; the static initializer sets it
     * after the decode table.
     */
    private static char[] encodedChars;

    // --- State variables ---
    private CaptureTimer captureEnvironment;
    /**
     * Latest analyzer frame, kept so processLatestImage can read it before setAnalizy closes it.
     */
    private ImageProxy imageProxy;
    /**
     * Set by a tap and consumed by the next analyzed frame, so a capture always uses a frame that
     * arrives after the tap.
     */
    private boolean captureRequested;
    /**
     * Timeout in seconds, read from the extras with a default of 60; startTimeoutTimer converts it
     * to milliseconds.
     */
    private long timeoutSeconds;
    /**
     * Guard that lets the body of checkOrientation run only once per activity instance.
     */
    private boolean orientationChecked = false;

    // --- UI elements ---
    private ImageView maskView;
    private TextView statusText;
    private RelativeLayout takePictureLayout;
    /**
     * Theme values for this screen, replaced in onCreate by values read from the extras; the
     * update methods treat a color of 0 as not set and keep the layout default.
     */
    private CameraTheme selfieCamera = new CameraTheme();

    static {
        // Must run before any decodeName call, which reads decodeTable.
        initDecodeTable();
        encodedChars = new char[]{};
    }

    //------------------------------------------------------------
    // LIFECYCLE METHODS
    //------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_x); // inflates document camera layout
        // Throws UnicoCheckException when the intent carries no extras, so nothing below runs
        // without configuration.
        Bundle args = getIntentExtras();
        // Validated before any view work, so an unsupported type aborts creation with an
        // exception.
        int docType = getDocumentTypeId(args);

        // --- Configuration ---
        // Loads customizable UI parameters from Intent/Bundle
        selfieCamera = UnicoCheckCameraImplprepareSelfieCamera1.fromBundle(args);
        timeoutSeconds = getTimeoutValue(args);
        // Only finds previewView and registers a listener here; the camera is bound later, once
        // the provider future completes.
        bindCamera();                                          // initialize camera preview
        // Must precede setupCaptureButton and the UI calls below, which use takePictureLayout,
        // maskView and statusText.
        initViews();                                           // bind view references
        setupCaptureButton();                                  // set click listener for capture

        // --- UI application ---
        // Aplica la máscara correspondiente al tipo de documento.
        applyCaptureState(DocumentFrameExtensionsKt.setFrameForDocument(maskView, docType));
        // Configura el texto de instrucciones según el tipo de documento.
        DocumentFrameExtensionsKt.setInstructionText(statusText, docType, getStringArg(args));

        // --- Timeout management ---
        startTimeoutTimer(); // handles automatic session finish after timeout
    }

    @Override
    public void onBackPressed() {
        // The timer is stopped first so onTimeout cannot also fire and notify the listener a
        // second time after the close.
        cancelTimeout();
        CameraXBaseActivity.captureListener.onCameraClosed(); // notifies listener of camera close
        finish(); // ends activity
    }

    /**
     * The listener is stored statically and the exit paths call it directly, so it must be set
     * before the activity starts.
     */
    public static void setCaptureListener(CameraCaptureListener listener) {
        CameraXBaseActivity.captureListener = listener;
    }

    //------------------------------------------------------------
    // INITIALIZATION HELPERS
    //------------------------------------------------------------

    private void bindCamera() {
        // --- Orientation check (runs once) ---
        checkOrientation(720.0F, 1280.0F);
        previewView = findViewById(R.id.previewView);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // Runs onCameraReady on the main thread after the provider future completes, so the get()
        // in bindCameraProvider returns without waiting.
        cameraProviderFuture.addListener(
                this::onCameraReady,
                ContextCompat.getMainExecutor(this)
        );
    }

    private void initViews() {
        statusText = findViewById(R.id.tv_status_document);
        maskView = findViewById(R.id.iv_mask);
        takePictureLayout = findViewById(R.id.take_picture_document);
    }

    private void setupCaptureButton() {
        takePictureLayout.setOnClickListener(view -> onCaptureButtonClick());
    }

    private Bundle getIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Object[] message = new Object[1];
            decrypt("", true, new int[]{}, message);
            // The exception message is the string decrypt leaves in message[0].
            throw new UnicoCheckException(((String) message[0]).intern());
        }
        return extras;
    }

    private static String getStringArg(Bundle args) {
        Object[] key = new Object[1];
        decrypt("", true, new int[]{}, key);
        // Bundle.getString returns null when the key is absent.
        return args.getString(((String) key[0]).intern());
    }

    private static Long getTimeoutValue(Bundle args) {
        // -1571337326 + 1571337328 = 2, so dispatch takes the timeout branch; the salt argument is
        // ignored.
        return (Long) dispatch(new Object[]{args}, -1571337326, 1571337328,
                (int) System.currentTimeMillis());
    }

    private static int getDocumentTypeId(Bundle args) {
        Object[] key = new Object[1];
        decrypt("", true, new int[]{}, key);
        // Bundle.getInt returns 0 for a missing key. The id is accepted if it matches one of the
        // six document types or NONE; any other value throws with the invalidDocumentType
        // description.
        int docType = args.getInt(((String) key[0]).intern());
        if (docType != DocumentType.CNH.getId()
                && docType != DocumentType.CNH_FRENTE.getId()
                && docType != DocumentType.CNH_VERSO.getId()
                && docType != DocumentType.RG_FRENTE.getId()
                && docType != DocumentType.RG_VERSO.getId()
                && docType != DocumentType.CPF.getId()) {
            if (docType != DocumentType.NONE.getId()) {
                throw new UnicoCheckException(CaptureError.invalidDocumentType.description());
            }
        }
        return docType;
    }

    //------------------------------------------------------------
    // CAMERA READY CALLBACK
    //------------------------------------------------------------

    private void onCameraReady() {
        // -1237470977 + 1237470978 = 1, which selects bindCameraProvider.
        dispatch(new Object[]{this}, -1237470977, 1237470978, System.identityHashCode(this));
    }

    private void cancelTimeout() {
        // -863878620 + 863878620 = 0, which falls through to stopTimer.
        dispatch(new Object[]{this}, -863878620, 863878620, System.identityHashCode(this));
    }

    // Runs a helper chosen by selector + offset; salt does not affect the choice
    public static Object dispatch(Object[] args, int selector, int offset, int salt) {
        // Only the sum matters, for example -1571337326 + 1571337328 = 2. Target 1 binds the
        // camera, 2 reads the timeout from a Bundle, and every other value stops the timer.
        int target = selector + offset;
        Object result;
        if (target == 1) {
            result = bindCameraProvider(args);
        } else if (target == 2) {
            Bundle bundle = (Bundle) args[0];
            Object[] key = new Object[1];
            decrypt("", false, new int[]{}, key);
            // A missing serializable value under the first key gives the default of 60 seconds;
            // otherwise the long under the second key is used.
            if (bundle.getSerializable(((String) key[0]).intern()) == null) {
                result = 60L;
            } else {
                Object[] longKey = new Object[1];
                decrypt("", false, new int[]{}, longKey);
                result = bundle.getLong(((String) longKey[0]).intern());
            }
        } else {
            // Any target other than 1 or 2 reaches this branch, so args[0] must then be a
            // DocumentXActivity.
            result = stopTimer(args);
        }
        return result;
    }

    private static Object bindCameraProvider(Object[] args) {
        DocumentXActivity activity = (DocumentXActivity) args[0];
        try {
            // An ExecutionException or InterruptedException is only printed, and the method still
            // returns null.
            activity.bindCameraUseCases(activity.cameraProviderFuture.get(), false);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object stopTimer(Object[] args) {
        DocumentXActivity activity = (DocumentXActivity) args[0];
        CaptureTimer timer = activity.captureEnvironment;
        // The null check and the reset make repeated calls harmless, for example cancelTimeout
        // after a capture followed by another from onBackPressed.
        if (timer != null) {
            timer.cancel();
            activity.captureEnvironment = null;
        }
        return null;
    }

    @Override
    public void setAnalizy(ImageProxy imageProxy) {
        this.imageProxy = imageProxy;
        // The pending capture is handled synchronously here, while the frame is still open.
        if (captureRequested) {
            captureRequested = false;
            processLatestImage();
        }
        // Every frame is closed, processed or not, so CameraX image analysis can deliver the next
        // one.
        imageProxy.close();
    }

    //------------------------------------------------------------
    // UI STATE APPLICATION
    //------------------------------------------------------------
    private void applyCaptureState(int maskResId) {
        // Tints the mask first, then colors the bottom area, text and button, then the guide
        // lines.
        applyMaskTint(maskResId);
        updateColors();
        updateLines();
    }

    private void updateLines() {
        // The theme value read through CameraTheme.dispatch (1343948694 - 1343948693 = 1) is
        // treated as a color; 0 leaves the four guide lines unchanged.
        if (((Integer) CameraTheme.dispatch(new Object[]{selfieCamera}, 1343948694, -1343948693,
                System.identityHashCode(selfieCamera))).intValue() == 0) return;

        int color = ((Integer) CameraTheme.dispatch(new Object[]{selfieCamera}, 1343948694, -1343948693,
                System.identityHashCode(selfieCamera))).intValue();
        View lineRight = findViewById(R.id.lineRight);
        lineRight.setBackgroundColor(color);
        // 128 of 255 makes each guide line about half transparent over the preview.
        lineRight.getBackground().setAlpha(128);

        View lineLeft = findViewById(R.id.lineLeft);
        lineLeft.setBackgroundColor(color);
        lineLeft.getBackground().setAlpha(128);

        View lineTop = findViewById(R.id.lineTop);
        lineTop.setBackgroundColor(color);
        lineTop.getBackground().setAlpha(128);

        View lineBottom = findViewById(R.id.lineBottom);
        lineBottom.setBackgroundColor(color);
        lineBottom.getBackground().setAlpha(128);
    }

    private void updateColors() {

        // Each color below is applied only when non-zero, so an unset theme field keeps the
        // drawable or color from the layout.
        if (selfieCamera.getBackgroundBottomColor() != 0) {
            findViewById(R.id.background_bottom).setBackgroundColor(selfieCamera.getBackgroundBottomColor());
        }

        if (selfieCamera.getStatusTextColor() != 0) {
            statusText.setTextColor(selfieCamera.getStatusTextColor());
        }

        if (selfieCamera.getCaptureButtonColor() != 0) {
            RelativeLayout circleContainer = findViewById(R.id.capture_button_secondary_container);
            // Replaces the container background with the white circle drawable tinted in the
            // button color.
            Drawable circleBackground = tintedDrawable(R.drawable.circle_white, selfieCamera.getCaptureButtonColor());
            circleContainer.setBackground(circleBackground);
        }

        if (selfieCamera.getCaptureIconColor() != 0) {
            ImageView circleIcon = findViewById(R.id.capture_button_secondary_icon);
            Drawable snapshotIcon = tintedDrawable(R.drawable.cam_action_stillshot, selfieCamera.getCaptureIconColor());
            circleIcon.setImageDrawable(snapshotIcon);
        }
    }

    private void applyMaskTint(int maskResId) {
        // Tint mask when a frame color and a mask are set
        if (((Integer) CameraTheme.dispatch(new Object[]{selfieCamera}, 1343948694, -1343948693,
                System.identityHashCode(selfieCamera))).intValue() != 0 && maskResId != 0) {
            maskView.setImageDrawable(tintedDrawable(maskResId,
                    ((Integer) CameraTheme.dispatch(new Object[]{selfieCamera}, 1343948694, -1343948693,
                            System.identityHashCode(selfieCamera))).intValue()));
        }
    }

    //------------------------------------------------------------
    // CAPTURE HANDLING
    //------------------------------------------------------------

    private void onCaptureButtonClick() {
        // No frame is read here; several taps before the next frame still produce one capture.
        captureRequested = true;
    }

    private void processLatestImage() {
        Image capturedImage = imageProxy.getImage();
        // With no image the method returns without finishing, and the flag has already been
        // cleared, so the user must tap again.
        if (capturedImage == null) return;

        // The frame's rotation from its image info is passed to the conversion, and the bitmap is
        // encoded as a Base64 string.
        String imageBase64 = BitmapUtils.bitmapToBase64(BitmapUtils.imageToBitmap(
                capturedImage, imageProxy.getImageInfo().getRotationDegrees(), false, this), false);

        // The listener is notified after finish and the timer is cancelled last; stopTimer's null
        // check makes the later cancel harmless.
        finish();
        CameraXBaseActivity.captureListener.onCaptureSuccess(new UnicoCheckCameraImplprepareCamera1(imageBase64));
        cancelTimeout();
    }

    //------------------------------------------------------------
    // TIMEOUT HANDLER
    //------------------------------------------------------------

    private void startTimeoutTimer() {
        // The countdown calls onTimeout when it runs out.
        captureEnvironment = new io.unico.sdk.capture.CaptureCountDownTimer(this::onTimeout);
        // Seconds to milliseconds, for example the default 60 becomes 60000.
        captureEnvironment.start(timeoutSeconds * 1000);
    }

    private Unit onTimeout() {
        // Same order as the back path: stop the timer, notify the listener, then finish.
        cancelTimeout();
        CameraXBaseActivity.captureListener.onCaptureTimeout(); // notify listener
        finish(); // close activity
        return null;
    }

    //------------------------------------------------------------
    // UTILS
    //------------------------------------------------------------

    private Drawable tintedDrawable(int offMask, int tintColor) {
        // The drawable is wrapped so DrawableCompat.setTint works on every API level the library
        // supports.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(this, offMask));
        DrawableCompat.setTint(drawable, tintColor);
        return drawable;
    }

    private void checkOrientation(float maxResolutionWidth, float maxResolutionHeight) {
        if (!orientationChecked) {
            orientationChecked = true;
        }
    }

    //------------------------------------------------------------
    // STRING DECODING
    //------------------------------------------------------------

    // Decodes an obfuscated string and stores it in out[0]
    private static void decrypt(String flags, boolean reverse, int[] params, Object[] out) {
        // params holds offset, length, shift and rotation in that order. Each source character is
        // first mapped through a method found by reflection, then length characters are copied
        // from offset. When flag bytes exist, each character is combined with the previous output
        // character; the array is then rotated, optionally reversed and finally shifted down.
        try {
            byte[] flagBytes = null;
            if (flags != null) {
                // The charset name is also a String, so getBytes can throw; the outer catch
                // rethrows it unchanged.
                flagBytes = flags.getBytes("");
            }
            CipherState cursor = new CipherState();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            if (source != null) {
                int total = source.length;
                char[] mapped = new char[total];
                for (int i = 0; i < total; i++) {
                    try {
                        Map values = ReflectionCache.values;
                        Object method = values.get(183929420);
                        // The first call loads the class and method and stores the method in
                        // ReflectionCache.values; later calls reuse the stored Method.
                        if (method == null) {
                            Class<?> type = (Class<?>) ReflectionCache.loadClass(
                                    1047 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60,
                                    (char) (View.getDefaultSize(0, 0) + 7349));
                            Object[] name = new Object[1];
                            decodeName((byte) 0, (byte) 0, (byte) 2, name);
                            method = type.getMethod((String) name[0], int.class);
                            values.put(183929420, method);
                        }
                        mapped[i] = (Character) ((Method) method).invoke(null, (int) source[i]);
                    } catch (Throwable thrown) {
                        // causeOf unwraps the reflection wrapper so the exception raised by the
                        // invoked method propagates.
                        throw causeOf(thrown);
                    }
                }
                source = mapped;
            }
            char[] result = new char[length];
            System.arraycopy(source, offset, result, 0, length);
            if (flagBytes != null) {
                char[] mixed = new char[length];
                cursor.index = 0;
                char previous = '\0';
                while (cursor.index < length) {
                    int index = cursor.index;
                    // The flag byte at each position chooses which of two two-argument methods
                    // combines the current character with the previous one.
                    if (flagBytes[index] == 1) {
                        try {
                            Map values = ReflectionCache.values;
                            Object method = values.get(-1886657437);
                            if (method == null) {
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class<?> type = (Class<?>) ReflectionCache.loadClass(
                                        Color.green(0) + 963,
                                        (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 43,
                                        (char) (Long.signum(SystemClock.elapsedRealtimeNanos()) - 1));
                                Object[] name = new Object[1];
                                decodeName((byte) 0, (byte) 0, (byte) 1, name);
                                method = type.getMethod((String) name[0], int.class, int.class);
                                values.put(-1886657437, method);
                            }
                            mixed[index] = (Character) ((Method) method).invoke(null, (int) result[index], (int) previous);
                        } catch (Throwable thrown) {
                            throw causeOf(thrown);
                        }
                    } else {
                        try {
                            Map values = ReflectionCache.values;
                            Object method = values.get(1583391445);
                            if (method == null) {
                                Class<?> type = (Class<?>) ReflectionCache.loadClass(
                                        (android.os.Process.myTid() >> 22) + 2970,
                                        TextUtils.indexOf("", "") + 43,
                                        (char) (ViewConfiguration.getScrollBarSize() >> 8));
                                Object[] name = new Object[1];
                                decodeName((byte) 0, (byte) 0, (byte) 0, name);
                                method = type.getMethod((String) name[0], int.class, int.class);
                                values.put(1583391445, method);
                            }
                            mixed[index] = (Character) ((Method) method).invoke(null, (int) result[index], (int) previous);
                        } catch (Throwable thrown) {
                            throw causeOf(thrown);
                        }
                    }
                    // previous starts as '\0' and then holds the last output character, so each
                    // result depends on the one before it.
                    previous = mixed[cursor.index];
                    // advances the cursor
                    try {
                        Map values = ReflectionCache.values;
                        Object method = values.get(-1833498568);
                        if (method == null) {
                            int classOffset = (KeyEvent.getMaxKeyCode() >> 16) + 141;
                            int classLength = 34 - TextUtils.getCapsMode("", 0, 0);
                            float zero = PointF.length(0.0F, 0.0F);
                            method = ((Class<?>) ReflectionCache.loadClass(classOffset, classLength,
                                    (char) (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1)))
                                    .getMethod("", Object.class, Object.class);
                            values.put(-1833498568, method);
                        }
                        ((Method) method).invoke(null, cursor, cursor);
                    } catch (Throwable thrown) {
                        throw causeOf(thrown);
                    }
                }
                result = mixed;
            }
            // Moves the first rotation characters to the end; for example, length 5 and rotation 2
            // turn "abcde" into "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, result, split, rotation);
                System.arraycopy(copy, rotation, result, 0, split);
            }
            // Reverses the whole result, so "cdeab" becomes "baedc".
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = result[length - i - 1];
                }
                result = reversed;
            }
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    // Every character is lowered by the shift, for example 'b' becomes 'a' for a
                    // shift of 1.
                    result[i] -= params[2];
                }
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions without wrapping them or declaring them.
            throw sneakyThrow(thrown);
        }
    }

    private static Throwable causeOf(Throwable thrown) {
        // Returns the wrapped cause when there is one, otherwise the throwable itself.
        Throwable cause = thrown.getCause();
        return cause != null ? cause : thrown;
    }

    /**
     * Builds count * 4 + 1 bytes. The first byte is seed + 108, and each following byte subtracts
     * the next table entry from the running value. With count 0 a single byte is written and the
     * table is never read.
     */
    private static void decodeName(short count, short start, int seed, Object[] out) {
        int size = count * 4 + 1;
        byte[] table = decodeTable;
        int value = seed + 108;
        int position = 4 - start * 3;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index = 0;
        // When there is no table, the start position moves by one and the starting value is
        // lowered by the index of the last byte.
        if (table == null) {
            position++;
            value = -last + value;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                // The hibyte constructor with 0 turns each byte into one character.
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            byte next = table[position];
            position++;
            value = -next + value;
        }
    }

    /**
     * Called from the static initializer, so the table exists before any string is decoded.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeKey = 186;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown unchanged. The return
        // type lets callers write throw sneakyThrow(thrown).
        throw (T) thrown;
    }
}
