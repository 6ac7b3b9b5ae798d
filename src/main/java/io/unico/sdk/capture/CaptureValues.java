/*
 * Holds seven float settings in an immutable value object and exposes them through accessors,
 * equals, hashCode and toString. toString builds its text from labels made by decodeString.
 * decodeString turns slices of the static encodedChars table into strings by calling three helper
 * methods that ReflectionCache locates. Those methods are cached in ReflectionCache.values under
 * fixed integer keys, and two of their names come from decodeName. The static counters flowCounter
 * and flowState are shared by every instance and rewritten by the accessors, equals and hashCode,
 * so the branch an accessor takes depends on earlier calls on any instance.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance fixes its seven values in the constructor; the static fields hold the tables, key
 * and counters that all instances share.
 */
public final class CaptureValues {
    /**
     * Source bytes that decodeName reads, starting at index 4 - 4 * start, when a name longer than
     * one character is requested; assigned by initNameTable.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    /**
     * decodeCounter is only assigned in the static initializer, so decodeString always computes
     * its step from 0; decodeState is rewritten on each character.
     */
    private static int decodeCounter;
    private static int decodeState;
    /**
     * Counters shared by all instances; every update stores a value modulo 128, so from their
     * non-negative initial values they stay within 0 to 127.
     */
    private static int flowCounter;
    private static int flowState;
    /**
     * Character table that decodeString slices by offset and length; toString passes its own
     * offset and length for each of its seven labels.
     */
    private static char[] encodedChars;
    private static long decodeKey;
    /**
     * All seven settings are final, so an instance never changes after construction; equals,
     * hashCode and toString each use all of them in this declaration order.
     */
    private final float faceInferenceTimeout;
    private final float errorThreshold;
    private final float listenerValue;
    private final float sessionTimeoutOccurred;
    private final float sessionClosedValue;
    private final float startValue;
    private final float defaultValue;

    static {
        // initNameTable fills nameBytes first; the remaining assignments reset the counters and
        // load the table and key that decodeString reads.
        initNameTable();
        decodeCounter = 0;
        decodeState = 1;
        flowCounter = 0;
        flowState = 1;
        encodedChars = new char[]{};
        // Passed unchanged as the third argument to the per-character mixing method in
        // decodeString.
        decodeKey = -8865538896217733790L;
    }

    /**
     * Stores each argument as given with no range check, so NaN, infinities and negative values
     * are kept; equals treats two NaN fields as equal because it uses Float.compare.
     */
    public CaptureValues(float faceInferenceTimeout, float errorThreshold, float listenerValue,
            float sessionTimeoutOccurred, float sessionClosedValue, float startValue, float defaultValue) {
        this.faceInferenceTimeout = faceInferenceTimeout;
        this.errorThreshold = errorThreshold;
        this.listenerValue = listenerValue;
        this.sessionTimeoutOccurred = sessionTimeoutOccurred;
        this.sessionClosedValue = sessionClosedValue;
        this.startValue = startValue;
        this.defaultValue = defaultValue;
    }

