/*
 * Base activity for a CameraX capture screen. onCreate inflates the layout, and bindCameraUseCases
 * ties preview, still capture and frame analysis to the activity lifecycle. Each analyzed frame
 * goes through ProxyAnalyzer and forwardAnalysis into processProxy, which hands it to the
 * subclass's setAnalizy; failures there are reported through the static captureListener and close
 * the screen. onDestroy reports the destroy event to CaptureLifecycle. The static counters are
 * shared by all instances and steer branches in several methods, and a static initializer sets the
 * keys and then decodes one string into cachedName.
 */
package com.privora.acessobio_android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.google.common.util.concurrent.ListenableFuture;

import io.unico.internal.SymbolPermutation;
import io.unico.sdk.capture.CameraCaptureListener;
import io.unico.sdk.capture.CameraSelectorFactory;
import io.unico.sdk.capture.CaptureError;
import io.unico.sdk.capture.CaptureEvents;
import io.unico.sdk.capture.CaptureLifecycle;
import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class CameraXBaseActivity extends AppCompatActivity {
    /**
     * Set to an empty array by initKeys; decodeBytes reads it only when it produces more than one
     * byte.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;
    /**
     * Set by initStartKey; decodeString reads it both for the permute call and for each reflected
     * character call, so it must be set first.
     */
    private static long cipherKey;
    /**
     * The four counters below are always stored modulo 128, so they stay in 0..127; their parity
     * picks branches in isLargeScreen, onCreate and onDestroy.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    private static int stateIndex = 0;
    private static int stateValue = 1;

    /**
     * Static, so it is shared across instances; processProxy reports analysis errors through it,
     * so it must be set before frames arrive.
     */
    public static CameraCaptureListener captureListener;
    private static String cachedName = null;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Not assigned here; bindCameraUseCases reads its surface provider, so a subclass must set it
     * before that call.
     */
    protected PreviewView previewView;
    protected boolean listenerAttached = false;

    static void initStartKey() {
        cipherKey = -4825082282261680067L;
    }

    /**
     * screenLayout & 0xf gives the size class, and values of 3 and above are the large and
     * extra-large layouts. The result is true only for those layouts, and then only when
     * stateIndex + 85 is odd, that is, when stateIndex is even.
     */
    protected boolean isLargeScreen() {
        int step = stateIndex + 103;
        stateValue = step % 128;
        int parity = step % 2;
        int layoutSize = (getResources().getConfiguration().screenLayout & 0xf) >= 3 ? 24 : 12;
        boolean z = false;
        if (layoutSize != 12) {
            int nextStep = stateIndex + 85;
            stateValue = nextStep % 128;
            if (nextStep % 2 != 0) {
                z = true;
            }
        } else {
            int nextStep = stateValue + 123;
            stateIndex = nextStep % 128;
            int nextParity = nextStep % 2;
        }
        return z;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        int step = stateIndex + 75;
        stateValue = step % 128;
        int parity = step % 2;
        super.onCreate(savedInstanceState);
        // Inflates activity_camerax_selfie; views in it can be looked up only after this call.
        setContentView(R.layout.activity_camerax_selfie);
        int nextStep = stateValue + 87;
        stateIndex = nextStep % 128;
        if ((nextStep % 2 != 0 ? 59 : 94) != 59) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both branches call super.onDestroy and then send CaptureEvents.activityDestroyed to
     * CaptureLifecycle; the counter parity decides only what happens after that.
     */
    @Override
    protected void onDestroy() {
        int step = stateIndex + 95;
        stateValue = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            super.onDestroy();
            CaptureLifecycle lifecycle = CaptureLifecycle.INSTANCE;
            CaptureLifecycle.onEvent(CaptureEvents.activityDestroyed);
            int nextStep = stateIndex + 93;
            stateValue = nextStep % 128;
            if ((nextStep % 2 == 0 ? 13 : 10) != 13) {
                return;
            }
            try {
                int failure = 71 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
        super.onDestroy();
        CaptureLifecycle lifecycle2 = CaptureLifecycle.INSTANCE;
        CaptureLifecycle.onEvent(CaptureEvents.activityDestroyed);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Runs on the main thread, because bindCameraUseCases registers the analyzer with the main
     * executor.
     */
    private void processProxy(ImageProxy imageProxy) {
        int step = stateValue + 67;
        stateIndex = step % 128;
        int parity = step % 2;
        try {
            setAnalizy(imageProxy);
        } catch (Exception e) {
            captureListener.onError(new ErrorBio(CaptureError.analysisError.code(), CaptureError.analysisError.description()));
            finish();
            return;
        }
        int nextStep = stateIndex + 15;
        stateValue = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Implemented by subclasses to inspect each frame; processProxy catches any Exception thrown
     * here.
     */
    public abstract void setAnalizy(ImageProxy imageProxy);

    /**
     * Static bridge that lets ProxyAnalyzer reach the private processProxy.
     */
    public static void forwardAnalysis(CameraXBaseActivity instance, ImageProxy imageProxy) {
        instance.processProxy(imageProxy);
    }

    /**
     * isLargeScreen should come from isLargeScreen(); a normal screen sends lens value 1 to
     * CameraSelectorFactory and a large one sends 0.
     */
    public void bindCameraUseCases(@NonNull ProcessCameraProvider cameraProvider, boolean isLargeScreen) {
        int step = stateValue + 19;
        stateIndex = step % 128;
        int lensCamera;
        if (!isLargeScreen) {
            lensCamera = 1;
        } else {
            lensCamera = 0;
        }
        CameraSelector cameraSelector = CameraSelectorFactory.onErrorAcessoBio(lensCamera);
        // All three resolution settings request 720x1280 portrait frames. Backpressure strategy 0
        // is STRATEGY_KEEP_ONLY_LATEST, so only the newest frame waits while one is being
        // analyzed, and rotation 0 is Surface.ROTATION_0.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setDefaultResolution(new Size(720, 1280)).setMaxResolution(new Size(720, 1280)).setTargetResolution(new Size(720, 1280)).setBackpressureStrategy(0).setTargetRotation(0).build();
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), new ProxyAnalyzer(this));
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(this.previewView.getSurfaceProvider());
        // Binds capture, analysis and preview together, so CameraX starts and stops them with this
        // activity's lifecycle.
        cameraProvider.bindToLifecycle(this, cameraSelector, new ImageCapture.Builder().setTargetRotation(0).build(), imageAnalysis, preview);
        int nextStep = stateValue + 15;
        stateIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    static void initKeys() {
        keyBytes = new byte[0];
        keySeed = 62;
    }

    // Decodes an obfuscated string with the cipher key into out[0].
    private static void decodeString(String encoded, int seed, Object[] out) {
        try {
            int step = stateA + 11;
            stateB = step % 128;
            int parity = step % 2;
            Object source;
            // A non-null input is turned into its char array; a null one is passed on as it is.
            if ((encoded != null ? 0 : 1) != 0) {
                source = encoded;
            } else {
                source = encoded.toCharArray();
                int nextStep = stateA + 101;
                stateB = nextStep % 128;
                int nextParity = nextStep % 2;
            }
            char[] chars = (char[]) source;
            CipherState state = new CipherState();
            // SymbolPermutation.permute receives the chars, the seed and cipherKey XOR a constant;
            // the loop below treats the first four chars of its output as a key block.
            char[] buffer = SymbolPermutation.permute(CameraXBaseActivity.cipherKey
                    ^ 0x20cfb2083ae7f17cL, chars, seed);
            // Decoding starts just after that four-char block.
            state.index = 4;
            while (true) {
                int index = state.index;
                // Nothing in this method moves state.index inside the loop, so the loop ends only
                // when the second reflected call, which receives state, sets it to buffer.length
                // or beyond.
                if ((index < buffer.length ? 10 : 40) == 40) {
                    break;
                }
                int loopStep = stateB + 35;
                stateA = loopStep % 128;
                int loopParity = loopStep % 2;
                // offset counts positions from the first decoded char; for index 6 it is 2.
                int offset = state.offset = index - 4;
                // Each char is XORed with the key-block char at index % 4, so index 6 uses
                // buffer[2].
                long mixed = buffer[index] ^ buffer[index % 4];
                long position = offset;
                long key = CameraXBaseActivity.cipherKey;
                Throwable error;
                decode: {
                    Map methodCache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = position;
                        args[0] = mixed;
                        methodCache = ReflectionCache.values;
                        // Resolved on first use and cached under a fixed key, so later chars skip
                        // the class load and the name lookup.
                        Object method = methodCache.get(-1163533244);
                        if (method == null) {
                            int classId = 1975 - TextUtils.indexOf("", '0', 0);
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    36 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                    (char) (Gravity.getAbsoluteGravity(0, 0) + 58425));
                            byte base = (byte) 0;
                            byte count = (byte) base;
                            Object[] nameHolder = new Object[1];
                            decodeBytes(base, count, (byte) (count - 1), nameHolder);
                            String methodName = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = owner.getMethod(methodName, parameterTypes);
                            methodCache.put(-1163533244, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break decode;
                    }
                    buffer[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // Uses the same cache map as above; this call receives state in both
                        // argument slots, and its return value is not used.
                        Object method = methodCache.get(-831259137);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("",
                                    '0', 0) + 1260, 43 - TextUtils.lastIndexOf("", '0'),
                                    (char) (29063 - (ViewConfiguration.getJumpTapTimeout() >> 16)));
                            byte base = (byte) 1;
                            byte count = (byte) (base - 1);
                            Object[] nameHolder = new Object[1];
                            decodeBytes(base, count, (byte) (count - 1), nameHolder);
                            method = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                            methodCache.put(-831259137, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Either reflected call ends up here on failure, and a wrapped cause is rethrown
                // instead of the reflection wrapper.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // The result skips the four-char key block, so it is buffer.length - 4 chars long.
            out[0] = new String(buffer, 4, buffer.length - 4);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static {
        // initKeys and initStartKey must run before decodeString, which reads cipherKey directly
        // and reads keyBytes through decodeBytes.
        initKeys();
        initStartKey();
        // Color.alpha(0) is 0, so the seed passed to decodeString is 1.
        int alpha = Color.alpha(0) + 1;
        Object[] objArr = new Object[1];
        decodeString("", alpha, objArr);
        // Interned, so the decoded name shares one instance with any equal interned string.
        cachedName = ((String) objArr[0]).intern();
        int i = stateIndex + 19;
        stateValue = i % 128;
        int parity = i % 2;
    }

    // Decodes a method name from the key bytes into result[0].
    private static void decodeBytes(byte base, int length, int offset, Object[] result) {
        int position = offset + 4;
        byte[] bytes = keyBytes;
        int value = 106 - base * 4;
        int size = length * 4 + 1;
        byte[] outBytes = new byte[size];
        int index;
        if (bytes == null) {
            value = size + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int nextIndex = index + 1;
            outBytes[index] = (byte) value;
            if (nextIndex == size) {
                result[0] = new String(outBytes, 0);
                return;
            }
            position++;
            byte delta = bytes[position];
            index = nextIndex;
            value += delta;
        }
    }

    /**
     * T is inferred as RuntimeException, so checked exceptions pass through decodeString without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
