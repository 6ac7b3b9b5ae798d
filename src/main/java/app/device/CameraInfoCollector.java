/*
 * Builds a JSON record of camera hardware facts when constructed. It asks the CameraManager for
 * the camera list and then takes one of two paths. With no cameras, it writes placeholder entries.
 * Otherwise, for each camera whose LENS_FACING value is 0 (front), it stores the largest output
 * size, a device flash flag and the total camera count. Every JSON key and the service and feature
 * names come from decodeString at runtime. decodeString shifts characters, passes each one through
 * methods looked up by reflection and cached in ReflectionCache, then can rotate and reverse the
 * result. The getters read values back by decoded key and return 0 when the lookup fails. Most
 * methods also update the shared static counters rotatingIndex and pairIndex, and the parity of
 * those counters picks between alternative branches.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

class CameraInfoCollector {

    /**
     * Byte table that decodeBytes reads deltas from. initSeedState sets it to an empty array
     * before any decoding, so decodeBytes always sees a non-null table.
     */
    private static byte[] seedBytes = null;
    private static int seedValue = 0;
    /**
     * Passed as the second argument to the reflective per-character transform in decodeString, so
     * it must be set before the first decode.
     */
    private static int seed;
    /**
     * Stays 0 in the shown code. decodeString's step is therefore always 0 + 19 = 19, which is
     * odd, so the decoding branch always runs.
     */
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * Paired counter with pairIndex. Each method adds a constant to one of them and stores the sum
     * modulo 128 in the other. The parity of the sum selects which branch runs.
     */
    private static int rotatingIndex;
    private static int pairIndex;
    /**
     * Set once by the static initializer from decodeString output and interned so the canonical
     * String instance is kept.
     */
    private static String heightKey;
    private static String widthKey;
    private static String pixelCountKey;
    private static String cameraCountKey;
    private static String extraKey;

    static {
        // Must run before the first decodeString call, because decoding can reach decodeBytes,
        // which reads seedBytes.
        initSeedState();
        decodeCounter = 0;
        decodeParity = 1;
        rotatingIndex = 0;
        pairIndex = 1;
        // seed is consumed by every character transform, so it is set before the five decodes
        // below.
        initHashSeed();
        Object[] heightOut = new Object[1];
        // Each decode passes an empty encoded string plus length, offset and rotation values
        // computed from framework calls. The result comes back through a one-element array used as
        // an out-parameter.
        decodeString("", 6 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                203 - TextUtils.indexOf("", '0', 0, 0), 1 - TextUtils.lastIndexOf("", '0'), false, heightOut);
        heightKey = ((String) heightOut[0]).intern();
        Object[] widthOut = new Object[1];
        decodeString("", 5 - ExpandableListView.getPackedPositionChild(0L),
                206 - (ViewConfiguration.getTapTimeout() >> 16), Color.alpha(0) + 3, true, widthOut);
        widthKey = ((String) widthOut[0]).intern();
        Object[] pixelOut = new Object[1];
        decodeString("", 2 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                (android.os.Process.getThreadPriority(0) + 20 >> 6) + 212, -TextUtils.lastIndexOf("", '0'), false,
                pixelOut);
        pixelCountKey = ((String) pixelOut[0]).intern();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Object[] countOut = new Object[1];
        decodeString("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 6,
                (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 208,
                KeyEvent.normalizeMetaState(0) + 6, false, countOut);
        cameraCountKey = ((String) countOut[0]).intern();
        float maxVolume = AudioTrack.getMaxVolume();
        Object[] extraOut = new Object[1];
        decodeString("", 6 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                View.MeasureSpec.getSize(0) + 204, -TextUtils.indexOf("", '0', 0, 0), true, extraOut);
        extraKey = ((String) extraOut[0]).intern();
        // pairIndex is still 1 here, since decodeString never writes it. The step is 8,
        // rotatingIndex becomes 8, and the even step skips the throw.
        int step = pairIndex + 7;
        rotatingIndex = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Replaced by each collectCameraInfo call. The getters and putResolutionStats read or write
     * whatever object is current.
     */
    private JSONObject resultJson;
    private Context context;

    /**
     * Sets the integer fed to the reflective character transform. Call it before any decodeString.
     */
    static void initHashSeed() {
        seed = 33978813;
    }

    /**
     * Gives decodeBytes a non-null table, so its null-table adjustment to position and value is
     * skipped.
     */
    static void initSeedState() {
        seedBytes = new byte[]{};
        seedValue = 238;
    }

    /**
     * 获取 Java 内建的分析摄像头信息的模块
     * @param inContext 应用上下文
     */
    public CameraInfoCollector(Context inContext) {
        // Must be assigned before collection starts, because collectCameraInfo and hasFlashCamera
        // both use it to reach system services.
        context = inContext;
        // Collection runs inside the constructor, so any failure during collection propagates out
        // of construction as an unchecked throwable.
        collectCameraInfo();
    }

    /**
     * 解码混淆字符串，结果写入 out[0]
     */
    private static void decodeString(String encoded, int length, int offset, int rotation, boolean reverse,
            Object[] out) {
        // Everything sits in one try so that checked exceptions from reflection can leave through
        // sneakyThrow without a throws clause.
        try {
            int step = decodeCounter + 19;
            decodeParity = step % 128;
            if (step % 2 != 0) {
                // A null encoded string gives a null source array. The output size comes only from
                // the length argument, not from the source.
                char[] source = encoded != null ? encoded.toCharArray() : null;
                CipherState state = new CipherState();
                char[] result = new char[length];
                state.index = 0;
                while (state.index < length) {
                    int position = state.index;
                    // The raw character is kept in state.current, and offset is added before the
                    // transform. For example, a source value of 10 with offset 203 stores 213.
                    result[position] = (char) (offset + (state.current = source[position]));
                    try {
                        Map map = ReflectionCache.cache;
                        // Looks up the transform under a fixed integer key. On a miss it loads the
                        // holder class through ReflectionCache.loadClass, takes a static (int,
                        // int) method, and caches it so later characters skip reflection.
                        Object transform = map.get(-1863705128);
                        if (transform == null) {
                            Class<?> holder = (Class<?>) ReflectionCache.loadClass(
                                    11 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) Color.red(0),
                                    2362 - TextUtils.indexOf("", "", 0));
                            transform = holder.getMethod("", int.class, int.class);
                            map.put(-1863705128, transform);
                        }
                        // The transform receives the shifted character and seed, and its returned
                        // Character replaces the slot.
                        result[position] = (Character) ((Method) transform).invoke(null,
                                new Object[]{(int) result[position], seed});
                        // The loop never increments state.index itself, so progress depends on
                        // this second cached method, which receives the same state object twice.
                        Object advance = map.get(-25434093);
                        if (advance == null) {
                            Class<?> holder = (Class<?>) ReflectionCache.loadClass(11 - Color.red(0),
                                    (char) (Color.rgb(0, 0, 0) + 16777216), 1487 - KeyEvent.normalizeMetaState(0));
                            byte nameSeed = (byte) 0;
                            Object[] nameOut = new Object[1];
                            // The method name for the advance step is built by decodeBytes from
                            // all-zero inputs, and the lookup happens only on a cache miss.
                            decodeBytes(nameSeed, nameSeed, nameSeed, nameOut);
                            advance = holder.getMethod((String) nameOut[0], Object.class, Object.class);
                            map.put(-25434093, advance);
                        }
                        ((Method) advance).invoke(null, new Object[]{state, state});
                    } catch (Throwable thrown) {
                        // Method.invoke wraps target failures in InvocationTargetException.
                        // Rethrowing the cause surfaces the transform's own error.
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                }
                // Rotates left by rotation places, and rotation must not exceed length or
                // arraycopy throws. For example, with length 6 and rotation 2, slots 2–5 move to
                // 0–3 and slots 0–1 move to 4–5.
                if (rotation > 0) {
                    int rotateStep = decodeCounter + 37;
                    decodeParity = rotateStep % 128;
                    state.shift = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(result, 0, copy, 0, length);
                    // The copy is required because both arraycopy calls read from the original
                    // order while result is being overwritten.
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift);
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift);
                }
                // Writes characters in reverse into a fresh array, again relying on the reflective
                // advance call to step state.index.
                if (reverse) {
                    char[] reversed = new char[length];
                    state.index = 0;
                    int reverseStep = decodeCounter + 77;
                    decodeParity = reverseStep % 128;
                    while (state.index < length) {
                        reversed[state.index] = result[length - state.index - 1];
                        try {
                            Map map = ReflectionCache.cache;
                            Object advance = map.get(-25434093);
                            if (advance == null) {
                                int classId = 11 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                char classKey = (char) (android.os.Process.myPid() >> 22);
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class<?> holder = (Class<?>) ReflectionCache.loadClass(classId, classKey,
                                        1486 - (packedPositionForChild < 0L ? -1
                                        : packedPositionForChild == 0L ? 0 : 1));
                                byte nameSeed = (byte) 0;
                                Object[] nameOut = new Object[1];
                                decodeBytes(nameSeed, nameSeed, nameSeed, nameOut);
                                advance = holder.getMethod((String) nameOut[0], Object.class, Object.class);
                                map.put(-25434093, advance);
                            }
                            ((Method) advance).invoke(null, new Object[]{state, state});
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                    }
                    result = reversed;
                }
                // The decoded text is returned only through out[0]. Callers read it from there and
                // intern it.
                out[0] = new String(result);
                return;
            }
            throw null;
        } catch (Throwable undeclared) {
            // Rethrows the original throwable unchanged; the RuntimeException return type exists
            // only so callers can write it after throw.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * 存储分辨率统计信息.
     * @param inOutputSizes 摄像头可支持分辨率集合.
     */
    private void putResolutionStats(Size[] inOutputSizes) {
        // JSONException from put is checked, so it is wrapped in RuntimeException.
        try {
            Map<String, Long> resolutionMap = new HashMap<String, Long>();
            // Going by the code, the odd path stores the largest width × height product here,
            // while maxArea receives that size's width and maxSize its height.
            long maxAspectRatio = 0;
            long maxArea = 0;
            long maxSize = 0;
            Size[] sizeArray = inOutputSizes;
            int n2 = sizeArray.length;
            int length = 0;
            while (length < n2) {
                Size outputSize;
                long aspectRatio;
                // The parity of rotatingIndex + 119 picks the score. An even step scores width
                // modulo height; an odd step scores the width × height product.
                int n = rotatingIndex + 119;
                pairIndex = n % 128;
                n = n % 2;
                if (n == 0) {
                    outputSize = sizeArray[length];
                    aspectRatio = (long) outputSize.getWidth() % outputSize.getHeight();
                    boolean bl = maxAspectRatio < aspectRatio;
                    if (!bl) {
                        ++length;
                        continue;
                    }
                } else {
                    outputSize = sizeArray[length];
                    // The long cast happens before multiplying, so a 4000 × 3000 size scores
                    // 12,000,000 with no int overflow risk on larger sizes.
                    aspectRatio = (long) outputSize.getWidth() * outputSize.getHeight();
                    // Only a strictly larger score replaces the current best, so among equal sizes
                    // the first one in the array is kept.
                    boolean bl = maxAspectRatio < aspectRatio;
                    if (!bl) {
                        ++length;
                        continue;
                    }
                }
                // A second parity check decides whether the winning size's width, height and score
                // are recorded.
                n = rotatingIndex + 125;
                pairIndex = n % 128;
                n = n % 2;
                if (n != 0) {
                    maxArea = outputSize.getWidth();
                    maxSize = outputSize.getHeight();
                    maxAspectRatio = aspectRatio;
                    ++length;
                    continue;
                }
                outputSize.getWidth();
                outputSize.getHeight();
                throw null;
            }
            // After the loop, three entries are written. With an empty size array, all three are
            // 0.
            Object[] widthOut = new Object[1];
            decodeString("", View.resolveSizeAndState(0, 0, 0) + 6,
                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 206, 3 - TextUtils.indexOf("", ""), true,
                    widthOut);
            resultJson.put(((String) widthOut[0]).intern(), maxArea);
            Object[] heightOut = new Object[1];
            decodeString("", 6 - KeyEvent.normalizeMetaState(0), TextUtils.lastIndexOf("", '0') + 205,
                    TextUtils.indexOf("", '0', 0) + 3, false, heightOut);
            resultJson.put(((String) heightOut[0]).intern(), maxSize);
            Object[] pixelOut = new Object[1];
            decodeString("", 2 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                    212 - (ViewConfiguration.getJumpTapTimeout() >> 16), View.getDefaultSize(0, 0) + 1, false,
                    pixelOut);
            resultJson.put(((String) pixelOut[0]).intern(), maxAspectRatio);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * The parity of pairIndex + 117 selects which decoded key is read. Any exception, including a
     * missing key or failed decode, yields 0.
     */
    public int getStoredInt() {
        int n = pairIndex + 117;
        rotatingIndex = n % 128;
        try {
            String key;
            if (n % 2 != 0) {
                Object[] keyOut = new Object[1];
                decodeString("", 80 >>> View.combineMeasuredStates(0, 1),
                        32472 >> ViewConfiguration.getKeyRepeatDelay() / 14,
                        31 / ExpandableListView.getPackedPositionType(1L), false, keyOut);
                key = (String) keyOut[0];
            } else {
                Object[] keyOut = new Object[1];
                decodeString("", View.combineMeasuredStates(0, 0) + 6,
                        208 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        ExpandableListView.getPackedPositionType(0L) + 6, false, keyOut);
                key = (String) keyOut[0];
            }
            // JSONObject.getInt also accepts numeric strings and truncates doubles, and throws
            // otherwise.
            return resultJson.getInt(key.intern());
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Same scheme as getStoredInt but reads a long. The counter update after the read happens only
     * when the lookup succeeds.
     */
    public long getStoredLong() {
        int n = pairIndex + 103;
        rotatingIndex = n % 128;
        long value;
        try {
            String key;
            if (n % 2 != 0) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] keyOut = new Object[1];
                decodeString("", 3 << (scrollFriction > 1.0F ? 1 : scrollFriction == 1.0F ? 0 : -1),
                        1021 / (ViewConfiguration.getTapTimeout() + 35), 5 << Gravity.getAbsoluteGravity(1, 1), false,
                        keyOut);
                key = (String) keyOut[0];
            } else {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] keyOut = new Object[1];
                decodeString("", (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 5,
                        206 - (ViewConfiguration.getTapTimeout() >> 16), Gravity.getAbsoluteGravity(0, 0) + 3, true,
                        keyOut);
                key = (String) keyOut[0];
            }
            value = resultJson.getLong(key.intern());
        } catch (Exception exception) {
            return 0L;
        }
        n = rotatingIndex + 105;
        pairIndex = n % 128;
        return value;
    }

    /**
     * 获取设备是否具有闪光灯
     * @return 系统声明了对应特性，或任一摄像头带闪光灯时返回 true
     */
    public boolean hasFlashCamera() {
        // Returns true right away when the PackageManager reports the decoded system feature.
        // Otherwise it scans every camera for FLASH_INFO_AVAILABLE.
        int n = rotatingIndex + 65;
        pairIndex = n % 128;
        try {
            PackageManager packageManager = context.getPackageManager();
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] featureOut = new Object[1];
            decodeString("", 29 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                    200 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                    23 - (ViewConfiguration.getKeyRepeatDelay() >> 16), true, featureOut);
            if (!packageManager.hasSystemFeature(((String) featureOut[0]).intern())) {
                float complexToFloat = TypedValue.complexToFloat(0);
                Object[] serviceOut = new Object[1];
                decodeString("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 6,
                        204 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        Gravity.getAbsoluteGravity(0, 0) + 5, true, serviceOut);
                CameraManager cameraManager = (CameraManager) context.getSystemService(
                        ((String) serviceOut[0]).intern());
                String[] stringArray = cameraManager.getCameraIdList();
                for (String cameraId : stringArray) {
                    // A camera that reports no value makes booleanValue throw, and the catch below
                    // turns that into a RuntimeException.
                    if (cameraManager.getCameraCharacteristics(cameraId)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue()) {
                        n = rotatingIndex + 89;
                        pairIndex = n % 128;
                        return true;
                    }
                }
                // Reached when no camera reports a flash, including when the camera list is empty.
                return false;
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // Only reached when the system feature check succeeded.
        n = rotatingIndex + 31;
        pairIndex = n % 128;
        return true;
    }

    /**
     * The parity of rotatingIndex + 123 picks one of two decoded keys, and any lookup failure
     * returns 0.
     */
    public long getStoredLongValue() {
        int n = rotatingIndex + 123;
        pairIndex = n % 128;
        long value;
        try {
            String key;
            if (n % 2 != 0) {
                Object[] keyOut = new Object[1];
                decodeString("", ExpandableListView.getPackedPositionChild(0L) + 7, 204 - Color.green(0),
                        2 - KeyEvent.normalizeMetaState(0), false, keyOut);
                key = (String) keyOut[0];
            } else {
                Object[] keyOut = new Object[1];
                decodeString("", ExpandableListView.getPackedPositionChild(0L) + 106, 18004 - Color.green(1),
                        KeyEvent.normalizeMetaState(0) + 4, false, keyOut);
                key = (String) keyOut[0];
            }
            value = resultJson.getLong(key.intern());
        } catch (Exception exception) {
            return 0L;
        }
        n = pairIndex + 19;
        rotatingIndex = n % 128;
        if (n % 2 != 0) {
            throw null;
        }
        return value;
    }

    /**
     * 读取前置摄像头的硬件信息
     */
    public void collectCameraInfo() {
        // The outer try exists to rethrow any Throwable unchecked. The inner try converts ordinary
        // exceptions into a reflectively built throwable.
        try {
            try {
                // A new object each call, so calling this again discards previously collected
                // values.
                resultJson = new JSONObject();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                Object[] serviceOut = new Object[1];
                decodeString("", 6 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                        204 - (ViewConfiguration.getLongPressTimeout() >> 16),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 5, true, serviceOut);
                CameraManager cameraManager = (CameraManager) context.getSystemService(
                        ((String) serviceOut[0]).intern());
                // With no cameras, placeholder entries are written: two decoded string values and
                // three numeric zeros.
                String[] stringArray = cameraManager.getCameraIdList();
                if (stringArray.length <= 0) {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    Object[] flashKeyOut = new Object[1];
                    decodeString("", (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4,
                            (ViewConfiguration.getEdgeSlop() >> 16) + 204, 1 - View.combineMeasuredStates(0, 0), true,
                            flashKeyOut);
                    String flashKey = ((String) flashKeyOut[0]).intern();
                    Object[] flashValueOut = new Object[1];
                    decodeString("", 4 - Color.alpha(0), 212 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                            3 - (ViewConfiguration.getJumpTapTimeout() >> 16), false, flashValueOut);
                    resultJson.put(flashKey, ((String) flashValueOut[0]).intern());
                    Object[] countKeyOut = new Object[1];
                    decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 6,
                            208 - View.MeasureSpec.makeMeasureSpec(0, 0), 6 - TextUtils.getOffsetAfter("", 0), false,
                            countKeyOut);
                    resultJson.put(((String) countKeyOut[0]).intern(), 0);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    Object[] pixelKeyOut = new Object[1];
                    decodeString("", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 2,
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 211,
                            1 - KeyEvent.keyCodeFromString(""), false, pixelKeyOut);
                    String pixelKey = ((String) pixelKeyOut[0]).intern();
                    Object[] pixelValueOut = new Object[1];
                    decodeString("", -16777212 - Color.rgb(0, 0, 0), 212 - (ViewConfiguration.getTapTimeout() >> 16),
                            3 - (ViewConfiguration.getTouchSlop() >> 8), false, pixelValueOut);
                    resultJson.put(pixelKey, ((String) pixelValueOut[0]).intern());
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    Object[] widthKeyOut = new Object[1];
                    decodeString("", 6 - (ViewConfiguration.getPressedStateDuration() >> 16),
                            206 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            3 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), true,
                            widthKeyOut);
                    resultJson.put(((String) widthKeyOut[0]).intern(), 0);
                    Object[] heightKeyOut = new Object[1];
                    decodeString("", (ViewConfiguration.getPressedStateDuration() >> 16) + 6,
                            (ViewConfiguration.getPressedStateDuration() >> 16) + 204, Color.green(0) + 2, false,
                            heightKeyOut);
                    resultJson.put(((String) heightKeyOut[0]).intern(), 0);
                } else {
                    // Every camera is visited. Only those whose LENS_FACING is 0
                    // (LENS_FACING_FRONT) contribute entries.
                    for (int index = 0; index < stringArray.length; index++) {
                        int n = rotatingIndex + 125;
                        pairIndex = n % 128;
                        CameraCharacteristics cameraCharacteristics;
                        if (n % 2 != 0) {
                            cameraCharacteristics = cameraManager.getCameraCharacteristics(stringArray[index]);
                            if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() != 0) {
                                continue;
                            }
                        } else {
                            cameraCharacteristics = cameraManager.getCameraCharacteristics(stringArray[index]);
                            int lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue();
                            int n3 = 63 / 0;
                            if (lensFacing != 0) {
                                continue;
                            }
                        }
                        // Output sizes for SurfaceTexture targets are scored. Each call decodes
                        // the same keys, so with several front cameras the last one processed
                        // leaves its values.
                        putResolutionStats(cameraCharacteristics
                                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                .getOutputSizes(SurfaceTexture.class));
                        // hasFlashCamera checks the whole device, not only the camera currently
                        // being visited.
                        boolean bl = hasFlashCamera();
                        Object[] flashKeyOut = new Object[1];
                        decodeString("", 53 - AndroidCharacter.getMirror('0'),
                                203 - android.os.Process.getGidForName(""), 1 - KeyEvent.normalizeMetaState(0), true,
                                flashKeyOut);
                        resultJson.put(((String) flashKeyOut[0]).intern(), bl);
                        float complexToFloat = TypedValue.complexToFloat(0);
                        Object[] countKeyOut = new Object[1];
                        decodeString("", 6 - (ViewConfiguration.getTapTimeout() >> 16),
                                208 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                6 - View.resolveSize(0, 0), false, countKeyOut);
                        // Stores the full camera count, including cameras skipped for facing the
                        // other way.
                        resultJson.put(((String) countKeyOut[0]).intern(), stringArray.length);
                    }
                }
            } catch (Exception exception) {
                // The exception message is passed to a String constructor of a class loaded
                // through ReflectionCache and cached under a fixed key. The new instance is
                // thrown, and the original exception is not attached as its cause.
                String string = exception.getMessage();
                Throwable error;
                try {
                    Object[] args = {string};
                    Map map = ReflectionCache.cache;
                    Object constructor = map.get(-1345790808);
                    if (constructor == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        constructor = ((Class<?>) ReflectionCache.loadClass((convertQuartSecToDecDegrees > 0.0 ? 1
                                : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 24,
                                (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                + 27346), (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1334))
                                .getDeclaredConstructor(String.class);
                        map.put(-1345790808, constructor);
                    }
                    error = (Throwable) ((Constructor) constructor).newInstance(args);
                } catch (Throwable throwable) {
                    // Unwraps reflection's InvocationTargetException so the constructor's own
                    // failure propagates.
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                throw error;
            }
            int n = pairIndex + 25;
            rotatingIndex = n % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * 由种子字节生成反射用的方法名，结果写入 out[0]
     */
    private static void decodeBytes(byte base, int lengthFactor, int start, Object[] out) {
        // Starting byte is start × 4 + 99, output length is lengthFactor × 3 + 1, and reading
        // begins at 4 − base × 3. With all zeros this gives one byte of value 99 and the table is
        // never read.
        int value = start * 4 + 99;
        byte[] table = seedBytes;
        int length = lengthFactor * 3 + 1;
        int position = 4 - base * 3;
        byte[] bytes = new byte[length];
        int index;
        // For a null table, the start index moves one place and the length is added to the first
        // value. Later bytes then depend on reading the table.
        if (table == null) {
            position++;
            index = 0;
            value = length + value;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            bytes[index] = (byte) value;
            // The exit check comes before the table read, so a length of 1 never touches the
            // table.
            if (next == length) {
                // The deprecated String(byte[], int hibyte) constructor with hibyte 0 maps each
                // byte to the char (b & 0xff).
                out[0] = new String(bytes, 0);
                return;
            }
            // Each later byte is the previous value plus the next signed table delta, truncated to
            // a byte when stored.
            byte delta = table[position];
            position++;
            index = next;
            value += delta;
        }
    }

    /**
     * 不声明受检异常地重新抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked throwables escape without a throws
        // clause.
        throw (T) thrown;
    }
}