    // Decodes a string from encodedChars through helper methods resolved by reflection and cached.
    private static void decodeString(char key, int offset, int length, Object[] out) {
        // Two passes: the first fills decoded with one long per requested character, the second
        // narrows each long to a char and builds the String placed in out[0]. A length of 0 skips
        // both loops and yields an empty string.
        try {
            // cursor.index is the loop position for both passes and is only ever set to 0 in this
            // method, so each pass advances solely through the helper cached under -895814892,
            // which receives the cursor.
            CipherState cursor = new CipherState();
            long[] decoded = new long[length];
            cursor.index = 0;
            // Holds whichever reflective failure ends a pass; every catch below stores it and
            // breaks out to the unwrapping at the end.
            Throwable e;
            while (true) {
                int index = cursor.index;
                if (index < length) {
                    // Step parity picks the reading direction: even reads backward from offset,
                    // odd reads forward. Since decodeCounter is only ever 0 in this class, step is
                    // 93, which is odd, so characters are read as encodedChars[offset + index].
                    int step = decodeCounter + 93;
                    decodeState = step % 128;
                    if (step % 2 == 0) {
                        char encoded = encodedChars[offset - index];
                        Map cache;
                        long mapped;
                        try {
                            Object[] args = {(int) encoded};
                            cache = ReflectionCache.values;
                            // On a cache miss the mapping method is resolved through
                            // ReflectionCache.loadClass plus getMethod with one int parameter,
                            // then stored so later characters and later calls reuse it.
                            Object o = cache.get(-885876667);
                            if (o == null) {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class holder = (Class) ReflectionCache.loadClass((elapsedRealtimeNanos
                                        < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 375,
                                        37 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                        (char) (31242 - TextUtils.getCapsMode("", 0, 0)));
                                byte low = (byte) 0;
                                byte high = (byte) low;
                                Object[] name = new Object[1];
                                // With a length argument of 0, decodeName returns a one-character
                                // name without reading nameBytes.
                                decodeName(low, high, (byte) high, name);
                                o = holder.getMethod((String) name[0], int.class);
                                cache.put(-885876667, o);
                            }
                            // Method.invoke with a null target calls a static method; the result
                            // is unboxed from Long, so a null or non-Long return fails here and is
                            // caught into e.
                            mapped = (Long) ((Method) o).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break;
                        }
                        // The mixing method gets the mapped value, the character's position, the
                        // shared decodeKey and the caller's key, in that order, matching the
                        // parameter types long, long, long, int used for its lookup.
                        long position = cursor.index;
                        long keyValue = CaptureValues.decodeKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = keyValue;
                            args[1] = position;
                            args[0] = mapped;
                            Object o = cache.get(1900452394);
                            if (o == null) {
                                Class holder = (Class) ReflectionCache.loadClass(64
                                        - KeyEvent.getDeadChar(0, 0),
                                        39 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        (char) TextUtils.getCapsMode("", 0, 0));
                                Class[] paramTypes = new Class[4];
                                Class<Long> longType = long.class;
                                paramTypes[0] = longType;
                                paramTypes[1] = longType;
                                paramTypes[2] = longType;
                                paramTypes[3] = int.class;
                                o = holder.getMethod("", paramTypes);
                                cache.put(1900452394, o);
                            }
                            mixed = (Long) ((Method) o).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break;
                        }
                        // Each slot of decoded receives one value, at the current cursor position.
                        decoded[index] = mixed;
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // The advancing helper is called with the cursor as both arguments;
                            // its effect on cursor.index is what moves the loop on to the next
                            // character.
                            Object o = cache.get(-895814892);
                            if (o == null) {
                                Class holder = (Class) ReflectionCache.loadClass(640
                                        - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                        45 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        (char) (TextUtils.indexOf("", "") + 12841));
                                byte low = (byte) 0;
                                byte high = (byte) (low + 1);
                                Object[] name = new Object[1];
                                decodeName(low, high, (byte) (high - 1), name);
                                o = holder.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-895814892, o);
                            }
                            ((Method) o).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break;
                        }
                    } else {
                        // Same three-call sequence as the even branch but reading forward; the
                        // cache keys are shared, so whichever branch resolves a method first
                        // serves both.
                        char encoded = encodedChars[offset + index];
                        Map cache;
                        long mapped;
                        try {
                            Object[] args = {(int) encoded};
                            cache = ReflectionCache.values;
                            Object o = cache.get(-885876667);
                            if (o == null) {
                                Class holder = (Class) ReflectionCache.loadClass(376
                                        - Color.red(0), AndroidCharacter.getMirror('0') - 12,
                                        (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 31242));
                                byte low = (byte) 0;
                                byte high = (byte) low;
                                Object[] name = new Object[1];
                                decodeName(low, high, (byte) high, name);
                                o = holder.getMethod((String) name[0], int.class);
                                cache.put(-885876667, o);
                            }
                            mapped = (Long) ((Method) o).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break;
                        }
                        long position = cursor.index;
                        long keyValue = CaptureValues.decodeKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = keyValue;
                            args[1] = position;
                            args[0] = mapped;
                            Object o = cache.get(1900452394);
                            if (o == null) {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                Class holder = (Class) ReflectionCache.loadClass((elapsedRealtimeNanos
                                        < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 63,
                                        39 - (KeyEvent.getMaxKeyCode() >> 16), (char) Color.red(0));
                                Class[] paramTypes = new Class[4];
                                Class<Long> longType = long.class;
                                paramTypes[0] = longType;
                                paramTypes[1] = longType;
                                paramTypes[2] = longType;
                                paramTypes[3] = int.class;
                                o = holder.getMethod("", paramTypes);
                                cache.put(1900452394, o);
                            }
                            mixed = (Long) ((Method) o).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break;
                        }
                        decoded[index] = mixed;
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object o = cache.get(-895814892);
                            if (o == null) {
                                int measureMode = View.MeasureSpec.getMode(0) + 640;
                                float pointLength = PointF.length(0.0F, 0.0F);
                                Class holder = (Class) ReflectionCache.loadClass(measureMode,
                                        45 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                        (char) (TextUtils.getOffsetAfter("", 0) + 12841));
                                byte low = (byte) 0;
                                byte high = (byte) (low + 1);
                                Object[] name = new Object[1];
                                decodeName(low, high, (byte) (high - 1), name);
                                o = holder.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-895814892, o);
                            }
                            ((Method) o).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break;
                        }
                    }
                    // decodeState becomes (decodeCounter + 1) modulo 128; the loop then re-reads
                    // cursor.index, so the same character is processed again unless the advancing
                    // call moved the cursor.
                    int next = decodeCounter + 1;
                    decodeState = next % 128;
                    int parity = next % 2;
                    continue;
                }
                // Second pass: cursor.index is reset to 0 and the same advancing helper walks
                // positions 0 to length - 1.
                char[] chars = new char[length];
                cursor.index = 0;
                while (true) {
                    int pos = cursor.index;
                    // The ternary yields 1 only once pos reaches length, which is when every
                    // character has been filled.
                    if ((pos < length ? 0 : 1) != 0) {
                        out[0] = new String(chars);
                        return;
                    }
                    // The casts keep only the low 16 bits of each mixed long, so values above
                    // 0xFFFF wrap into the char range; for example 0x10041 becomes 0x0041.
                    chars[pos] = (char) (int) decoded[pos];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map cache = ReflectionCache.values;
                        Object o = cache.get(-895814892);
                        if (o == null) {
                            Class holder = (Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout()
                                    >> 16) + 640, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 45,
                                    (char) (12840 - TextUtils.indexOf("", '0', 0, 0)));
                            byte low = (byte) 0;
                            byte high = (byte) (low + 1);
                            Object[] name = new Object[1];
                            decodeName(low, high, (byte) (high - 1), name);
                            o = holder.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-895814892, o);
                        }
                        ((Method) o).invoke(null, args);
                    } catch (Throwable thrown) {
                        e = thrown;
                        break;
                    }
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the called method in an
            // InvocationTargetException, so the cause is thrown when present and the caught
            // throwable otherwise.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable failure) {
            // rethrow lets any throwable, checked or not, leave this method unwrapped even though
            // it declares no throws clause.
            throw rethrow(failure);
        }
    }

    /**
     * Returns the errorThreshold of the CaptureValues in args[0], boxed as a Float; salt, check
     * and hash do not affect the result. Along the way flowState becomes (flowCounter + 83) mod
     * 128 and flowCounter that plus 15, mod 128; from flowCounter 0 that gives 83 and 98. A
     * non-CaptureValues args[0] fails with ClassCastException.
     */
    public static Object readErrorThreshold(Object[] args, int salt, int check, int hash) {
        CaptureValues values = (CaptureValues) args[0];
        int step = flowCounter + 83;
        int state = flowState = step % 128;
        int parity = step % 2;
        float errorThreshold = values.errorThreshold;
        int next = state + 15;
        flowCounter = next % 128;
        int nextParity = next % 2;
        return errorThreshold;
    }

    /**
     * Returns the field when flowState + 3 is even, which picks the 36 arm; with the initial
     * flowState of 1, step is 4, flowCounter becomes 4 and the value is returned.
     */
    public final float listenerValue() {
        int step = flowState + 3;
        flowCounter = step % 128;
        if ((step % 2 != 0 ? 27 : 36) == 36) {
            return listenerValue;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both counter updates start from the flowCounter read on entry, so the second flowState
     * assignment replaces the first. The field is returned at the end when flowCounter + 71 is
     * odd; with flowCounter 0, next is 71, the 99 arm is chosen and flowState ends at 71.
     */
    public final float defaultValue() {
        int counter = flowCounter;
        int step = counter + 75;
        flowState = step % 128;
        int parity = step % 2;
        float defaultValue = this.defaultValue;
        int next = counter + 71;
        flowState = next % 128;
        if ((next % 2 == 0 ? 12 : 99) != 99) {
            try {
                int trap = 90 / 0;
                return defaultValue;
            } catch (Throwable e) {
                throw e;
            }
        }
        return defaultValue;
    }

    /**
     * Compares all seven fields with Float.compare, so two NaN fields count as equal while 0.0f
     * and -0.0f do not, which keeps equals consistent with the floatToIntBits-based hashCode.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // A null or non-CaptureValues argument maps to 0 here and returns false.
        if ((!(o instanceof CaptureValues) ? 0 : 1) != 1) {
            return false;
        }
        CaptureValues other = (CaptureValues) o;
        if (Float.compare(faceInferenceTimeout,
                other.faceInferenceTimeout) != 0) {
            return false;
        }
        if (Float.compare(errorThreshold, other.errorThreshold) != 0) {
            return false;
        }
        // 88 marks a mismatch in listenerValue.
        if ((Float.compare(listenerValue, other.listenerValue) != 0 ? 88 : 74) != 74) {
            return false;
        }
        // Inverted guard: the block runs only when sessionTimeoutOccurred matches; a mismatch
        // falls through to the final return false.
        if ((Float.compare(sessionTimeoutOccurred, other.sessionTimeoutOccurred) != 0 ? 1 : 0) != 1) {
            if ((Float.compare(sessionClosedValue, other.sessionClosedValue) != 0 ? 1
                    : 0) != 0) {
                // The early false returns also update flowCounter from flowState; the result does
                // not depend on it.
                int step = flowState + 61;
                flowCounter = step % 128;
                int parity = step % 2;
                return false;
            }
            if (Float.compare(startValue, other.startValue) != 0) {
                int step = flowState + 67;
                flowCounter = step % 128;
                int parity = step % 2;
                return false;
            }
            // 58 marks an equal defaultValue, the last field checked, so true is returned only
            // when all seven match.
            return (Float.compare(defaultValue, other.defaultValue) != 0 ? 38 : 58) == 58;
        }
        int step = flowState + 103;
        flowCounter = step % 128;
        return false;
    }

    /**
     * Combines the raw bits of each field with multiplier 31 in declaration order, wrapping on int
     * overflow. All fields at 0.0f give 0; only defaultValue at 1.0f gives floatToIntBits(1.0f) =
     * 1065353216. The hash is returned when flowState + 57 is even; from flowCounter 0, flowState
     * becomes 45 and next is 102.
     */
    @Override
    public int hashCode() {
        int step = flowCounter + 45;
        flowState = step % 128;
        int parity = step % 2;
        int hash = (((((Float.floatToIntBits(faceInferenceTimeout) * 31
                + Float.floatToIntBits(errorThreshold)) * 31 + Float.floatToIntBits(listenerValue)) * 31
                + Float.floatToIntBits(sessionTimeoutOccurred)) * 31
                + Float.floatToIntBits(sessionClosedValue)) * 31
                + Float.floatToIntBits(startValue)) * 31 + Float.floatToIntBits(defaultValue);
        int next = flowState + 57;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return hash;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The field is returned when flowState + 103 is even and that value plus 113 is odd. With
     * flowState 1, step 104 is even, flowCounter becomes 104, state 217 sets flowState to 89, and
     * 217 is odd so the 74 arm returns the value.
     */
    public final float sessionTimeoutOccurred() {
        int step = flowState + 103;
        int state = step % 128;
        flowCounter = state;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            float sessionTimeoutOccurred = this.sessionTimeoutOccurred;
            state += 113;
            flowState = state % 128;
            if ((state % 2 == 0 ? 63 : 74) != 63) {
                return sessionTimeoutOccurred;
            }
            try {
                int trap = 20 / 0;
                return sessionTimeoutOccurred;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * flowState is set to (flowCounter + 77) mod 128 and flowCounter to that plus 69, mod 128; the
     * field is returned when that sum is even, the 54 arm. From flowCounter 0: state 77, next 146,
     * flowCounter 18, value returned.
     */
    public final float faceInferenceTimeout() {
        int step = flowCounter + 77;
        int state = flowState = step % 128;
        int parity = step % 2;
        float faceInferenceTimeout = this.faceInferenceTimeout;
        int next = state + 69;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 69 : 54) != 69) {
            return faceInferenceTimeout;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both flowCounter assignments derive from the flowState read on entry, so only (flowState +
     * 109) mod 128 survives. The field is returned when flowState + 109 is even; with flowState 1
     * that is 110, so the 64 arm returns.
     */
    public final float sessionClosedValue() {
        int state = CaptureValues.flowState;
        int step = state + 93;
        flowCounter = step % 128;
        int parity = step % 2;
        float sessionClosedValue = this.sessionClosedValue;
        int next = state + 109;
        flowCounter = next % 128;
        if ((next % 2 != 0 ? 19 : 64) == 64) {
            return sessionClosedValue;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * When flowCounter + 121 is odd the 45 arm reads the field directly; from flowCounter 0, step
     * 121 makes flowState 121, then flowCounter becomes (121 + 53) mod 128 = 46 before the value
     * is returned.
     */
    public final float startValue() {
        int step = flowCounter + 121;
        int state = step % 128;
        flowState = state;
        float value;
        if ((step % 2 == 0 ? 75 : 45) != 45) {
            value = startValue;
            try {
                int trap = 22 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            value = startValue;
        }
        state += 53;
        flowCounter = state % 128;
        int parity = state % 2;
        return value;
    }

    /**
     * Seven labels from decodeString, each with its own key, offset and length computed from
     * platform calls, alternate with the fields in declaration order, and a closing parenthesis
     * ends the text.
     */
    @Override
    @NotNull
    public String toString() {
        char key0 = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        int offset0 = TextUtils.lastIndexOf("", '0', 0) + 1;
        int length0 = (android.os.Process.myTid() >> 22) + 29;
        Object[] out0 = new Object[1];
        decodeString(key0, offset0, length0, out0);
        // intern returns the pooled instance, so repeated toString calls share one copy of each
        // label.
        String label0 = ((String) out0[0]).intern();
        float faceInferenceTimeout = this.faceInferenceTimeout;
        float minVolume = AudioTrack.getMinVolume();
        char key1 = (char) (34141 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
        int offset1 = android.os.Process.getGidForName("") + 30;
        float maxVolume = AudioTrack.getMaxVolume();
        int length1 = 16 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] out1 = new Object[1];
        decodeString(key1, offset1, length1, out1);
        String label1 = ((String) out1[0]).intern();
        float errorThreshold = this.errorThreshold;
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        char key2 = (char) (21830 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1));
        int offset2 = 44 - View.MeasureSpec.getMode(0);
        int length2 = 21 - ExpandableListView.getPackedPositionChild(0L);
        Object[] out2 = new Object[1];
        decodeString(key2, offset2, length2, out2);
        String label2 = ((String) out2[0]).intern();
        float listenerValue = this.listenerValue;
        char key3 = (char) (57347 - TextUtils.indexOf("", ""));
        int offset3 = 66 - TextUtils.indexOf("", "", 0);
        int length3 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 22;
        Object[] out3 = new Object[1];
        decodeString(key3, offset3, length3, out3);
        String label3 = ((String) out3[0]).intern();
        float sessionTimeoutOccurred = this.sessionTimeoutOccurred;
        char key4 = (char) ExpandableListView.getPackedPositionGroup(0L);
        int offset4 = 87 - ExpandableListView.getPackedPositionChild(0L);
        int length4 = Color.red(0) + 23;
        Object[] out4 = new Object[1];
        decodeString(key4, offset4, length4, out4);
        String label4 = ((String) out4[0]).intern();
        float sessionClosedValue = this.sessionClosedValue;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        char key5 = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 53519);
        int offset5 = 111 - Color.argb(0, 0, 0, 0);
        long globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
        int length5 = (globalActionKeyTimeout1 < 0L ? -1 : globalActionKeyTimeout1 == 0L ? 0 : 1) + 25;
        Object[] out5 = new Object[1];
        decodeString(key5, offset5, length5, out5);
        String label5 = ((String) out5[0]).intern();
        float startValue = this.startValue;
        char key6 = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int offset6 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 137;
        int length6 = 23 - View.resolveSizeAndState(0, 0, 0);
        Object[] out6 = new Object[1];
        decodeString(key6, offset6, length6, out6);
        // Concatenation renders each float with Float.toString, so 0.5f appears as 0.5, 1e-5f as
        // 1.0E-5 and NaN as NaN.
        String text = label0 + faceInferenceTimeout + label1 + errorThreshold + label2 + listenerValue + label3
                + sessionTimeoutOccurred + label4 + sessionClosedValue + label5 + startValue
                + ((String) out6[0]).intern() + defaultValue + ")";
        // This counter update runs after the text is built and does not change the returned
        // string.
        int step = flowCounter + 87;
        flowState = step % 128;
        int parity = step % 2;
        return text;
    }

    /**
     * Reads the field through readErrorThreshold, which also advances the shared counters; the
     * identity hash passed as the last argument plays no part in the value returned.
     */
    public final float errorThreshold() {
        return ((Float) readErrorThreshold(new Object[]{this}, -1964439811, 1964439811,
                System.identityHashCode(this))).floatValue();
    }

    // Builds a method name from nameBytes.
    private static void decodeName(int length, int seed, short start, Object[] out) {
        // position starts at 3 - 4 * start and is incremented before each read, value starts at 6
        // * seed + 98, and the output holds 2 * length + 1 bytes. Each step writes the running
        // value, then subtracts the next nameBytes entry; for length 0 the size is 1, so one byte
        // is written and the method returns before nameBytes is read, as in every call from
        // decodeString.
        int position = 3 - start * 4;
        int value = seed * 6 + 98;
        int size = length * 2 + 1;
        byte[] source = nameBytes;
        byte[] result = new byte[size];
        int last = size - 1;
        int index;
        // A null table applies a one-time adjustment value = position - value; initNameTable
        // assigns an array, so after class initialization this branch is not taken.
        if (source == null) {
            value = -value + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            result[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The String constructor taking a high byte of 0 maps each byte's low eight bits
                // to one char, giving chars from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            // Subtracting a byte can leave the byte range; the cast at the next write keeps only
            // the low eight bits.
            value = -source[position] + value;
            index = nextIndex;
        }
    }

    /**
     * Package-private, so other classes in io.unico.sdk.capture can call it again, replacing
     * nameBytes with a new empty array.
     */
    static void initNameTable() {
        nameBytes = new byte[]{};
        nameSeed = 79;
    }

    /**
     * At each call site T is inferred as RuntimeException and the cast is unchecked under erasure,
     * so the original throwable, even a checked one, is thrown unchanged. The RuntimeException
     * return is never produced; it lets callers write throw rethrow(x) so the compiler treats the
     * call as ending the path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
