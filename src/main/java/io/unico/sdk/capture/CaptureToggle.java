/*
 * Wraps one immutable enabled flag with value equality, a matching hash, an accessor and a string
 * form. toString asks decodeChars for a text prefix, and decodeChars maps each character through
 * static methods found by reflection and cached in ReflectionCache.values. decodeBytes builds the
 * method names from keyBytes, which the static initializer sets through initKeys. The static
 * counters stateA, stateB, indexA and indexB are shared by all instances and rewritten on most
 * calls. Their parity picks the reorder branch in decodeChars and whether toString returns.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CaptureToggle {
    /**
     * decodeBytes reads these key bytes, which initKeys sets during class initialization before
     * any decode can run.
     */
    private static byte[] keyBytes;
    private static int keySize;
    /**
     * Shared counters that decodeChars keeps modulo 128; the parity of stateA+57 selects its
     * reorder rule.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Shared counters that equals, hashCode, isEnabled and toString keep modulo 128; the parity of
     * indexB+71 decides toString's outcome.
     */
    private static int indexA = 0;
    private static int indexB = 1;
    /**
     * decodeChars passes this as the second int to its per-character mapping call.
     */
    private static int seedKey = -678669936;

    private final boolean enabled;

    // Decodes an encoded string; each character is mapped through a reflectively resolved method.
    private static void decodeChars(int shift, int length, boolean reverse,
            String text, int offset, Object[] out) {
        // Maps each character, rotates left by shift, optionally reorders, then stores the string
        // in out[0]; failures in the reflective calls surface through the catch below.
        try {
            stateA = (stateB + 109) % 128;
            char[] src;
            // A null text leaves src null, so a positive length then fails on src[i] inside the
            // try.
            if (text != null) {
                src = text.toCharArray();
                stateB = (stateA + 47) % 128;
            } else {
                src = null;
            }
            char[] dst = new char[length];
            CipherState sdk = new CipherState();
            sdk.index = 0;
            while (sdk.index < length) {
                int i = sdk.index;
                // The raw value is offset plus the source char, and sdk.current records that
                // source char.
                dst[i] = (char) (offset + (sdk.current = src[i]));
                Object[] mapArgs = {(int) dst[i], seedKey};
                Map values = ReflectionCache.values;
                Object mapper = values.get(-1726857978);
                // The Method is cached in ReflectionCache.values under a fixed key, so the lookup
                // runs only while that entry is absent.
                if (mapper == null) {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    Class type = (Class) ReflectionCache.loadClass(
                            1502 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                            60 - TextUtils.indexOf("", '0'),
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 12644));
                    Object[] name = new Object[1];
                    decodeBytes(0, (short) 0, (short) 0, name);
                    // The method must be static with two int parameters, because invoke is given
                    // null as the receiver.
                    mapper = type.getMethod((String) name[0], int.class, int.class);
                    values.put(-1726857978, mapper);
                }
                // The mapped char replaces the raw one; the invoked method must return a Character
                // or the cast throws.
                dst[i] = (Character) ((Method) mapper).invoke(null, mapArgs);

                // reflective step on the decoder state
                Object[] stepArgs = {sdk, sdk};
                // Nothing in this loop increments sdk.index, so the loop advances and ends only
                // through this invoked step on sdk.
                Object advance = values.get(2137376619);
                if (advance == null) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    Class type = (Class) ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() >> 16) + 2894,
                            View.getDefaultSize(0, 0) + 39,
                            (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 6951));
                    Object[] name = new Object[1];
                    decodeBytes(1, (short) 0, (short) 0, name);
                    advance = type.getMethod((String) name[0], Object.class, Object.class);
                    values.put(2137376619, advance);
                }
                ((Method) advance).invoke(null, stepArgs);
            }
            // Rotates left by shift: with length 5 and shift 2, abcde becomes cdeab; a shift above
            // length makes arraycopy throw.
            if (shift > 0) {
                sdk.shift = shift;
                char[] tmp = new char[length];
                System.arraycopy(dst, 0, tmp, 0, length);
                System.arraycopy(tmp, 0, dst, length - sdk.shift, sdk.shift);
                System.arraycopy(tmp, sdk.shift, dst, 0, length - sdk.shift);
                stateB = (stateA + 3) % 128;
            }
            // stateA is not changed inside this loop, so every iteration takes the same branch of
            // counter's parity.
            if (reverse) {
                char[] tmp = new char[length];
                sdk.index = 0;
                while (sdk.index < length) {
                    int i = sdk.index;
                    int counter = stateA + 57;
                    stateB = counter % 128;
                    Object[] stepArgs = {sdk, sdk};
                    Map values;
                    Object advance;
                    if (counter % 2 == 0) {
                        tmp[i] = dst[length * i >> 1];
                        values = ReflectionCache.values;
                        advance = values.get(2137376619);
                        if (advance == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class type = (Class) ReflectionCache.loadClass(
                                    TextUtils.getOffsetBefore("", 0) + 2894,
                                    40 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                    (char) (6952 - (ViewConfiguration.getScrollBarSize() >> 8)));
                            Object[] name = new Object[1];
                            decodeBytes(1, (short) 0, (short) 0, name);
                            advance = type.getMethod((String) name[0], Object.class, Object.class);
                            values.put(2137376619, advance);
                        }
                    } else {
                        // The odd branch reads dst from the end, which leaves the reversed array
                        // in tmp.
                        tmp[i] = dst[length - i - 1];
                        values = ReflectionCache.values;
                        advance = values.get(2137376619);
                        if (advance == null) {
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            float pointLength = PointF.length(0.0F, 0.0F);
                            Class type = (Class) ReflectionCache.loadClass(
                                    (ViewConfiguration.getDoubleTapTimeout() >> 16) + 2894,
                                    (currentThreadTimeMillis < -1L ? -1
                                            : currentThreadTimeMillis == -1L ? 0 : 1) + 38,
                                    (char) (6952 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)));
                            Object[] name = new Object[1];
                            decodeBytes(1, (short) 0, (short) 0, name);
                            advance = type.getMethod((String) name[0], Object.class, Object.class);
                            values.put(2137376619, advance);
                        }
                    }
                    ((Method) advance).invoke(null, stepArgs);
                }
                // tmp replaces dst only after every position is filled, since both branches read
                // the unmodified dst.
                dst = tmp;
            }
            out[0] = new String(dst);
        } catch (Throwable e) {
            // Reflective invoke wraps thrown exceptions in InvocationTargetException, so the cause
            // is unwrapped and rethrown as-is.
            Throwable cause = e.getCause();
            throw rethrowUnchecked(cause != null ? cause : e);
        }
    }

    /**
     * Builds a string of 1 - count*4 bytes: the first is 114 - 2*seed, and each later one is the
     * previous minus key[pos], with pos starting at start*4+4. With count 0 the buffer holds one
     * byte and the loop returns before reading key. new String(buf, 0) widens each byte to a char
     * with a zero high byte.
     */
    private static void decodeBytes(int seed, short start, short count, Object[] out) {
        int size = 1 - count * 4;
        int value = 114 - seed * 2;
        byte[] key = keyBytes;
        int pos = start * 4 + 4;
        int idx = -1;
        byte[] buf = new byte[size];
        int last = buf.length - 1;
        // When keyBytes is unset, value is lowered by last and pos moves one further before the
        // loop.
        if (key == null) {
            value += -last;
            pos++;
            idx = -1;
        }
        while (true) {
            idx++;
            buf[idx] = (byte) value;
            if (idx == last) {
                out[0] = new String(buf, 0);
                return;
            }
            value += -key[pos];
            pos++;
        }
    }

    /**
     * Must run before decodeBytes reads keyBytes; the static initializer calls it at class load.
     */
    static void initKeys() {
        keyBytes = new byte[] {};
        keySize = 26;
    }

    public CaptureToggle(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Throws t unchanged; the unchecked cast lets checked exceptions escape undeclared, and the
     * RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaptureToggle)) {
            indexA = (indexB + 31) % 128;
            return false;
        }
        // Equal flags pick 96, which differs from 21, so the result is true; differing flags pick
        // 21 and fall through to false.
        if ((this.enabled != ((CaptureToggle) other).enabled ? 21 : 96) != 21) {
            return true;
        }
        int i = indexB;
        indexA = (i + 77) % 128;
        indexA = (i + 107) % 128;
        return false;
    }

    @Override
    public int hashCode() {
        // Gives 1 for enabled and 0 otherwise, so equal instances share a hash as equals requires.
        int result = this.enabled ? 1 : 0;
        if (result != 0) {
            indexB = (indexA + 21) % 128;
            result = 1;
        }
        indexA = (indexB + 97) % 128;
        return result;
    }

    /**
     * Returns the flag; the counter updates around it do not affect the value.
     */
    public final boolean isEnabled() {
        indexA = (indexB + 67) % 128;
        boolean value = this.enabled;
        indexB = (indexA + 61) % 128;
        return value;
    }

    @Override
    @NotNull
    public String toString() {
        // Calls decodeChars with shift 10 and reverse set; the decoded prefix comes back in
        // result[0].
        Object[] result = new Object[1];
        decodeChars(Color.alpha(0) + 10,
                (ViewConfiguration.getEdgeSlop() >> 16) + 24,
                true,
                "",
                (ViewConfiguration.getEdgeSlop() >> 16) + 166,
                result);
        String s = (String) result[0];
        // The flag follows the prefix as true or false.
        s = s.intern() + this.enabled + "";
        int counter = indexB + 71;
        indexA = counter % 128;
        // With indexB at its initial 1, counter is 72 and the string is returned; an odd counter
        // reaches throw null, which raises NullPointerException.
        if (counter % 2 == 0) {
            return s;
        }
        throw null;
    }

    static {
        // Runs initKeys at class load so that keyBytes is set before any decode.
        initKeys();
    }
}
