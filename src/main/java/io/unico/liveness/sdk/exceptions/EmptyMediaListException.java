/*
 * Defines an unchecked exception whose message is rebuilt from coded input each time it is
 * constructed, rather than held as text. The constructor calls createMessage, which runs decode on
 * fixed inputs and interns the result. decode resolves helper methods by reflection and caches
 * each Method in ReflectionCache.values under a fixed int key. It maps the alphabet through one
 * helper, takes a subtraction term from another, and then builds characters by reading its input
 * from back to front. buildName supplies the reflective method names from nameBytes, and any
 * failure leaves through rethrow unchanged.
 */
package io.unico.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public final class EmptyMediaListException extends RuntimeException {
    /**
     * Table of name deltas read by buildName; the static block calls initNameTable before anything
     * else, so this null is replaced before any constructor can reach buildName.
     */
    private static byte[] nameBytes = null;
    private static int nameOffset = 0;
    /**
     * flowCounter and flowState are rewritten throughout decode with sums taken modulo 128, so
     * both always stay in the range 0 to 127.
     */
    private static int flowCounter;
    private static int flowState;
    /**
     * decodeChars and decodeBytes select which input decode reads; the byte branch is checked
     * first and returns from it, so with both set true the char branch is not reached.
     */
    private static boolean decodeChars;
    private static boolean decodeBytes;
    /**
     * Passed to a reflective int-to-int helper; its result is subtracted from every decoded
     * character.
     */
    private static int offsetSeed;
    /**
     * Lookup table indexed by input values shifted by offset; decode maps a local copy and never
     * writes it back here, so every call starts from this same table.
     */
    private static char[] alphabet;

    static {
        initNameTable();
        flowCounter = 0;
        flowState = 1;
        decodeChars = true;
        decodeBytes = true;
        offsetSeed = -1725735338;
        alphabet = new char[]{};
    }

    /**
     * No message is cached in a field, so every construction repeats the whole decode.
     */
    public EmptyMediaListException() {
        super(createMessage());
    }

    private static String createMessage() {
        // In the byte branch offset is added to each input byte to form the alphabet index, so
        // every such sum must fall inside the alphabet's bounds.
        int offset = 126 - MotionEvent.axisFromString("");
        Object[] out = new Object[1];
        decode(null, null, offset,
                "",
                out);
        // intern makes equal messages from repeated constructions share one String instance.
        return ((String) out[0]).intern();
    }

    // Decodes an obfuscated string from the char, byte or int input into out[0].
    private static void decode(String charInput, int[] intInput, int offset, String byteInput, Object[] out) {
        // Every Throwable, including checked ones from reflection, reaches the outer catch and is
        // thrown unchanged through rethrow.
        try {
            Object byteSource = byteInput;
            int step = flowCounter + 55;
            flowState = step % 128;
            int parity = step % 2;
            if (byteInput != null) {
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so bytes has the
                // same length as byteInput; Java bytes are signed, so chars above 127 become
                // negative values.
                byteSource = byteInput.getBytes("ISO-8859-1");
                int innerStep = flowCounter + 81;
                flowState = innerStep % 128;
                int innerParity = innerStep % 2;
            }
            byte[] bytes = (byte[]) byteSource;
            // chars stays null when charInput is null; only the char branch reads it.
            char[] chars = (char[]) ((charInput != null ? 0 : 1) != 1 ? charInput.toCharArray() : charInput);
            CipherState cursor = new CipherState();
            char[] alphabet = EmptyMediaListException.alphabet;
            Throwable error;
            // Any reflective failure stores error and breaks out of this labeled block, skipping
            // the remaining branches and reaching the cause-unwrapping code after it.
            decoding: {
                if (alphabet != null) {
                    int innerStep = flowState + 125;
                    flowCounter = innerStep % 128;
                    int innerParity = innerStep % 2;
                    int length = alphabet.length;
                    char[] mapped = new char[length];
                    for (int index = 0; index < length; index++) {
                        char encoded = alphabet[index];
                        char charValue;
                        try {
                            Object[] args = {(int) encoded};
                            Map cache = ReflectionCache.values;
                            // The resolved Method is cached, so the class lookup and buildName run
                            // only when the key is missing; later decodes reuse the entry from the
                            // shared static map.
                            Object method = cache.get(1036329534);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(Color.argb(0, 0, 0, 0) + 469,
                                        (char) (View.MeasureSpec.getMode(0) + 19882),
                                        Drawable.resolveOpacity(0, 0) + 31);
                                byte nameSeed = (byte) 0;
                                byte nameArg = (byte) nameSeed;
                                Object[] name = new Object[1];
                                // With all seeds zero, buildName makes a one-character name
                                // without reading nameBytes.
                                buildName(nameSeed, nameArg, (byte) nameArg, name);
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(1036329534, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                        mapped[index] = charValue;
                    }
                    // Only the local variable is replaced; the static alphabet keeps its unmapped
                    // contents.
                    alphabet = mapped;
                }
                // intValue is fetched once and subtracted from every character in whichever branch
                // runs.
                int seed = EmptyMediaListException.offsetSeed;
                int intValue;
                try {
                    Object[] args = {seed};
                    Map cache = ReflectionCache.values;
                    Object method = cache.get(478997819);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(33 - (KeyEvent.getMaxKeyCode() >> 16),
                                (char) (-1 - android.os.Process.getGidForName("")),
                                53 - (byte) KeyEvent.getModifierMetaStateMask())).getMethod("", int.class);
                        cache.put(478997819, method);
                    }
                    intValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break decoding;
                }
                if (EmptyMediaListException.decodeBytes) {
                    int innerStep = flowState + 39;
                    flowCounter = innerStep % 128;
                    int innerParity = innerStep % 2;
                    // cursor.length holds the input length, and the loop condition reads it again
                    // on every pass.
                    char[] decoded = new char[cursor.length = bytes.length];
                    cursor.index = 0;
                    while (true) {
                        int position = cursor.index;
                        int end = cursor.length;
                        if ((position < end ? 1 : 0) == 0) {
                            out[0] = new String(decoded);
                            return;
                        }
                        int loopStep = flowCounter + 105;
                        flowState = loopStep % 128;
                        int loopParity = loopStep % 2;
                        end--;
                        // Input is read back to front: with three bytes, end is 2, so position 0
                        // reads element 2, position 1 reads 1 and position 2 reads 0. An
                        // out-of-range alphabet index throws ArrayIndexOutOfBoundsException
                        // outside the inner try, so the outer catch rethrows it. The char cast
                        // keeps only the low 16 bits of the difference.
                        decoded[position] = (char) (alphabet[bytes[end - position] + offset] - intValue);
                        // the reflective call advances the cursor
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map cache = ReflectionCache.values;
                            // Key 728939344 is shared with the char loop, so whichever loop runs
                            // first fills the entry for the other.
                            Object method = cache.get(728939344);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(200
                                        - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                        (char) (MotionEvent.axisFromString("") + 1), 44 - View.MeasureSpec.getSize(0)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(728939344, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                    }
                }
                if (EmptyMediaListException.decodeChars) {
                    char[] decoded = new char[cursor.length = chars.length];
                    cursor.index = 0;
                    while (true) {
                        int position = cursor.index;
                        int end = cursor.length;
                        if ((position < end ? 49 : 44) == 44) {
                            out[0] = new String(decoded);
                            return;
                        }
                        end--;
                        // Same reversed read as the byte branch, but here offset is subtracted
                        // from the input value instead of added.
                        decoded[position] = (char) (alphabet[chars[end - position] - offset] - intValue);
                        // the reflective call advances the cursor
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(728939344);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", "") + 200,
                                        (char) (TextUtils.indexOf("", '0', 0) + 1), TextUtils.indexOf("", '0') + 45))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(728939344, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                    }
                }
                // The int-array path advances cursor.index itself below instead of through a
                // reflective call.
                char[] decoded = new char[cursor.length = intInput.length];
                cursor.index = 0;
                int innerStep = flowCounter + 37;
                flowState = innerStep % 128;
                int innerParity = innerStep % 2;
                while (true) {
                    int position = cursor.index;
                    int end = cursor.length;
                    if ((position < end ? 30 : 74) != 30) {
                        out[0] = new String(decoded);
                        return;
                    }
                    int loopStep = flowState + 93;
                    flowCounter = loopStep % 128;
                    int loopParity = loopStep % 2;
                    end--;
                    // Reversed read again, with offset subtracted as in the char branch.
                    decoded[position] = (char) (alphabet[intInput[end - position] - offset] - intValue);
                    position++;
                    cursor.index = position;
                }
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is thrown when present to surface the helper's own exception.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable unexpected) {
            throw rethrow(unexpected);
        }
    }

    // Builds a reflective method name from the name table into out[0].
    private static void buildName(short valueSeed, short startSeed, byte lengthSeed, Object[] out) {
        int value = valueSeed * 2 + 67;
        // length is 1 - 4 * lengthSeed: seed 0 gives 1 and seed -1 gives 5, while any positive
        // seed makes a negative size and NegativeArraySizeException.
        int length = 1 - lengthSeed * 4;
        byte[] source = nameBytes;
        int position = 4 - startSeed * 2;
        byte[] result = new byte[length];
        int index;
        // Only without a table is value recomputed from position; otherwise it starts from
        // valueSeed.
        if (source == null) {
            int previous = position;
            position++;
            value = previous + -length;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            result[index] = (byte) value;
            // The length check comes before any table read, so a length-1 name never touches
            // nameBytes; longer names subtract length - 1 deltas taken from position onward.
            if (next == length) {
                // This String constructor makes each byte a char whose high byte is the given 0.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = source[position];
            position++;
            value += -delta;
            index = next;
        }
    }

    static void initNameTable() {
        // With an empty table, any name longer than one character would read past its end and
        // throw.
        nameBytes = new byte[]{};
        nameOffset = 63;
    }

    /**
     * The unchecked cast to the erased type T checks nothing, so checked throwables propagate
     * without a throws clause; the RuntimeException return type lets callers write throw
     * rethrow(...) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
