/*
 * Holds an immutable pair of doubles with value-based equality and hashing, and a text form whose
 * prefix and separator are rebuilt at run time from stored char data by decodeString. decodeString
 * resolves its per-character helpers by reflection through ReflectionCache and keeps them under
 * fixed integer keys, so later characters reuse them; decodeText supplies those helpers' method
 * names from encodedBytes. Every public method also advances the shared static counters stateA and
 * stateB, and several throw when an intermediate sum is odd, so the outcome of one call depends on
 * earlier calls on any instance.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DoublePair {
    private final double first;
    private final double second;
    private static int counterA;
    private static int counterB;
    private static long seedLong;
    private static byte[] encodedBytes;
    private static int keyOffset;
    /**
     * stateA and stateB start at 0 and 1 and stay within 0..127 because every update takes a
     * non-negative sum modulo 128.
     */
    private static int stateA;
    private static int stateB;
    private static char[] decodeChars;

    // Decodes a string from decodeChars, using helper methods that are resolved reflectively and cached.
    private static void decodeString(char seedChar, int seedNumber, int length, Object[] output) {
        // Both loops end only when the reflective advance call moves index.index up to length;
        // position is captured before that call so each slot is written exactly once.
        IndexHolder index = new IndexHolder();
        // One transformed value per character; a length of 0 skips both loops and yields an empty
        // string.
        long[] tempArray = new long[length];
        try {
            index.index = 0;
            while (index.index < length) {
                int position = index.index;
                // seedNumber is the start offset into decodeChars, so seedNumber + length must not
                // exceed the array length.
                char encoded = decodeChars[seedNumber + position];

                Map cache = ReflectionCache.values;
                Object charValueMethod = cache.get(-885876667);
                if (charValueMethod == null) {
                    Class<?> type = (Class<?>) ReflectionCache.loadClass(
                            (android.os.Process.myPid() >> 22) + 376,
                            36 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                            (char) (31242 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))
                    );

                    byte zero = 0;
                    Object[] decoded = new Object[1];
                    // decodeText with all-zero arguments yields the name of the helper that turns
                    // the encoded char, passed as an int, into a long.
                    decodeText(zero, zero, zero, decoded);
                    String methodName = (String) decoded[0];

                    charValueMethod = type.getMethod(methodName, int.class);
                    cache.put(-885876667, charValueMethod);
                }
                // The invoke result is unboxed as Long, so the resolved helper must return a long.
                long charValue = (Long) ((Method) charValueMethod).invoke(null, (int) encoded);

                Object transformMethod = cache.get(1900452394);
                if (transformMethod == null) {
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    Class<?> type = (Class<?>) ReflectionCache.loadClass(
                            Color.green(0) + 64,
                            (fraction > 0.0F ? 1 : (fraction == 0.0F ? 0 : -1)) + 39,
                            (char) ExpandableListView.getPackedPositionType(0L)
                    );

                    Class<?>[] params = new Class[4];
                    params[0] = long.class;
                    params[1] = long.class;
                    params[2] = long.class;
                    params[3] = int.class;

                    transformMethod = type.getMethod("", params);
                    cache.put(1900452394, transformMethod);
                }
                // Arguments follow the declared long, long, long, int order: character value, its
                // position, seedLong, then seedChar widened to int.
                tempArray[position] = (Long) ((Method) transformMethod).invoke(null,
                        charValue, (long) index.index, seedLong, (int) seedChar);

                Object advanceMethod = cache.get(-895814892);
                if (advanceMethod == null) {
                    Class<?> type = (Class<?>) ReflectionCache.loadClass(
                            640 - ExpandableListView.getPackedPositionGroup(0L),
                            45 - (ViewConfiguration.getEdgeSlop() >> 16),
                            (char) (12841 - (ViewConfiguration.getFadingEdgeLength() >> 16))
                    );

                    byte zero = 0;
                    Object[] decoded = new Object[1];
                    // Differs from the earlier name lookup only in the seed argument, which
                    // changes the starting byte decodeText produces.
                    decodeText(zero, zero, (byte) (zero + 1), decoded);
                    String methodName = (String) decoded[0];

                    advanceMethod = type.getMethod(methodName, Object.class, Object.class);
                    cache.put(-895814892, advanceMethod);
                }
                // Moves the index forward.
                ((Method) advanceMethod).invoke(null, index, index);
            }

            char[] resultChars = new char[length];
            index.index = 0;
            while (index.index < length) {
                int position = index.index;
                counterB = (counterA + 97) % 128;
                // Narrowing keeps only the low 16 bits of each transformed long.
                resultChars[position] = (char) tempArray[position];

                Map cache = ReflectionCache.values;
                Object advanceMethod = cache.get(-895814892);
                if (advanceMethod == null) {
                    // Same cache key as the first loop's advance helper, so whenever length is
                    // positive the first loop has already cached it and this branch is skipped.
                    int classId = (ViewConfiguration.getPressedStateDuration() >> 16) + 640;
                    long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                    Class<?> type = (Class<?>) ReflectionCache.loadClass(
                            classId,
                            44 - (childPosition < 0L ? -1 : (childPosition == 0L ? 0 : 1)),
                            (char) ((zoomTimeout < 0L ? -1 : (zoomTimeout == 0L ? 0 : 1)) + 12840)
                    );

                    byte zero = 0;
                    Object[] decoded = new Object[1];
                    decodeText(zero, zero, (byte) (zero + 1), decoded);
                    String methodName = (String) decoded[0];

                    advanceMethod = type.getMethod(methodName, Object.class, Object.class);
                    cache.put(-895814892, advanceMethod);
                }
                ((Method) advanceMethod).invoke(null, index, index);
                counterB = (counterA + 87) % 128;
            }
            String result = new String(resultChars);
            output[0] = result;
        } catch (Throwable failure) {
            // Reflective failures are reported by their underlying cause.
            Throwable cause = failure.getCause();
            // sneakyThrow lets a checked cause, such as the target of an
            // InvocationTargetException, escape without a throws clause.
            throw sneakyThrow(cause != null ? cause : failure);
        }
    }

    // Builds a string from encodedBytes, starting at the given position.
    private static void decodeText(short start, int sizeKey, short seed, Object[] output) {
        // position skips four bytes past start*2; length is 1 - 3*sizeKey, so sizeKey 0 gives a
        // one-byte result.
        int position = start * 2 + 4;
        int length = 1 - sizeKey * 3;
        byte[] source = encodedBytes;
        int current = seed * 6 + 98;
        byte[] result = new byte[length];
        int last = length - 1;
        decode:
        {
            int delta;
            int next;
            if (source == null) {
                delta = last;
                next = 0;
                current = position;
            } else {
                // The first byte is the seed-derived value 6*seed + 98; each later byte subtracts
                // the next source byte from the running value.
                result[0] = (byte) current;
                next = 1;
                // With a one-byte result the loop never runs and no source byte is read.
                if (last == 0) {
                    break decode;
                }
                delta = source[position];
            }
            while (true) {
                position++;
                int written = next;
                current -= delta;
                result[written] = (byte) current;
                next = written + 1;
                if (written == last) {
                    break;
                }
                delta = source[position];
            }
        }
        // The String constructor taking a high byte of 0 maps each byte to the char with the same
        // unsigned value.
        output[0] = new String(result, 0);
    }

    static void initEncodedBytes() {
        encodedBytes = new byte[]{};
        keyOffset = 180;
    }

    static {
        // Runs first so encodedBytes is assigned before any decode can use it.
        initEncodedBytes();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        decodeChars = new char[]{};
        seedLong = -4814339353215019914L;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    // The stateA/stateB bookkeeping decides by parity whether a call proceeds or throws.
    @Override
    public boolean equals(@Nullable Object o) {
        // With stateB 1 the sum is 80, even, so the comparison proceeds; an odd sum throws before
        // anything is compared.
        int state = stateB;
        int step = state + 79;
        stateA = step % 128;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
        if (this == o) {
            state += 75;
            stateA = state % 128;
            return true;
        }
        if (!(o instanceof DoublePair)) {
            return false;
        }
        DoublePair other = (DoublePair) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // Double.hashCode used in hashCode.
        if (Double.compare(first, other.first) != 0) {
            stateA = (stateB + 57) % 128;
            return false;
        }
        if (Double.compare(second, other.second) != 0) {
            int check = stateB + 119;
            stateA = check % 128;
            if (check % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            return false;
        }
        return true;
    }

    public final double getFirst() {
        // Two chained updates decide the outcome: from stateB 1, stateA becomes 84, then the check
        // is 109, odd, so first is returned.
        int step = stateB + 83;
        stateA = step % 128;
        double value = first;
        int check = stateA + 25;
        stateB = check % 128;
        if (check % 2 != 0) {
            return value;
        }
        throw new NullPointerException();
    }

    public final double getSecond() {
        // From stateB 1 the step is 78 and the check 2, both even, so second is returned.
        int state = stateB;
        int step = state + 77;
        stateA = step % 128;
        if (step % 2 == 0) {
            double value = second;
            int check = state + 1;
            stateA = check % 128;
            if (check % 2 == 0) {
                return value;
            }
            throw new ArithmeticException("/ by zero");
        }
        throw new NullPointerException();
    }

    @Override
    public int hashCode() {
        // Unlike the getters this starts from stateA: with stateA 0, stateB becomes 121 and the
        // check 150, even, so the hash is returned.
        stateB = (stateA + 121) % 128;
        // Combines the component hashes as 31*h(first) + h(second), so pairs equal under equals
        // hash alike.
        int result = Double.hashCode(first) * 31 + Double.hashCode(second);
        int check = stateB + 29;
        stateA = check % 128;
        if (check % 2 == 0) {
            return result;
        }
        throw new ArithmeticException("/ by zero");
    }

    @Override
    @NotNull
    public String toString() {
        long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        // Platform values matter only by sign: a positive action-key timeout gives prefixSeed 0,
        // and a positive zoom timeout gives prefixOffset 0.
        char prefixSeed = (char) (1 - (actionKeyTimeout < 0L ? -1 : (actionKeyTimeout == 0L ? 0 : 1)));
        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        int prefixOffset = (zoomTimeout < 0L ? -1 : (zoomTimeout == 0L ? 0 : 1)) - 1;
        // resolveSize with an unspecified measure spec of 0 returns 0, so the prefix is 27 chars
        // long.
        int prefixLength = View.resolveSize(0, 0) + 27;

        Object[] decodedArray = new Object[1];
        decodeString(prefixSeed, prefixOffset, prefixLength, decodedArray);

        String decoded = (String) decodedArray[0];
        // intern returns the canonical instance for equal content, so repeated calls share one
        // string.
        decoded = decoded.intern();

        double value1 = first;
        char separatorSeed = (char) (42460 - Color.blue(0));

        // For format 0 getBitsPerPixel returns -1, giving offset 27, so with a prefix at 0..26 the
        // 12-char separator occupies 27..38.
        int separatorOffset = ImageFormat.getBitsPerPixel(0) + 28;
        int separatorLength = Color.blue(0) + 12;

        Object[] innerDecoded = new Object[1];
        decodeString(separatorSeed, separatorOffset, separatorLength, innerDecoded);

        String innerDecode = (String) innerDecoded[0];

        innerDecode = innerDecode.intern();

        // Doubles use their standard string form, e.g. first 1.0 and second 2.5 appear as 1.0 and
        // 2.5 between prefix, separator and the closing parenthesis.
        String intermediate = decoded + value1 + innerDecode + second + ")";
        stateA = (stateB + 71) % 128;
        return intermediate;
    }
}
