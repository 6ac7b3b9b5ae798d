/*
 * Defines an unchecked exception whose message is rebuilt by decode on every construction instead
 * of being held as text. decode makes two passes over count positions. The first converts alphabet
 * characters from index start onward into longs through one reflective helper, mixes each with its
 * position, mixKey and key through another, and stores the results in values. The second narrows
 * each long to a char and builds the String. Helper Methods are cached in ReflectionCache.values
 * by int key, buildName supplies their names, and failures leave through rethrow.
 */
package io.unico.liveness.sdk.exceptions;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public final class NoAnalysisException extends RuntimeException {
    /**
     * Delta table for buildName; initNameTable replaces this null during class initialization,
     * before any constructor runs.
     */
    private static byte[] nameBytes = null;
    private static int nameOffset = 0;
    /**
     * flowCounter and flowState are rewritten in decode with sums modulo 128, keeping both in the
     * range 0 to 127.
     */
    private static int flowCounter;
    private static int flowState;
    /**
     * Passed unchanged, together with key and the current index, to the mixing helper for every
     * position.
     */
    private static long mixKey;
    /**
     * decode reads indexes start through start + count - 1, so the table needs at least start +
     * count entries or ArrayIndexOutOfBoundsException propagates through rethrow.
     */
    private static char[] alphabet;

    static {
        initNameTable();
        flowCounter = 0;
        flowState = 1;
        mixKey = 5946885540072664378L;
        alphabet = new char[]{};
    }

    public NoAnalysisException() {
        super(createMessage());
    }

    private static String createMessage() {
        // Packed position 0 has group 0, so key is 111.
        char key = (char) (ExpandableListView.getPackedPositionGroup(0L) + 111);
        int start = android.os.Process.getGidForName("") + 1;
        float length = PointF.length(0.0F, 0.0F);
        // The length of the zero vector is 0, so the sign term is 0 and count is 37.
        int count = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 37;
        Object[] out = new Object[1];
        decode(key, start, count, out);
        // intern makes equal messages from separate constructions share one String instance.
        return ((String) out[0]).intern();
    }

    // Decodes an obfuscated string of count characters starting at start into out[0].
    private static void decode(char key, int start, int count, Object[] out) {
        try {
            CipherState cursor = new CipherState();
            // One slot per output character, filled during the first pass and narrowed in the
            // second.
            long[] values = new long[count];
            cursor.index = 0;
            while (true) {
                int position = cursor.index;
                Throwable error;
                decoding: {
                    // Once every position has been filled, the second pass starts, resetting
                    // cursor.index to 0.
                    if ((position < count ? 0 : 1) == 1) {
                        char[] chars = new char[count];
                        cursor.index = 0;
                        while (true) {
                            int charPosition = cursor.index;
                            if ((charPosition < count ? 37 : 52) != 37) {
                                String result = new String(chars);
                                int step = flowCounter + 33;
                                flowState = step % 128;
                                if (step % 2 == 0) {
                                    try {
                                        int quotient = 36 / 0;
                                        out[0] = result;
                                        return;
                                    } catch (Throwable thrown) {
                                        throw thrown;
                                    }
                                }
                                out[0] = result;
                                return;
                            }
                            int step = flowCounter + 67;
                            flowState = step % 128;
                            int parity = step % 2;
                            // Narrowing keeps only the low 16 bits of the long; for example 65601
                            // becomes 65601 - 65536 = 65.
                            chars[charPosition] = (char) (int) values[charPosition];
                            // the reflective call advances the cursor
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map cache = ReflectionCache.values;
                                Object method = cache.get(-1538419533);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(166
                                            - ExpandableListView.getPackedPositionType(0L),
                                            (char) View.resolveSize(0, 0), MotionEvent.axisFromString("") + 35))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(-1538419533, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                // This break leaves only the inner loop, but with error set,
                                // control then runs out of the labeled block to the unwrapping
                                // code below.
                                break;
                            }
                        }
                    } else {
                        // start moves the read window into the alphabet; position counts from 0 up
                        // to count - 1.
                        char encoded = NoAnalysisException.alphabet[start + position];
                        Map cache;
                        long longValue;
                        try {
                            Object[] args = {(int) encoded};
                            cache = ReflectionCache.values;
                            Object method = cache.get(1590371688);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass((ViewConfiguration.getPressedStateDuration()
                                        >> 16) + 1076, (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 28929),
                                        TextUtils.indexOf("", "", 0) + 52);
                                byte nameSeed = (byte) 0;
                                byte nameArg = (byte) (nameSeed + 1);
                                Object[] name = new Object[1];
                                // nameArg - 1 is 0, so the seeds are 0, 1 and 0, giving a
                                // one-character name.
                                buildName(nameSeed, nameArg, (byte) (nameArg - 1), name);
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(1590371688, method);
                            }
                            longValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                        // The current index is widened to long so each position mixes differently
                        // even when the same alphabet character repeats.
                        long currentIndex = cursor.index;
                        long mixKey = NoAnalysisException.mixKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = mixKey;
                            args[1] = currentIndex;
                            args[0] = longValue;
                            Object method = cache.get(1287902093);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(500 - TextUtils.indexOf("", "", 0),
                                        (char) (35548 - TextUtils.indexOf("", '0')),
                                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 32);
                                byte nameSeed = (byte) 0;
                                byte nameArg = (byte) nameSeed;
                                Object[] name = new Object[1];
                                buildName(nameSeed, nameArg, (byte) nameArg, name);
                                String methodName = (String) name[0];
                                // The parameter list long, long, long, int must match the helper
                                // exactly, or getMethod throws NoSuchMethodException, which is
                                // rethrown.
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = target.getMethod(methodName, parameterTypes);
                                cache.put(1287902093, method);
                            }
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                        values[position] = mixed;
                        // the reflective call advances the cursor
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = cache.get(-1538419533);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(MotionEvent.axisFromString("") + 167,
                                        (char) Drawable.resolveOpacity(0, 0), 34 - View.MeasureSpec.getMode(0)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(-1538419533, method);
                            }
                            ((Method) method).invoke(null, args);
                            // continue skips the error handling and restarts the outer loop at the
                            // next position.
                            continue;
                        } catch (Throwable thrown) {
                            error = thrown;
                        }
                    }
                }
                // Method.invoke wraps the target's exception in InvocationTargetException, so its
                // cause is thrown when present.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable unexpected) {
            throw rethrow(unexpected);
        }
    }

    // Builds a reflective method name from the name table into out[0].
    private static void buildName(int lengthSeed, byte valueSeed, int startSeed, Object[] out) {
        byte[] source = nameBytes;
        int value = 110 - valueSeed * 2;
        // The start position is 4 * startSeed + 4, and length is 3 * lengthSeed + 1, so seed 0
        // gives one byte and seed 1 gives four.
        int position = startSeed * 4 + 4;
        int length = lengthSeed * 3 + 1;
        byte[] result = new byte[length];
        int index;
        // Only without a table is value shifted by position; with a table it keeps the valueSeed
        // result.
        if (source == null) {
            value += position;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            result[index] = (byte) value;
            // The pre-increment check comes before any table read, so a length-1 name never reads
            // nameBytes; longer names add successive deltas to value.
            if (++index == length) {
                out[0] = new String(result, 0);
                return;
            }
            value = source[position] + value;
            position++;
        }
    }

    static void initNameTable() {
        // With an empty table, any name longer than one character would read past its end and
        // throw.
        nameBytes = new byte[]{};
        nameOffset = 188;
    }

    /**
     * The erased cast checks nothing, so checked throwables escape without a throws clause; the
     * return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
