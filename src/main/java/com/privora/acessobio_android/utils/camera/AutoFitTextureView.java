/*
 * A TextureView whose measured size fits an aspect ratio set by setAspectRatio. onMeasure starts
 * from the parent's spec sizes and, when both ratio terms are nonzero, keeps one side and derives
 * the other so that width:height matches the ratio. Static counters stateA–stateD are updated
 * modulo 128 on several paths and their parity picks between branches; because they are static,
 * every instance shares them. The static helpers decryptString and unpackString build strings from
 * the tables charTable and decodeBytes, resolving helper methods through ReflectionCache and
 * caching them there; setAspectRatio uses decryptString for the message when it rejects a negative
 * argument.
 */
package com.privora.acessobio_android.utils.camera;

import android.content.Context;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
@SuppressWarnings("unused")
public class AutoFitTextureView extends TextureView {

    /**
     * Ratio terms written only by setAspectRatio, which rejects negatives; 0 in either one means
     * onMeasure reports the spec sizes unchanged.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Branch counters: each update adds a constant to one counter and stores the sum mod 128 in
     * another, and the parity of the sum picks a branch.
     */
    private static int stateA;

    private static int stateB;

    private static int stateC;

    private static int stateD;

    /**
     * Masked with small constants to derive the arguments passed to unpackString; set together
     * with decodeBytes.
     */
    private static int decodeSeed;

    private static char[] charTable;

    private static byte[] decodeBytes = null;

    static {
        // initDecodeBytes on the next line overwrites this, so the value it assigns is the one in
        // force once the class is loaded.
        decodeSeed = 0;
        initDecodeBytes();
        stateA = 0;
        stateB = 1;
        stateC = 0;
        stateD = 1;
        charTable = new char[]{};
    }

    /**
     * Sets decodeBytes and decodeSeed together; unpackString reads both, so they must not be
     * changed separately.
     */
    static void initDecodeBytes() {
        decodeBytes = new byte[]{};
        decodeSeed = 35;
    }

