/*
 * Holds seven boolean callback flags. Six are fixed at construction, and startdefault can be set
 * afterwards. equals and hashCode use the flags, and toString interleaves them with decoded
 * labels. The public accessors do not all return the field their name matches, so read each body.
 * Each accessor steps the static cycleBase and cycleNext counters that all instances share, and in
 * most of them the resulting parity decides between returning and throwing. toString decodes its
 * labels through decodeString, which reads encodedChars and resolves helper methods through
 * ReflectionCache, caching each Method under an int key; decodeBytes supplies the helpers' names
 * from decodeTable.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CaptureCallbackConfig {
    /**
     * decodeTable is the byte table decodeBytes walks; initDecodeTables assigns it together with
     * decodeSeed.
     */
    private static byte[] decodeTable;
    private static int decodeSeed;
    /**
     * callIndex and callSeed are stepped only inside decodeString. cycleBase and cycleNext are
     * stepped by the accessors, equals, hashCode, toString and the static dispatch path.
     */
    private static int callIndex;
    private static int callSeed;
    private static int cycleBase;
    private static int cycleNext;
    private static char[] encodedChars;
    private static long keyLong;
    /**
     * Six flags are final. startdefault is the only mutable one, written by the constructor and by
     * onSystemClosedCameraTimeoutSession(boolean).
     */
    private final boolean onUserClosedCameraManually;
    private final boolean onErrorAcessoBio;
    private final boolean AcessoBioListener;
    private final boolean onSystemChangedTypeCameraTimeoutFaceInference;
    private final boolean onSystemClosedCameraTimeoutSession;
    private final boolean onRequestPermissionsResult;
    private boolean startdefault;

    static {
        // The static block fills the decode table, counters and key before any method of the class
        // can run.
        initDecodeTables();
        callIndex = 0;
        callSeed = 1;
        cycleBase = 0;
        cycleNext = 1;
        encodedChars = new char[]{};
        keyLong = -4349086028758804974L;
    }

    /**
     * Stores the arguments in parameter order under fields of the same names; no argument is
     * checked.
     */
    public CaptureCallbackConfig(boolean onUserClosedCameraManually, boolean onErrorAcessoBio, boolean AcessoBioListener, boolean onSystemChangedTypeCameraTimeoutFaceInference, boolean onSystemClosedCameraTimeoutSession, boolean onRequestPermissionsResult, boolean startdefault) {
        this.onUserClosedCameraManually = onUserClosedCameraManually;
        this.onErrorAcessoBio = onErrorAcessoBio;
        this.AcessoBioListener = AcessoBioListener;
        this.onSystemChangedTypeCameraTimeoutFaceInference = onSystemChangedTypeCameraTimeoutFaceInference;
        this.onSystemClosedCameraTimeoutSession = onSystemClosedCameraTimeoutSession;
        this.onRequestPermissionsResult = onRequestPermissionsResult;
        this.startdefault = startdefault;
    }

    /**
     * Alternates seven decoded parts with the seven flags in declaration order and ends with ")".
     * Each decodeString call gets a key char, an offset into encodedChars and a length, all built
     * from platform calls with fixed inputs, so each part is decoded again on every call. The
     * final counter step only updates cycleNext; the text is returned whatever its parity.
     */
    @NotNull
    @Override
    public String toString() {
        Object[] result0 = new Object[1];
        decodeString((char) View.resolveSizeAndState(0, 0, 0), View.MeasureSpec.makeMeasureSpec(0, 0), -16777183 - Color.rgb(0, 0, 0), result0);
        String part0 = ((String) result0[0]).intern();
        boolean part1 = this.onUserClosedCameraManually;
        Object[] result2 = new Object[1];
        decodeString((char) ((KeyEvent.getMaxKeyCode() >> 16) + 16985), (ViewConfiguration.getScrollBarSize() >> 8) + 33, View.combineMeasuredStates(0, 0) + 21, result2);
        String part2 = ((String) result2[0]).intern();
        boolean part3 = this.onErrorAcessoBio;
        Object[] result4 = new Object[1];
        decodeString((char) (22983 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 54 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), Color.green(0) + 15, result4);
        String part4 = ((String) result4[0]).intern();
        boolean part5 = this.AcessoBioListener;
        Object[] result6 = new Object[1];
        decodeString((char) TextUtils.indexOf("", "", 0, 0), 68 - TextUtils.indexOf("", '0', 0), (ViewConfiguration.getScrollBarSize() >> 8) + 22, result6);
        String part6 = ((String) result6[0]).intern();
        boolean part7 = this.onSystemChangedTypeCameraTimeoutFaceInference;
        Object[] result8 = new Object[1];
        decodeString((char) (KeyEvent.getDeadChar(0, 0) + 33637), ExpandableListView.getPackedPositionType(0L) + 91, KeyEvent.keyCodeFromString("") + 12, result8);
        String part8 = ((String) result8[0]).intern();
        boolean part9 = this.onSystemClosedCameraTimeoutSession;
        Object[] result10 = new Object[1];
        decodeString((char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 103, 15 - (android.os.Process.myPid() >> 22), result10);
        String part10 = ((String) result10[0]).intern();
        boolean part11 = this.onRequestPermissionsResult;
        char key12 = (char) TextUtils.getOffsetAfter("", 0);
        int offset12 = 118 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        float pointLength = PointF.length(0.0F, 0.0F);
        int length12 = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 15;
        Object[] result12 = new Object[1];
        decodeString(key12, offset12, length12, result12);
        // String concatenation prints each flag as true or false.
        String text = part0 + part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11 + ((String) result12[0]).intern() + startdefault + ")";
        int counter = cycleBase + 77;
        cycleNext = counter % 128;
        int parity = counter % 2;
        return text;
    }

    /**
     * Compares the flags in declaration order, with startdefault last. Once the six final flags
     * match, the result is whether startdefault matches. A mismatch on onErrorAcessoBio,
     * AcessoBioListener, onSystemChangedTypeCameraTimeoutFaceInference,
     * onSystemClosedCameraTimeoutSession or onRequestPermissionsResult returns false.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CaptureCallbackConfig)) {
            int counter = cycleBase + 1;
            cycleNext = counter % 128;
            return counter % 2 == 0;
        } else {
            CaptureCallbackConfig config = (CaptureCallbackConfig) other;
            if (this.onUserClosedCameraManually != config.onUserClosedCameraManually) {
                int counter = cycleNext + 71;
                cycleBase = counter % 128;
                return counter % 2 != 0;
            } else if (this.onErrorAcessoBio != config.onErrorAcessoBio) {
                return false;
            } else if (this.AcessoBioListener != config.AcessoBioListener) {
                return false;
            } else if (this.onSystemChangedTypeCameraTimeoutFaceInference != config.onSystemChangedTypeCameraTimeoutFaceInference) {
                return false;
            } else if (this.onSystemClosedCameraTimeoutSession != config.onSystemClosedCameraTimeoutSession) {
                return false;
            } else if (this.onRequestPermissionsResult != config.onRequestPermissionsResult) {
                int counter = cycleNext + 85;
                cycleBase = counter % 128;
                int parity = counter % 2;
                return false;
            } else {
                return this.startdefault == config.startdefault;
            }
        }
    }

    /**
     * Treats each flag as 0 or 1 and folds the flags in declaration order with the factor 31, so
     * the first flag is multiplied six times and the last is added unmultiplied. Example: with
     * only onUserClosedCameraManually true, the hash is 31 after the first line, and five more
     * multiplications by 31 give 887503681; with all flags false, the result is 0.
     */
    @Override
    public int hashCode() {
        int userClosedFlag = this.onUserClosedCameraManually ? 1 : 0;
        int hash = (userClosedFlag != 0 ? 1 : userClosedFlag) * 31;
        int errorFlag = this.onErrorAcessoBio ? 1 : 0;
        if (errorFlag != 0) {
            int counter = cycleBase + 61;
            cycleNext = counter % 128;
            int parity = counter % 2;
            errorFlag = 1;
        }
        hash = (hash + errorFlag) * 31;
        int listenerFlag = this.AcessoBioListener ? 1 : 0;
        hash = (hash + (listenerFlag != 0 ? 1 : listenerFlag)) * 31;
        int faceInferenceFlag = this.onSystemChangedTypeCameraTimeoutFaceInference ? 1 : 0;
        if (faceInferenceFlag != 0) {
            int counter = cycleNext + 115;
            cycleBase = counter % 128;
            if (counter % 2 != 0) {
                faceInferenceFlag = 0;
            } else {
                faceInferenceFlag = 1;
            }
        }
        hash = (hash + faceInferenceFlag) * 31;
        int sessionFlag = this.onSystemClosedCameraTimeoutSession ? 1 : 0;
        hash = (hash + sessionFlag) * 31;
        int permissionsFlag = this.onRequestPermissionsResult ? 1 : 0;
        if (permissionsFlag != 0) {
            int counter = cycleNext + 21;
            cycleBase = counter % 128;
            int parity = counter % 2;
            permissionsFlag = 1;
        }
        hash = (hash + permissionsFlag) * 31;
        int startFlag = this.startdefault ? 1 : 0;
        if (startFlag != 0) {
            int counter = cycleBase + 21;
            cycleNext = counter % 128;
            startFlag = counter % 2 == 0 ? 0 : 1;
        }
        return hash + startFlag;
    }

    /**
     * Returns the onSystemChangedTypeCameraTimeoutFaceInference field, not
     * onSystemClosedCameraTimeoutSession, through the static AcessoBioListener dispatcher; the
     * Boolean it returns is unboxed here.
     */
    public final boolean onSystemClosedCameraTimeoutSession() {
        return (Boolean) AcessoBioListener(new Object[]{this}, -474085047, 474085047, System.identityHashCode(this));
    }

    /**
     * Returns the onUserClosedCameraManually field when cycleBase + 17 is odd, as from the initial
     * cycleBase 0 (17). An even sum reaches throw null, which throws NullPointerException.
     */
    public final boolean onSystemChangedTypeCameraTimeoutFaceInference() {
        int counter = cycleBase + 17;
        cycleNext = counter % 128;
        if ((counter % 2 == 0 ? 59 : 1) == 1) {
            return this.onUserClosedCameraManually;
        }
        throw null;
    }

    /**
     * Returns the onSystemClosedCameraTimeoutSession field after two parity checks. cycleBase + 51
     * must be odd, and then (that sum mod 128) + 119 must be even; otherwise an integer division
     * by zero throws ArithmeticException. Example: from cycleBase 0, 51 is odd, next is 170
     * (even), cycleBase becomes 42 and the value is returned.
     */
    public final boolean onErrorAcessoBio() {
        int counter = cycleBase + 51;
        int next = counter % 128;
        cycleNext = next;
        boolean value;
        if ((counter % 2 == 0 ? 62 : 98) != 62) {
            value = this.onSystemClosedCameraTimeoutSession;
        } else {
            value = this.onSystemClosedCameraTimeoutSession;
            int crash = 79 / 0;
        }
        next += 119;
        cycleBase = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return value;
        }
        int crash = 93 / 0;
        return value;
    }

    /**
     * Returns the onErrorAcessoBio field. Only base + 121 decides the outcome, and it must be odd:
     * from cycleBase 0 it is 121, so cycleNext ends at 121 and the value is returned.
     */
    public final boolean onUserClosedCameraManually() {
        int base = cycleBase;
        int counter = base + 21;
        cycleNext = counter % 128;
        int parity = counter % 2;
        boolean value = this.onErrorAcessoBio;
        int nextCounter = base + 121;
        cycleNext = nextCounter % 128;
        if ((nextCounter % 2 == 0 ? 75 : 6) != 6) {
            int crash = 73 / 0;
            return value;
        }
        return value;
    }

    /**
     * Returns the AcessoBioListener field when cycleBase + 115 is odd, for example 115 from
     * cycleBase 0; an even sum divides by zero.
     */
    public final boolean AcessoBioListener() {
        int counter = cycleBase + 115;
        cycleNext = counter % 128;
        boolean value;
        if ((counter % 2 == 0 ? 69 : 34) != 69) {
            value = this.AcessoBioListener;
        } else {
            value = this.AcessoBioListener;
            int crash = 22 / 0;
        }
        return value;
    }

    /**
     * Returns the onRequestPermissionsResult field on every call and only moves both counters.
     * From cycleBase 0, cycleNext becomes 109 and cycleBase becomes (109 + 73) mod 128 = 54.
     */
    public final boolean onRequestPermissionsResult() {
        int counter = cycleBase + 109;
        cycleNext = counter % 128;
        int parity = counter % 2;
        boolean value = this.onRequestPermissionsResult;
        int nextCounter = cycleNext + 73;
        cycleBase = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return value;
    }

    /**
     * Returns startdefault when cycleBase + 31 is odd, as from the initial 0 (31); otherwise it
     * throws NullPointerException.
     */
    public final boolean start() {
        int counter = cycleBase + 31;
        cycleNext = counter % 128;
        if ((counter % 2 == 0 ? 15 : 19) == 19) {
            return this.startdefault;
        }
        throw null;
    }

    /**
     * Writes startdefault before the parity check, so the new value is already stored even when
     * cycleBase + 105 is even and NullPointerException is thrown. From cycleBase 0 the sum is 105,
     * which is odd, so the call returns normally.
     */
    public final void onSystemClosedCameraTimeoutSession(boolean value) {
        int counter = cycleBase + 105;
        cycleNext = counter % 128;
        int odd = counter % 2 == 0 ? 0 : 1;
        this.startdefault = value;
        if (odd == 1) {
            return;
        }
        throw null;
    }

    // Rebuilds an encoded string from the character table through reflectively resolved helpers.
    private static void decodeString(char key, int offset, int length, Object[] out) {
        // Decodes in two passes over state.onSystemChangedTypeCameraTimeoutFaceInference, which
        // serves as the index. The first pass turns each of length characters from
        // encodedChars[offset + index] into a long, and the second narrows each long to a char.
        // Neither loop increments the index itself; it moves only through the helper invoked with
        // the state.
        try {
            CipherState state = new CipherState();
            long[] decoded = new long[length];
            state.onSystemChangedTypeCameraTimeoutFaceInference = 0;
            Throwable failure;
            while (true) {
                int index = state.onSystemChangedTypeCameraTimeoutFaceInference;
                // The first pass ends when the index reaches length. The nested second pass then
                // runs and returns from inside, writing the String to out[0], so the break after
                // it is reached only through a failure.
                if ((index < length ? 0 : 1) != 0) {
                    char[] chars = new char[length];
                    state.onSystemChangedTypeCameraTimeoutFaceInference = 0;
                    int counter = callSeed + 49;
                    callIndex = counter % 128;
                    int parity = counter % 2;
                    while (true) {
                        int charIndex = state.onSystemChangedTypeCameraTimeoutFaceInference;
                        if ((charIndex < length ? 1 : 0) == 0) {
                            out[0] = new String(chars);
                            return;
                        }
                        // The (char) (int) casts keep the low 16 bits of the decoded long.
                        chars[charIndex] = (char) (int) decoded[charIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.values;
                            // Both passes share the advance helper under -895814892, so whichever
                            // pass runs first resolves and caches it.
                            Object method = cache.get(-895814892);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                float maxVolume = AudioTrack.getMaxVolume();
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class helperClass = (Class) ReflectionCache.loadClass(641
                                        - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                        (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 44,
                                        (char) (12842
                                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                // decodeBytes with a length seed of 0 yields a one-character name.
                                decodeBytes(zero, zero, zero, name);
                                method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-895814892, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        int nextCounter = callSeed + 33;
                        callIndex = nextCounter % 128;
                        int nextParity = nextCounter % 2;
                    }
                    break;
                }
                int counter = callSeed + 107;
                callIndex = counter % 128;
                int parity = counter % 2;
                // This read is outside the inner try blocks, so an offset + length past the end of
                // encodedChars throws ArrayIndexOutOfBoundsException straight to the outer catch,
                // which rethrows it as is.
                char encoded = encodedChars[offset + index];
                Map cache;
                long charValue;
                try {
                    Object[] args = {(int) encoded};
                    cache = ReflectionCache.values;
                    Object method = cache.get(-885876667);
                    if (method == null) {
                        Class helperClass = (Class) ReflectionCache.loadClass(376
                                - View.resolveSizeAndState(0, 0, 0), 36 - Color.red(0),
                                (char) (Drawable.resolveOpacity(0, 0) + 31242));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes(zero, zero, (byte) (zero + 1), name);
                        method = helperClass.getMethod((String) name[0], int.class);
                        cache.put(-885876667, method);
                    }
                    // The first helper takes the character's code as a single int and maps it to a
                    // long.
                    charValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                long position = state.onSystemChangedTypeCameraTimeoutFaceInference;
                long seed = keyLong;
                long mixed;
                try {
                    Object[] args = new Object[4];
                    // The arguments are placed by index, so the mixing helper sees charValue,
                    // position, keyLong and the key char's code, in that order.
                    args[3] = (int) key;
                    args[2] = seed;
                    args[1] = position;
                    args[0] = charValue;
                    Object method = cache.get(1900452394);
                    if (method == null) {
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        Class helperClass = (Class) ReflectionCache.loadClass(65
                                - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                39 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                (char) ExpandableListView.getPackedPositionGroup(0L));
                        Class[] parameterTypes = new Class[4];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        parameterTypes[3] = int.class;
                        method = helperClass.getMethod("", parameterTypes);
                        cache.put(1900452394, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                decoded[index] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(-895814892);
                    if (method == null) {
                        int classSeed = Color.argb(0, 0, 0, 0) + 640;
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        float complexValue = TypedValue.complexToFloat(0);
                        Class helperClass = (Class) ReflectionCache.loadClass(classSeed,
                                46 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                (char) (12841 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1)));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes(zero, zero, zero, name);
                        method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-895814892, method);
                    }
                    ((Method) method).invoke(null, args);
                    // On success the loop moves on to the next character; every catch sets failure
                    // and falls through to the break.
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is thrown when present, and a failure without a cause is thrown itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables leave a method that declares none; the throw
            // statement never completes, because sneakyThrow always throws.
            throw sneakyThrow(thrown);
        }
    }

    // Builds a helper method name from the byte table.
    private static void decodeBytes(int lengthSeed, short indexSeed, int valueSeed, Object[] out) {
        // The length is 1 - 4 * lengthSeed, and the first byte is 104 - 6 * valueSeed. Each later
        // byte subtracts decodeTable[index], with the first read at 4 - 3 * indexSeed. Every call
        // in this class passes lengthSeed 0, so the result has one byte and the table is never
        // read.
        int index = 3 - indexSeed * 3;
        int value = 104 - valueSeed * 6;
        int length = 1 - lengthSeed * 4;
        byte[] table = decodeTable;
        byte[] result = new byte[length];
        int position;
        // A null table makes the first byte length - index instead.
        if (table == null) {
            position = 0;
            value = length + -index;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            int next = position + 1;
            result[position] = (byte) value;
            if (next == length) {
                // The String(byte[], int hibyte) constructor turns each byte into a char whose
                // high byte is 0.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = table[index];
            position = next;
            value += -delta;
        }
    }

    /**
     * Ignores its three int arguments. args[0] must be a CaptureCallbackConfig, or the cast in the
     * called method throws ClassCastException.
     */
    public static Object AcessoBioListener(Object[] args, int first, int second, int identity) {
        return onSystemChangedTypeCameraTimeoutFaceInference(args);
    }

    /**
     * Reads the onSystemChangedTypeCameraTimeoutFaceInference field and returns it when cycleBase
     * + 21 is odd. From the initial 0 the sum is 21, so the value is returned and cycleNext ends
     * at 15; an even sum throws NullPointerException.
     */
    private static Object onSystemChangedTypeCameraTimeoutFaceInference(Object[] args) {
        CaptureCallbackConfig config = (CaptureCallbackConfig) args[0];
        int base = cycleBase;
        int counter = base + 21;
        cycleNext = counter % 128;
        int odd = counter % 2 != 0 ? 1 : 0;
        boolean value = config.onSystemChangedTypeCameraTimeoutFaceInference;
        if (odd != 0) {
            base += 15;
            cycleNext = base % 128;
            int parity = base % 2;
            return value;
        }
        throw null;
    }

    /**
     * Runs first in the static initializer, so decodeTable is assigned before decodeBytes can read
     * it.
     */
    static void initDecodeTables() {
        decodeTable = new byte[]{};
        decodeSeed = 84;
    }

    /**
     * Because T is erased, the cast is unchecked and the original throwable is thrown unchanged.
     * The RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
