/*
 * Turns camera Image frames into Bitmaps and turns Bitmaps into Base64 JPEG text. imageToBitmap
 * converts a frame through AcessoBioConfigJsonHostInfo.toBitmap and rotates it with BitmapRotator.
 * When asked, it then flips the result horizontally in mirrorBitmap, which recycles its input.
 * bitmapToBase64 picks a JPEG quality from the bitmap's byte count, encodes the bytes and can
 * recycle the source bitmap. decryptString and buildKey produce text through reflected helpers,
 * which are looked up once and cached in ReflectionCache.values. Static counter fields, shared by
 * every caller, are stepped modulo 128 along each path.
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.media.Image;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds only static fields and methods, so every field below is shared by all callers in the
 * process.
 */
public final class BitmapUtils {
    /**
     * Key table that buildKey reads; initConstants sets it to an empty array during class
     * initialization.
     */
    private static byte[] unusedKey;
    private static int unusedCode;
    /**
     * Table of shorts that decryptString reads only on branches where no byte array is present.
     */
    private static short[] shortTable;
    /**
     * Counters that the methods step by fixed amounts and reduce modulo 128, so they stay in
     * 0..127 from their non-negative start values.
     */
    private static int decryptCursor = 0;
    private static int decryptIndex = 1;
    private static int flowCounter = 0;
    private static int flowIndex = 1;
    /**
     * These three values are XORed with the long constant in decryptString before they are used as
     * offsets or adjustments.
     */
    private static int keyOffset = -1089751554;
    private static int keyAdjust = -952950151;
    private static int keySeed = 1884428711;
    /**
     * Starts as an empty, non-null array; decryptString prefers it over shortTable whenever it is
     * non-null.
     */
    private static byte[] encodedBytes = new byte[0];

    static {
        // Runs initConstants before any static method, so buildKey sees a non-null key array.
        initConstants();
    }