    // Builds a reflective method name from the encoded byte table into out[0].
    private static void unpackString(int seed, byte halfLength, int start, Object[] out) {
        // Reading starts at index 4 − 2·start in decodeBytes, and the first output byte is 110 −
        // seed.
        int index = 4 - start * 2;
        int value = 110 - seed;
        // Output length is always odd, at 2·halfLength + 1; with halfLength 0 the result is one
        // byte and no delta is read.
        int length = halfLength * 2 + 1;
        byte[] source = decodeBytes;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        // With no table, the start index moves one place on and the first value grows by last.
        if (source == null) {
            index++;
            value += last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            // Each later byte is the previous value plus the next delta, narrowed to a byte.
            bytes[position] = (byte) value;
            if (position == last) {
                // String(byte[], int hibyte) forms each char as hibyte·256 plus the unsigned byte,
                // so with 0 every char falls in 0–255.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            byte delta = source[index];
            index++;
            value += delta;
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it; it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated string from the character table into out[0].
    private static void decryptString(String input, int[] params, boolean reverse, Object[] out) {
        try {
            int counter = stateA + 41;
            stateB = counter % 128;
            int parity = counter % 2;
            // ISO-8859-1 maps each char below 256 to one byte, so mask[i] lines up with input char
            // i; a null input leaves mask null and skips the masked pass.
            byte[] mask = (byte[]) (input != null ? input.getBytes("ISO-8859-1") : input);
            CipherState cursor = new CipherState();
            // params holds offset, length, shift and rotation in that order; it needs at least
            // four entries, and offset + length must lie within the table.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            Throwable failure;
            decode: {
                // When a table exists, each entry is first mapped through a reflective one-int
                // method that is cached in ReflectionCache.values; the mapped copy replaces the
                // table for this call only.
                if ((table != null ? 1 : 0) == 1) {
                    int branch = stateA + 31;
                    stateB = branch % 128;
                    char[] decoded;
                    int index;
                    int tableLength;
                    if (branch % 2 == 0) {
                        tableLength = table.length;
                        decoded = new char[tableLength];
                        index = 1;
                    } else {
                        tableLength = table.length;
                        decoded = new char[tableLength];
                        index = 0;
                    }
                    for (; index < tableLength; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] charArgs = {(int) c};
                            Map values = ReflectionCache.values;
                            Object method = values.get(183929420);
                            if (method == null) {
                                int classId = 1047 - TextUtils.indexOf("", '0', 0);
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class cipherClass = (Class) ReflectionCache.loadClass(classId,
                                        61 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                        (char) ((android.os.Process.myPid() >> 22) + 7349));
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] nameOut = new Object[1];
                                unpackString(first, second, (byte) second, nameOut);
                                method = cipherClass.getMethod((String) nameOut[0], int.class);
                                values.put(183929420, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, charArgs);
                        } catch (Throwable e) {
                            // A failure in any reflective step jumps out of the decode block to
                            // the unwrap-and-rethrow code after it, and the partial result is
                            // dropped.
                            failure = e;
                            break decode;
                        }
                        decoded[index] = charValue;
                    }
                    table = decoded;
                }
                char[] chars = new char[length];
                // The steps below work on the slice [offset, offset + length) of the table.
                System.arraycopy(table, offset, chars, 0, length);
                // Each position is changed by one of two reflective two-int methods, picked by
                // whether mask[position] is 1; each method also gets the previous output char, so
                // results chain along the string.
                if ((mask != null ? 56 : 61) != 61) {
                    char[] result = new char[length];
                    cursor.position = 0;
                    char previous = '\0';
                    while (true) {
                        int position = cursor.position;
                        if (position >= length) {
                            chars = result;
                            break;
                        }
                        if (mask[position] == 1) {
                            int branch = stateB + 87;
                            stateA = branch % 128;
                            if (branch % 2 != 0) {
                                char current = chars[position];
                                char charValue;
                                try {
                                    Object[] charArgs = new Object[2];
                                    charArgs[1] = (int) previous;
                                    charArgs[0] = (int) current;
                                    Map values = ReflectionCache.values;
                                    Object method = values.get(-1886657437);
                                    if (method == null) {
                                        int classId = (android.os.Process.myTid() >> 22) + 963;
                                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                        Class cipherClass = (Class) ReflectionCache.loadClass(classId,
                                                44 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                                (char) ((packedPositionForChild < 0L ? -1
                                                : packedPositionForChild == 0L ? 0 : 1) + 1));
                                        byte first = (byte) (decodeSeed & 5);
                                        byte second = (byte) (first - 1);
                                        Object[] nameOut = new Object[1];
                                        unpackString(first, second, (byte) second, nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] parameterTypes = new Class[2];
                                        parameterTypes[1] = parameterTypes[0] = int.class;
                                        method = cipherClass.getMethod(methodName, parameterTypes);
                                        values.put(-1886657437, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, charArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                result[position] = charValue;
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] charArgs = new Object[2];
                                charArgs[1] = (int) previous;
                                charArgs[0] = (int) current;
                                Map values = ReflectionCache.values;
                                Object method = values.get(-1886657437);
                                if (method == null) {
                                    Class cipherClass = (Class) ReflectionCache.loadClass(android.os.Process.getGidForName("")
                                            + 964, (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 43,
                                            (char) (-1 - TextUtils.indexOf("", '0', 0)));
                                    byte first = (byte) (decodeSeed & 5);
                                    byte second = (byte) (first - 1);
                                    Object[] nameOut = new Object[1];
                                    unpackString(first, second, (byte) second, nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = cipherClass.getMethod(methodName, parameterTypes);
                                    values.put(-1886657437, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, charArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            result[position] = charValue;
                        } else {
                            char current = chars[position];
                            char charValue;
                            try {
                                Object[] charArgs = new Object[2];
                                charArgs[1] = (int) previous;
                                charArgs[0] = (int) current;
                                Map values = ReflectionCache.values;
                                Object method = values.get(1583391445);
                                if (method == null) {
                                    int classId = 2970 - View.MeasureSpec.getMode(0);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class cipherClass = (Class) ReflectionCache.loadClass(classId,
                                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 42,
                                            (char) (ViewConfiguration.getDoubleTapTimeout() >> 16));
                                    byte first = (byte) (decodeSeed & 0xe);
                                    byte second = (byte) (first - 2);
                                    Object[] nameOut = new Object[1];
                                    unpackString(first, second, (byte) second, nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = cipherClass.getMethod(methodName, parameterTypes);
                                    values.put(1583391445, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, charArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            result[position] = charValue;
                        }
                        // The char just written becomes the chaining input for the next position;
                        // for position 0 that input is '\0'.
                        previous = result[cursor.position];
                        try {
                            Object[] cursorArgs = new Object[2];
                            cursorArgs[1] = cursor;
                            cursorArgs[0] = cursor;
                            Map values = ReflectionCache.values;
                            Object method = values.get(-1833498568);
                            if (method == null) {
                                // Nothing else in this loop changes cursor.position, so the loop
                                // relies on this reflective call to move it toward length.
                                method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("",
                                        "", 0) + 141, 34 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                        (char) (-1 - TextUtils.lastIndexOf("", '0'))))
                                        .getMethod("", Object.class, Object.class);
                                values.put(-1833498568, method);
                            }
                            ((Method) method).invoke(null, cursorArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }
                // Rotates left by rotation: for "abcde" with rotation 2, split is 3, the first two
                // chars go to the end and the rest move to the front, giving "cdeab".
                if (rotation > 0) {
                    char[] rotated = new char[length];
                    System.arraycopy(chars, 0, rotated, 0, length);
                    int split = length - rotation;
                    System.arraycopy(rotated, 0, chars, split, rotation);
                    System.arraycopy(rotated, rotation, chars, 0, split);
                }
                // Mirrors the array: with length 4, reversed[0] takes chars[3] and reversed[3]
                // takes chars[0].
                if (reverse) {
                    char[] reversed = new char[length];
                    cursor.position = 0;
                    while (true) {
                        int position = cursor.position;
                        if (position >= length) {
                            break;
                        }
                        reversed[position] = chars[length - position - 1];
                        position++;
                        cursor.position = position;
                        int step = stateA + 103;
                        stateB = step % 128;
                        int stepParity = step % 2;
                    }
                    chars = reversed;
                }
                // Subtracts shift from every char, so 'd' with shift 3 becomes 'a'; the compound
                // assignment narrows to char, so values below shift wrap to the top of the char
                // range.
                if (shift > 0) {
                    int branch = stateB + 103;
                    stateA = branch % 128;
                    if (branch % 2 != 0) {}
                    int index = 0;
                    while (true) {
                        cursor.position = index;
                        index = cursor.position;
                        if (index >= length) {
                            break;
                        }
                        chars[index] -= params[2];
                        index++;
                    }
                }
                out[0] = new String(chars);
                return;
            }
            // Reached only through break decode; the cause of a failed reflective call is rethrown
            // when present, so callers see the target method's own exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The counter only picks between two branches that do the same work.
        int counter = stateC + 23;
        stateD = counter % 128;
        int width;
        int height;
        if ((counter % 2 == 0 ? 57 : 38) != 38) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // getSize ignores the spec mode, so for AT_MOST or UNSPECIFIED these are limits or
            // hints, not exact sizes.
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            // A zero width term means no ratio, so the spec sizes are reported as they are.
            if (this.mRatioWidth == 0) {
                setMeasuredDimension(width, height);
                return;
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            if (this.mRatioWidth == 0) {
                setMeasuredDimension(width, height);
                return;
            }
        }
        int mRatioHeight = this.mRatioHeight;
        // A zero height term also falls through to the spec sizes, and checking it first avoids a
        // division by zero below.
        if (mRatioHeight != 0) {
            int mRatioWidth = this.mRatioWidth;
            // Compares the width with what the full height would need; if the view is too narrow,
            // width is kept and height derived. For spec 1080×1920 and ratio 16:9, 1920·16/9 =
            // 3413 > 1080, so height becomes 9·1080/16 = 607, with integer division dropping the
            // .5.
            if ((width < height * mRatioWidth / mRatioHeight ? 1 : 0) != 0) {
                int step = stateC + 15;
                stateD = step % 128;
                int stepParity = step % 2;
                setMeasuredDimension(width, mRatioHeight * width / mRatioWidth);
                int after = stateC + 17;
                stateD = after % 128;
                int afterParity = after % 2;
                return;
            }
            // Otherwise height is kept: for spec 1080×500 and ratio 3:4, 500·3/4 = 375 is not
            // above 1080, so the result is 375×500.
            setMeasuredDimension(mRatioWidth * height / mRatioHeight, height);
            return;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        // Both terms must be non-negative; a negative width goes straight to the exception path
        // below, and a negative height goes there after the counter update.
        if ((width >= 0 ? 0 : 1) != 1) {
            int counter = stateC + 93;
            stateD = counter % 128;
            int parity = counter % 2;
            if (height >= 0) {
                this.mRatioWidth = width;
                this.mRatioHeight = height;
                // requestLayout asks for a new measure pass, so onMeasure applies the new ratio; 0
                // for either term turns fitting off.
                requestLayout();
                int step = stateD + 101;
                stateC = step % 128;
                if ((step % 2 != 0 ? 41 : 52) == 52) {
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // Reached only for a negative argument; the exception message comes from decryptString
        // through out[0] and is interned.
        int[] params = {};
        Object[] out = new Object[1];
        decryptString("",
                params, true, out);
        String message = ((String) out[0]).intern();
        throw new IllegalArgumentException(message);
    }

}
