/*
 * Holds six immutable int values and gives them value semantics through equals, hashCode and
 * toString, with one getter per value. toString builds its text by calling decodeString once per
 * field to get a label, then joins labels and values and closes with ")". decodeString resolves
 * helper methods by reflection through ReflectionCache, caching each Method under an int key, and
 * reads characters from the static byteTable or shortTable; decodeName supplies some of the
 * looked-up method names. Getters, equals, hashCode and toString also advance the shared static
 * counters accessState and accessStateNext, and decodeString advances decodeState and
 * decodeStateNext, so these calls mutate class-wide state.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntRecord {
    /**
     * Source bytes for decodeName, filled by initTables during static initialization.
     */
    private static byte[] nameTable = null;
    private static int nameTableTag = 0;
    /**
     * Read by decodeString only when byteTable is null.
     */
    private static short[] shortTable;
    /**
     * Counters that decodeString advances; every update stores a sum of non-negative values mod
     * 128, so both stay in 0..127.
     */
    private static int decodeState;
    private static int decodeStateNext;
    /**
     * Counters advanced by the getters, equals, hashCode and toString; like the decode counters,
     * each update is a non-negative sum mod 128, so they stay in 0..127.
     */
    private static int accessState;
    private static int accessStateNext;
    /**
     * Keys combined with the offset, the length seed and the character seed when decodeString
     * finds positions, lengths and characters; nothing reassigns them after static initialization.
     */
    private static int offsetKey;
    private static int lengthKey;
    private static int charKey;
    /**
     * Per-character source for decodeString whenever it is non-null; characters are read from it
     * backwards from a computed start index.
     */
    private static byte[] byteTable;
    /**
     * Six values fixed at construction; equals, hashCode and toString use all six in this order.
     */
    private final int first;
    private final int second;
    private final int third;
    private final int fourth;
    private final int fifth;
    private final int sixth;

    static {
        // initTables runs first so nameTable is set before any decodeName call can happen; the
        // counter pairs then start at 0 and 1.
        initTables();
        decodeState = 0;
        decodeStateNext = 1;
        accessState = 0;
        accessStateNext = 1;
        offsetKey = 624330735;
        lengthKey = -952950201;
        charKey = 1820046793;
        // byteTable starts as a non-null empty array, so decodeString takes its byte-table
        // branches rather than the shortTable ones.
        byteTable = new byte[]{};
    }

    /**
     * Stores the six values as given, with no range checks; the record cannot change afterwards.
     */
    public IntRecord(int first, int second, int third,
            int fourth, int fifth, int sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    // Decodes an encoded string into out[0]; lengths and characters come from reflectively resolved helpers.
    private static void decodeString(byte mask, short delta, int charSeed, int offset, int lengthSeed, Object[] out) {
        try {
            CipherState result = new CipherState();
            StringBuilder builder = new StringBuilder();
            // The length comes from a static two-int method found by reflection and cached in
            // ReflectionCache.values under 210189728, called as (lengthSeed, lengthKey).
            int keyValue = lengthKey;
            Throwable e;
            // Any throwable from a reflected call is stored in e and leaves this block, skipping
            // the rest of decoding and reaching the rethrow at the end.
            failed: {
                int length;
                try {
                    Object[] args = new Object[2];
                    args[1] = keyValue;
                    args[0] = lengthSeed;
                    Map values = ReflectionCache.values;
                    Object method = values.get(210189728);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(102
                                - android.os.Process.getGidForName(""), 38 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (char) TextUtils.getTrimmedLength(""));
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = type.getMethod("", types);
                        values.put(210189728, method);
                    }
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    e = thrown;
                    break failed;
                }
                int fromTable;
                // A result of -1 means the length must be read from a table instead; the step here
                // only moves decodeState and decodeStateNext.
                if (length == -1) {
                    int step = decodeStateNext + 73;
                    int next = decodeState = step % 128;
                    int parity = step % 2;
                    int nextStep = next + 109;
                    decodeStateNext = nextStep % 128;
                    int nextParity = nextStep % 2;
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    byte[] table = byteTable;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        // Each byteTable entry goes through a reflected one-int method cached
                        // under -1125455567 to build a working copy; the copy only decides which
                        // branch follows, since the length lookup reads byteTable itself.
                        for (int index = 0; index < tableLength; index++) {
                            byte raw = table[index];
                            byte byteValue;
                            try {
                                Object[] args = {(int) raw};
                                Map values = ReflectionCache.values;
                                Object method = values.get(-1125455567);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(1818
                                            - TextUtils.lastIndexOf("", '0', 0, 0), TextUtils.indexOf("", "") + 33,
                                            (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    // All-zero seeds make decodeName produce a one-character
                                    // method name.
                                    decodeName(zero, zeroCopy, (byte) zeroCopy, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    values.put(-1125455567, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                e = thrown;
                                break failed;
                            }
                            decoded[index] = byteValue;
                        }
                        table = decoded;
                    }
                    // Taken whenever the table is non-null: the entry index comes from the same
                    // cached two-int method, now called as (offset, offsetKey), and the stored
                    // byte XORed with the fixed long constant, plus the masked lengthKey, gives
                    // the length truncated to a byte, so it lies in -128..127.
                    if ((table != null ? 24 : 36) != 36) {
                        int step = decodeStateNext + 45;
                        decodeState = step % 128;
                        int parity = step % 2;
                        byte[] source = byteTable;
                        int offsetKey = IntRecord.offsetKey;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = offsetKey;
                            args[0] = offset;
                            Map values = ReflectionCache.values;
                            Object method = values.get(210189728);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getJumpTapTimeout()
                                        >> 16) + 103, Drawable.resolveOpacity(0, 0) + 38,
                                        (char) TextUtils.getOffsetBefore("", 0));
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod("", types);
                                values.put(210189728, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            e = thrown;
                            break failed;
                        }
                        length = (byte) ((byte) (int) (source[tableIndex] ^ 0xbf18f3c8c733225aL)
                                + (int) (lengthKey ^ 0xbf18f3c8c733225aL));
                    } else {
                        // Without a byte table the entry comes from shortTable at offset plus the
                        // masked offsetKey, and the sum is truncated to a short.
                        length = (short) ((short) (int) (shortTable[offset
                                + (int) (IntRecord.offsetKey ^ 0xbf18f3c8c733225aL)] ^ 0xbf18f3c8c733225aL)
                                + (int) (lengthKey ^ 0xbf18f3c8c733225aL));
                    }
                }
                // A length of zero or less skips decoding, so out[0] receives the empty builder's
                // text.
                if (length > 0) {
                    // Characters are read backwards from offset + length - 2 + masked offsetKey;
                    // on the byte-table path an odd counter step adds one to that start.
                    int startIndex = offset + length - 2 + (int) (IntRecord.offsetKey ^ 0xbf18f3c8c733225aL);
                    int extra;
                    if (fromTable != 0) {
                        int step = decodeState + 19;
                        decodeStateNext = step % 128;
                        if ((step % 2 == 0 ? 33 : 53) == 53) {
                            extra = 1;
                        } else {
                            extra = 0;
                        }
                    } else {
                        extra = 0;
                    }
                    result.index = startIndex + extra;
                    int charKey = IntRecord.charKey;
                    Object appended;
                    // The first character comes from a reflected four-argument method called as
                    // (result, charSeed, charKey, builder) and cached under 1462324301; its return
                    // value is cast to StringBuilder and result.current is appended to it.
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = charKey;
                        args[1] = charSeed;
                        args[0] = result;
                        Map values = ReflectionCache.values;
                        Object method = values.get(1462324301);
                        if (method == null) {
                            int classArg = 2855 - ImageFormat.getBitsPerPixel(0);
                            int lengthArg = 38 - (ViewConfiguration.getLongPressTimeout() >> 16);
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class type = (Class) ReflectionCache.loadClass(classArg, lengthArg,
                                    (char) (63892
                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            // A value seed of 1 changes only the first byte decodeName writes,
                            // giving a different one-character name from the one used for the byte
                            // lookup.
                            decodeName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                            String methodName = (String) name[0];
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = type.getMethod(methodName, types);
                            values.put(1462324301, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        e = thrown;
                        break failed;
                    }
                    ((StringBuilder) appended).append(result.current);
                    result.previous = result.current;
                    // The XORed copy of byteTable only sets useTable; character values are later
                    // read from byteTable itself.
                    byte[] table = byteTable;
                    if (table != null) {
                        int step = decodeStateNext + 101;
                        decodeState = step % 128;
                        int parity = step % 2;
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        for (int index = 0; (index < tableLength ? 1 : 0) == 1; index++) {
                            int loopStep = decodeState + 121;
                            decodeStateNext = loopStep % 128;
                            int loopParity = loopStep % 2;
                            decoded[index] = (byte) (int) (table[index] ^ 0xbf18f3c8c733225aL);
                        }
                        table = decoded;
                    }
                    int useTable = table != null ? 1 : 0;
                    // Count starts at 1 because one character is already in place; each pass
                    // derives the next character from the previous one, so a length of 3 runs two
                    // more passes.
                    result.count = 1;
                    while (result.count < length) {
                        if (useTable != 0) {
                            int step = decodeStateNext + 87;
                            decodeState = step % 128;
                            char decodedChar;
                            if ((step % 2 != 0 ? 15 : 13) != 13) {
                                byte[] source = byteTable;
                                int current = result.index;
                                result.index = current >> 0;
                                byte value = (byte) (int) (source[current] * -4676720169363234214L);
                                decodedChar = (char) (result.previous << ((byte) (value % delta) ^ mask));
                            } else {
                                // On an even counter step the next char is previous +
                                // ((byte)(entry XOR constant + delta) XOR mask), and the index
                                // moves one back; for example previous 65 with a combined step of
                                // 2 gives 67.
                                byte value = (byte) (int) (byteTable[result.index--]
                                        ^ 0xbf18f3c8c733225aL);
                                decodedChar = (char) (result.previous + ((byte) (value + delta) ^ mask));
                            }
                            result.current = decodedChar;
                        } else {
                            // The shortTable path uses the same rule with the sum truncated to a
                            // short.
                            short value = (short) (int) (shortTable[result.index--] ^ 0xbf18f3c8c733225aL);
                            result.current = (char) (result.previous
                                    + ((short) (value + delta) ^ mask));
                        }
                        builder.append(result.current);
                        result.previous = result.current;
                        result.count++;
                    }
                }
                out[0] = builder.toString();
                return;
            }
            // Reflection wraps failures of the invoked method in InvocationTargetException, so a
            // non-null cause is rethrown in its place; otherwise the throwable itself is rethrown.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave this method, which declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Static accessor behind getFourth: args[0] must be an IntRecord or a ClassCastException
     * follows, and the boxed fourth value is returned; accessState is set twice, both times from
     * the same saved accessStateNext.
     */
    public static Object readFourth(Object[] args, int check, int checkComplement, int identity) {
        IntRecord record = (IntRecord) args[0];
        int state = IntRecord.accessStateNext;
        int step = state + 53;
        accessState = step % 128;
        int parity = step % 2;
        int fourth = record.fourth;
        int nextStep = state + 37;
        accessState = nextStep % 128;
        int nextParity = nextStep % 2;
        return fourth;
    }

    /**
     * Returns fifth while moving accessStateNext and then accessState forward.
     */
    public final int getFifth() {
        int step = accessState + 61;
        int next = step % 128;
        accessStateNext = next;
        int parity = step % 2;
        int one = 1;
        int fifth;
        if ((parity == 0 ? 1 : 0) != 0) {
            fifth = this.fifth;
            try {
                int trap = 36 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            fifth = this.fifth;
        }
        next += 21;
        accessState = next % 128;
        if ((next % 2 == 0 ? 43 : one) != 43) {
            try {
                int trap = 42 / 0;
                return fifth;
            } catch (Throwable e) {
                throw e;
            }
        }
        return fifth;
    }

    /**
     * Identity gives true at once; null and other types give false through the instanceof test;
     * otherwise fields are compared from first to sixth and the first difference ends the
     * comparison.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        int state = IntRecord.accessStateNext;
        int step = state + 5;
        accessState = step % 128;
        int parity = step % 2;
        if (this == o) {
            return true;
        }
        if ((!(o instanceof IntRecord) ? 5 : 13) != 5) {
            IntRecord other = (IntRecord) o;
            if (first != other.first) {
                state += 79;
                accessState = state % 128;
                if (state % 2 != 0) {
                    try {
                        int trap = 72 / 0;
                        return false;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return false;
            }
            if (second != other.second) {
                return false;
            }
            if (third != other.third) {
                state += 93;
                accessState = state % 128;
                return state % 2 != 0;
            }
            if (fourth != other.fourth) {
                return false;
            }
            // When the first five match, the result is whether sixth matches.
            if ((fifth != other.fifth ? 96 : 10) != 96) {
                return sixth == other.sixth;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int state = IntRecord.accessStateNext;
        int step = state + 57;
        accessState = step % 128;
        int parity = step % 2;
        // Polynomial over the six fields with multiplier 31, wrapping on int overflow; for the
        // values 1 to 6 the hash is 30569571.
        int hash = ((((first * 31 + second) * 31 + third)
                * 31 + fourth) * 31 + fifth) * 31
                + sixth;
        int nextStep = state + 35;
        accessState = nextStep % 128;
        int nextParity = nextStep % 2;
        return hash;
    }

    /**
     * Advances accessState from accessStateNext before reading third.
     */
    public final int getThird() {
        int step = accessStateNext + 83;
        accessState = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            return third;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both counter updates start from the same saved accessState, so the second overwrites the
     * first; with accessState 0, accessStateNext ends at 81.
     */
    public final int getFirst() {
        int state = IntRecord.accessState;
        int step = state + 115;
        accessStateNext = step % 128;
        int parity = step % 2;
        int value = first;
        int nextStep = state + 81;
        accessStateNext = nextStep % 128;
        int nextParity = nextStep % 2;
        return value;
    }

    /**
     * Wraps this record in a one-element array so readFourth can read it, then unboxes the Integer
     * it returns.
     */
    public final int getFourth() {
        return ((Integer) readFourth(new Object[]{this}, -45633255, 45633255,
                System.identityHashCode(this))).intValue();
    }

    /**
     * Returns sixth and advances accessStateNext and then accessState.
     */
    public final int getSixth() {
        int step = accessState + 45;
        int next = step % 128;
        accessStateNext = next;
        int parity = step % 2;
        int one = 1;
        if ((parity == 0 ? 0 : 1) == 1) {
            int sixth = this.sixth;
            next += 13;
            accessState = next % 128;
            if ((next % 2 == 0 ? 0 : one) != 0) {
                try {
                    int trap = 94 / 0;
                    return sixth;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return sixth;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    @NotNull
    public String toString() {
        // Each label is decoded by its own decodeString call with a mask, delta, charSeed, offset
        // and length seed built from platform calls on fixed zero or empty input; every result is
        // interned.
        byte mask = (byte) (ViewConfiguration.getFadingEdgeLength() >> 16);
        short delta = (short) (View.MeasureSpec.getMode(0) + 59);
        int charSeed = 1421306033 - TextUtils.getCapsMode("", 0, 0);
        int offset = 502946379 - TextUtils.getTrimmedLength("");
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        Object[] firstOut;
        // The length seed depends on the thread time's sign relative to -1, so any time above -1
        // gives 9 - 1 = 8.
        decodeString(mask, delta, charSeed, offset, 9 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                firstOut = new Object[1]);
        String firstLabel = ((String) firstOut[0]).intern();
        int first = this.first;
        byte secondMask = (byte) Color.blue(0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        short secondDelta = (short) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 44);
        int secondCharSeed = TextUtils.lastIndexOf("", '0', 0, 0) + 1421306010;
        int secondOffset = 502946415 - (ViewConfiguration.getTouchSlop() >> 8);
        int secondLengthSeed = -6 - Gravity.getAbsoluteGravity(0, 0);
        Object[] secondOut = new Object[1];
        decodeString(secondMask, secondDelta, secondCharSeed, secondOffset, secondLengthSeed, secondOut);
        String secondLabel = ((String) secondOut[0]).intern();
        int second = this.second;
        byte thirdMask = (byte) KeyEvent.getDeadChar(0, 0);
        short thirdDelta = (short) (-114 - TextUtils.lastIndexOf("", '0'));
        int thirdCharSeed = 1421306008 - TextUtils.lastIndexOf("", '0');
        int thirdOffset = (ViewConfiguration.getEdgeSlop() >> 16) + 502946437;
        int thirdLengthSeed = (ViewConfiguration.getWindowTouchSlop() >> 8) - 4;
        Object[] thirdOut = new Object[1];
        decodeString(thirdMask, thirdDelta, thirdCharSeed, thirdOffset, thirdLengthSeed, thirdOut);
        String thirdLabel = ((String) thirdOut[0]).intern();
        int third = this.third;
        byte fourthMask = (byte) View.getDefaultSize(0, 0);
        short fourthDelta = (short) (Color.red(0) + 99);
        int fourthCharSeed = 1421306008 - TextUtils.lastIndexOf("", '0', 0, 0);
        int fourthOffset = 502946461 - (ViewConfiguration.getEdgeSlop() >> 16);
        int fourthLengthSeed = -10 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] fourthOut = new Object[1];
        decodeString(fourthMask, fourthDelta, fourthCharSeed, fourthOffset, fourthLengthSeed, fourthOut);
        String fourthLabel = ((String) fourthOut[0]).intern();
        int fourth = this.fourth;
        byte fifthMask = (byte) ExpandableListView.getPackedPositionGroup(0L);
        short fifthDelta = (short) (View.combineMeasuredStates(0, 0) + 97);
        long laterThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int fifthCharSeed = 1421306008 + (laterThreadTimeMillis < -1L ? -1 : laterThreadTimeMillis == -1L ? 0 : 1);
        int fifthOffset = 502946479 - KeyEvent.getDeadChar(0, 0);
        int fifthLengthSeed = Drawable.resolveOpacity(0, 0) - 5;
        Object[] fifthOut;
        Object[] fifthResult = fifthOut = new Object[1];
        decodeString(fifthMask, fifthDelta, fifthCharSeed, fifthOffset, fifthLengthSeed, fifthOut);
        String fifthLabel = ((String) fifthResult[0]).intern();
        int fifth = this.fifth;
        byte sixthMask = (byte) Gravity.getAbsoluteGravity(0, 0);
        short sixthDelta = (short) (127 - View.MeasureSpec.getSize(0));
        float complexToFloat = TypedValue.complexToFloat(0);
        int sixthCharSeed = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1421306009;
        long uptimeMillis = SystemClock.uptimeMillis();
        int sixthOffset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 502946501;
        int sixthLengthSeed = -11 - Gravity.getAbsoluteGravity(0, 0);
        Object[] sixthOut;
        Object[] sixthResult = sixthOut = new Object[1];
        decodeString(sixthMask, sixthDelta, sixthCharSeed, sixthOffset, sixthLengthSeed, sixthOut);
        // Output is each label followed by its value, in field order, then ")"; the counter update
        // after it runs only if all six decodes succeeded.
        String text = firstLabel + first + secondLabel + second + thirdLabel + third + fourthLabel
                + fourth + fifthLabel + fifth + ((String) sixthResult[0]).intern()
                + sixth + ")";
        int step = accessStateNext + 123;
        accessState = step % 128;
        int parity = step % 2;
        return text;
    }

    /**
     * Advances accessStateNext from accessState before reading second.
     */
    public final int getSecond() {
        int step = accessState + 25;
        accessStateNext = step % 128;
        if ((step % 2 == 0 ? 71 : 73) != 71) {
            return second;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a short method name from nameTable into out[0].
    private static void decodeName(byte positionSeed, short lengthSeed, byte valueSeed, Object[] out) {
        // Seeds are scaled by three: all-zero seeds give length 1 and position 4, so only the
        // first byte is written and nameTable is never read.
        int value = valueSeed * 3 + 66;
        int length = 1 - lengthSeed * 3;
        int position = 4 - positionSeed * 3;
        byte[] table = nameTable;
        byte[] bytes = new byte[length];
        int written;
        if (table == null) {
            value = length + -position;
            position++;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int nextWritten = written + 1;
            bytes[written] = (byte) value;
            if (nextWritten == length) {
                // new String(bytes, 0) uses zero as each char's high byte, so every char lies in
                // 0..255.
                out[0] = new String(bytes, 0);
                return;
            }
            // Each later byte is the previous value minus the next nameTable entry.
            value += -table[position];
            position++;
            written = nextWritten;
        }
    }

    /**
     * Must run before decodeName, which reads nameTable whenever a name is longer than one
     * character.
     */
    static void initTables() {
        nameTable = new byte[]{};
        nameTableTag = 135;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