    // Decodes an encoded string and stores it in out[0].
    private static void decryptString(byte xorKey, short addend, int seed, int offset, int lengthSeed, Object[] out) {
        // Every Throwable from the body, including checked ones raised by reflection, reaches
        // rethrow, so the method needs no throws clause.
        try {
            // state carries the read position, the loop counter and the current and previous
            // characters between the loop and the reflected call.
            DeviceInfoResult state = new DeviceInfoResult();
            StringBuilder sb = new StringBuilder();
            int lengthKey = keyAdjust;
            Throwable error;
            // Labelled block: a reflected call that throws stores its failure in error and breaks
            // to the unwrap step after the block, skipping the write to out.
            failed: {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = lengthKey;
                    args[0] = lengthSeed;
                    Map values = ReflectionCache.values;
                    // The helper method is looked up once and cached in ReflectionCache.values
                    // under a fixed int key; later calls reuse the cached Method.
                    Object method = values.get(210189728);
                    if (method == null) {
                        Class cls = (Class) ReflectionCache.loadClass(103
                                - TextUtils.indexOf("", "", 0, 0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38,
                                (char) TextUtils.indexOf("", ""));
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = cls.getMethod("", types);
                        values.put(210189728, method);
                    }
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    error = t;
                    break failed;
                }
                int isBytes;
                // A result of -1 selects the branch below, which replaces length with a value read
                // from encodedBytes or shortTable; any other result is used as the length as it
                // is.
                if (length == -1) {
                    isBytes = 1;
                } else {
                    isBytes = 0;
                }
                // Same test as isBytes != 0.
                if ((isBytes != 0 ? 39 : 88) != 88) {
                    byte[] encoded = encodedBytes;
                    if (encoded != null) {
                        int count = encoded.length;
                        byte[] decoded = new byte[count];
                        // Each byte goes through the reflected helper into a new array, so
                        // encodedBytes itself is left unchanged.
                        for (int j = 0; j < count; j++) {
                            byte value = encoded[j];
                            byte decodedValue;
                            try {
                                Object[] args = {(int) value};
                                Map values = ReflectionCache.values;
                                Object method = values.get(-1125455567);
                                if (method == null) {
                                    Class cls = (Class) ReflectionCache.loadClass(1819
                                            - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                            33 - KeyEvent.keyCodeFromString(""), (char) TextUtils.indexOf("", "", 0, 0));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    buildKey(zero, zeroCopy, (byte) zeroCopy, name);
                                    method = cls.getMethod((String) name[0], int.class);
                                    values.put(-1125455567, method);
                                }
                                decodedValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break failed;
                            }
                            decoded[j] = decodedValue;
                        }
                        int step = decryptCursor + 115;
                        decryptIndex = step % 128;
                        int parity = step % 2;
                        encoded = decoded;
                    }
                    // Same test as encoded != null: the length comes from encodedBytes at a
                    // position that a reflected call returns, otherwise from shortTable.
                    if ((encoded != null ? 6 : 0) != 0) {
                        byte[] source = encodedBytes;
                        int offsetKey = keyOffset;
                        int position;
                        try {
                            Object[] args = new Object[2];
                            args[1] = offsetKey;
                            args[0] = offset;
                            Map values = ReflectionCache.values;
                            Object method = values.get(210189728);
                            if (method == null) {
                                Class cls = (Class) ReflectionCache.loadClass(Color.blue(0)
                                        + 103, View.resolveSize(0, 0) + 38, (char) (android.os.Process.myTid() >> 22));
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = cls.getMethod("", types);
                                values.put(210189728, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            error = t;
                            break failed;
                        }
                        length = (byte) ((byte) (int) (source[position]
                                ^ 0xbf18f3c8c733225aL)
                                + (int) (keyAdjust ^ 0xbf18f3c8c733225aL));
                    } else {
                        length = (short) ((short) (int) (shortTable[offset
                                + (int) (keyOffset ^ 0xbf18f3c8c733225aL)] ^ 0xbf18f3c8c733225aL)
                                + (int) (keyAdjust ^ 0xbf18f3c8c733225aL));
                    }
                }
                // A length of zero or less skips decoding entirely, and out[0] then receives the
                // empty builder's text.
                if (length > 0) {
                    // The start index sits at the far end of the run, because the loop below reads
                    // the table backward through position--.
                    int start = offset + length - 2 + (int) (keyOffset ^ 0xbf18f3c8c733225aL);
                    int extra;
                    // extra is 1 only in table mode when decryptIndex + 1 is even. For example,
                    // decryptIndex 3 gives a step of 4 and moves the start one slot further.
                    if ((isBytes != 0 ? 0 : 1) != 1) {
                        int step = decryptIndex + 1;
                        decryptCursor = step % 128;
                        if (step % 2 == 0) {
                            extra = 1;
                        } else {
                            extra = 0;
                        }
                    } else {
                        extra = 0;
                    }
                    state.position = start + extra;
                    int seedKey = keySeed;
                    Object target;
                    try {
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = seedKey;
                        args[1] = seed;
                        args[0] = state;
                        Map values = ReflectionCache.values;
                        Object method = values.get(1462324301);
                        if (method == null) {
                            Class cls = (Class) ReflectionCache.loadClass(2856
                                    - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                    View.combineMeasuredStates(0, 0) + 38,
                                    (char) (KeyEvent.normalizeMetaState(0) + 63891));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            buildKey(zero, one, (byte) (one - 1), name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = cls.getMethod(methodName, types);
                            values.put(1462324301, method);
                        }
                        // The reflected call receives state and sb; its return value is cast to
                        // StringBuilder, and state.current is appended to it as the first
                        // character.
                        target = ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        error = t;
                        break failed;
                    }
                    ((StringBuilder) target).append(state.current);
                    // Each later character is computed from the one before it, so previous must be
                    // seeded before the loop starts.
                    state.previous = state.current;
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        int step = decryptIndex + 39;
                        decryptCursor = step % 128;
                        int parity = step % 2;
                        int count = bytes.length;
                        byte[] decoded = new byte[count];
                        for (int j = 0; (j < count ? 42 : 44) == 42; j++) {
                            decoded[j] = (byte) (int) (bytes[j] ^ 0xbf18f3c8c733225aL);
                        }
                        int step2 = decryptIndex + 105;
                        decryptCursor = step2 % 128;
                        int parity2 = step2 % 2;
                        bytes = decoded;
                    }
                    // hasBytes picks the branch in the loop: the byte table is read when a byte
                    // array exists, otherwise the short table.
                    int hasBytes = bytes != null ? 1 : 0;
                    int next = 1;
                    // Appends length - 1 more characters, so the text has length characters in
                    // all. For example, length 3 runs with counters 1 and 2 and stops at 3.
                    while (true) {
                        state.counter = next;
                        if (state.counter >= length) {
                            break;
                        }
                        // Same test as hasBytes == 0.
                        if ((hasBytes != 0 ? 18 : 77) != 18) {
                            short value = (short) (int) (shortTable[state.position--]
                                    ^ 0xbf18f3c8c733225aL);
                            // Each character is the previous one plus the table value, after
                            // addend is added and xorKey is XORed in; the sum is narrowed to char.
                            state.current = (char) (state.previous
                                    + ((short) (value + addend) ^ xorKey));
                        } else {
                            int step = decryptIndex + 119;
                            decryptCursor = step % 128;
                            int parity = step % 2;
                            byte value = (byte) (int) (encodedBytes[state.position--]
                                    ^ 0xbf18f3c8c733225aL);
                            state.current = (char) (state.previous
                                    + ((byte) (value + addend) ^ xorKey));
                        }
                        sb.append(state.current);
                        state.previous = state.current;
                        next = state.counter + 1;
                    }
                }
                out[0] = sb.toString();
                return;
            }
            // Method.invoke wraps a failure of the target in InvocationTargetException. Throwing
            // the cause surfaces the original exception, and a failure without a cause is thrown
            // unchanged.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The frame is converted first and then rotated by orientation. Mirroring is applied last,
     * only when mirroredY is true, and it recycles the rotated intermediate, so only the returned
     * bitmap is usable.
     */
    public static Bitmap imageToBitmap(Image image, int orientation, boolean mirroredY, Context context) {
        BitmapRotator rotator = new BitmapRotator();
        // Same test as !mirroredY: the unmirrored path returns the rotated bitmap directly.
        if ((mirroredY ? 44 : 16) != 44) {
            return rotator.rotate(orientation, AcessoBioConfigJsonHostInfo.toBitmap(image, context));
        }
        int step = flowCounter + 97;
        flowIndex = step % 128;
        int parity = step % 2;
        Bitmap bitmap = mirrorBitmap(rotator.rotate(orientation, AcessoBioConfigJsonHostInfo.toBitmap(image, context)));
        int step2 = flowCounter + 79;
        flowIndex = step2 % 128;
        int parity2 = step2 % 2;
        return bitmap;
    }

    /**
     * Returns the bitmap as Base64 JPEG text. An Exception during the work is printed and null is
     * returned, recycling first when asked. Any other Throwable recycles when asked and is then
     * rethrown.
     */
    public static String bitmapToBase64(Bitmap bitmap, boolean recycle) {
        try {
            Throwable error;
            failed: {
                Exception exception;
                handled: {
                    int flag;
                    ByteArrayOutputStream byteArrayOutputStream;
                    compressed: {
                        try {
                            try {
                                flag = 1;
                                // The IllegalArgumentException thrown here is caught by the
                                // Exception handler just below. A null bitmap therefore ends in a
                                // printed stack trace and a null result, not an exception reaching
                                // the caller.
                                if (bitmap == null) {
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    byte b = (byte) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                    short s = (short) ((ViewConfiguration.getLongPressTimeout() >> 16) - 88);
                                    int seed = 1218364485 - TextUtils.indexOf("", "", 0, 0);
                                    int offset = View.getDefaultSize(0, 0) - 2016974756;
                                    int lengthSeed = (ViewConfiguration.getEdgeSlop() >> 16) - 19;
                                    Object[] objArr = new Object[1];
                                    decryptString(b, s, seed, offset, lengthSeed, objArr);
                                    String message = ((String) objArr[0]).intern();
                                    throw new IllegalArgumentException(message);
                                }
                                byteArrayOutputStream = new ByteArrayOutputStream();
                                // Bitmaps of up to 3,000,000 bytes are compressed at quality 90
                                // and larger ones at 70. For example, a 1000x1000 ARGB_8888 bitmap
                                // holds 4,000,000 bytes and gets 70.
                                if (bitmap.getByteCount() <= 3000000) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                                    break compressed;
                                }
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                            } catch (Exception e) {
                                exception = e;
                                break handled;
                            }
                        } catch (Throwable t) {
                            error = t;
                            break failed;
                        }
                        int step = flowCounter + 5;
                        flowIndex = step % 128;
                        int parity = step % 2;
                    }
                    String encoded;
                    int shouldRecycle;
                    try {
                        try {
                            // Flag 2 is Base64.NO_WRAP, so the text carries no line breaks.
                            encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
                            // flag is always 1 by this point, so shouldRecycle simply mirrors
                            // recycle.
                            shouldRecycle = !recycle ? 0 : flag;
                        } catch (Exception e) {
                            exception = e;
                            break handled;
                        }
                    } catch (Throwable t) {
                        error = t;
                        break failed;
                    }
                    // The bitmap is recycled only after its bytes have been compressed and
                    // encoded, because the encoded text no longer needs it.
                    if (shouldRecycle != 0) {
                        int step = flowIndex + 83;
                        flowCounter = step % 128;
                        if (step % 2 != 0) {
                            bitmap.recycle();
                            int unused = 68 / 0;
                        } else {
                            bitmap.recycle();
                        }
                        int step2 = flowIndex + 95;
                        flowCounter = step2 % 128;
                        int parity2 = step2 % 2;
                    }
                    int step = flowCounter + 87;
                    flowIndex = step % 128;
                    if ((step % 2 == 0 ? 28 : 30) != 28) {
                        return encoded;
                    }
                    throw null;
                }
                // The exception is only printed; the caller learns of the failure through the null
                // result.
                try {
                    exception.printStackTrace();
                } catch (Throwable t) {
                    error = t;
                    break failed;
                }
                // The null check is needed because a null bitmap also arrives at this handler.
                if (recycle && bitmap != null) {
                    bitmap.recycle();
                }
                return null;
            }
            if (recycle) {
                bitmap.recycle();
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Flips the bitmap left to right by scaling x by -1 around the centre. The finally block
     * recycles the input whether creation succeeds or fails, so callers must not touch the bitmap
     * they passed in.
     */
    private static Bitmap mirrorBitmap(Bitmap bitmap) {
        Bitmap mirrored;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // The pivot at half the width keeps the flipped image in place. For example, with
            // width 100 the pivot is 50, so x = 10 maps to 90.
            matrix.postScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f);
            mirrored = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            bitmap.recycle();
        }
        int state = flowIndex;
        int step = state + 103;
        flowCounter = step % 128;
        int parity = step % 2;
        int step2 = state + 61;
        flowCounter = step2 % 128;
        if ((step2 % 2 != 0 ? 0 : 1) != 0) {
            return mirrored;
        }
        throw null;
    }

    // Builds a name from the key table and stores it in out[0].
    private static void buildKey(int lengthFactor, int startFactor, short offsetFactor, Object[] out) {
        byte[] key = unusedKey;
        // With lengthFactor 0, as both callers pass, size is 1 and last is 0, so the loop writes
        // value once and returns without reading key.
        int position = 4 - (offsetFactor * 4);
        int value = (startFactor * 3) + 66;
        int size = (lengthFactor * 4) + 1;
        byte[] chars = new byte[size];
        int last = size - 1;
        int written;
        // A null key shifts the start position by one and derives the first value from position
        // and last instead of from startFactor.
        if (key == null) {
            value = position + last;
            written = 0;
            position++;
        } else {
            written = 0;
        }
        while (true) {
            chars[written] = (byte) value;
            if (written == last) {
                // This String constructor takes a high byte of 0, so each byte becomes the char
                // with the same unsigned value.
                out[0] = new String(chars, 0);
                return;
            }
            byte delta = key[position];
            written++;
            value += delta;
            position++;
        }
    }

    /**
     * Called from the static initializer, so the key table exists before buildKey can run.
     */
    static void initConstants() {
        unusedKey = new byte[0];
        unusedCode = 164;
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t), but the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
