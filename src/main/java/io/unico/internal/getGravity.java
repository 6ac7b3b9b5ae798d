/*
 * Builds four interned static strings once, when the class is initialised. The static block first
 * fills nameData and the three XOR fields, then calls decode four times, each with a seed and a
 * key char derived from platform calls. decode works on copies of a key and a table and keeps a
 * CipherState across its loop. For each output char it calls helper methods that it looks up by
 * reflection, using names built by decodeName, and caches them in ReflectionCache.values. It then
 * XORs the encoded char with the updated key char and the three masked fields.
 */
package io.unico.internal;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

public final class getGravity {
    /**
     * Byte deltas that decodeName walks to build reflective method names; assigned by
     * initNameData.
     */
    private static byte[] nameData = null;
    private static int nameSeed = 0;
    /**
     * Together with the next two fields, XORed (after masking) into every char decode produces;
     * assigned by dispatchDisplayHint.
     */
    private static char OzAttemptsSettings;
    private static long getDrawableState;
    private static int withClaimPresence;
    /**
     * Counters advanced on each decode call and kept in 0..127; the parity of their sums picks a
     * branch in decode.
     */
    private static int decodeCounter;
    private static int decodeState;
    private static int acceptExpiresAt;
    private static int getPerformanceTracker;
    /**
     * Each of these four strings is filled once by the static block from a decode result and
     * interned.
     */
    private static String cancel;
    private static String setY;
    private static String dispatchDisplayHint;
    private static String getVerticalPosition;
    public static final Boolean setX;

    static {
        // Must precede every decode call, since decode reaches decodeName, which reads nameData.
        initNameData();
        decodeCounter = 0;
        decodeState = 1;
        acceptExpiresAt = 0;
        getPerformanceTracker = 1;
        // The three XOR fields must hold their values before the first decode reads them.
        dispatchDisplayHint();
        // For any thread id below 4194304 the shift adds 0, so the seed is 845484262.
        int cancelSeed = (android.os.Process.myTid() >> 22) + 845484262;
        // Thread priorities run from -20 to 19, so adding 20 gives 0..39, and shifting by 6 gives
        // 0; the key is then 52924.
        char cancelKey = (char) (52924 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
        Object[] cancelResult = new Object[1];
        decode("\0\0\0\0", cancelSeed, "", "", cancelKey, cancelResult);
        cancel = ((String) cancelResult[0]).intern();
        float floatValue = TypedValue.complexToFloat(0);
        // complexToFloat(0) is 0.0, so the ternary yields 0 and the seed is -457395817.
        int setYSeed = -457395817 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        char setYKey = (char) (MotionEvent.axisFromString("") + 1);
        Object[] setYResult = new Object[1];
        decode("\0\0\0\0", setYSeed, "",
                "", setYKey, setYResult);
        setY = ((String) setYResult[0]).intern();
        // Packed position 0 is a group position, for which getPackedPositionChild returns -1, so
        // the seed is -2113408485.
        int hintSeed = ExpandableListView.getPackedPositionChild(0L) - 2113408484;
        // A zero measure spec is UNSPECIFIED, so getDefaultSize returns the given size 0 and the
        // key is 0.
        char hintKey = (char) View.getDefaultSize(0, 0);
        Object[] hintResult = new Object[1];
        decode("\0\0\0\0", hintSeed, "", "", hintKey, hintResult);
        dispatchDisplayHint = ((String) hintResult[0]).intern();
        // The pressed-state duration is far below 65536 ms, so the shift adds 0.
        int positionSeed = 916513304 + (ViewConfiguration.getPressedStateDuration() >> 16);
        char positionKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        Object[] positionResult = new Object[1];
        decode("\0\0\0\0", positionSeed,
                "",
                "", positionKey, positionResult);
        getVerticalPosition = ((String) positionResult[0]).intern();
        setX = Boolean.FALSE;
        // getPerformanceTracker is 1 here, so counter is 28 and acceptExpiresAt becomes 28.
        int counter = getPerformanceTracker + 27;
        acceptExpiresAt = counter % 128;
        int parity = counter % 2;
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decode(String table, int offset, String encoded, String key, char seedChar, Object[] result) {
        try {
            // First call: decodeCounter 0 gives 41, stored in decodeState.
            int counter = decodeCounter + 41;
            int next = counter % 128;
            decodeState = next;
            int parity = counter % 2;
            char[] keyChars;
            // On the first call next becomes 98 and decodeCounter 98; an even sum takes the array,
            // and an odd one throws.
            if (key != null) {
                next += 57;
                decodeCounter = next % 128;
                if (next % 2 != 0) {
                    key.toCharArray();
                    throw null;
                }
                keyChars = key.toCharArray();
            } else {
                keyChars = null;
            }
            char[] encodedChars;
            if (encoded == null) {
                encodedChars = null;
            } else {
                // First call: 41 + 29 = 70, so decodeCounter ends at 70. While decodeCounter stays
                // even, decodeState is odd and both sums stay even, so all four static calls take
                // the array paths.
                int step = decodeState + 29;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    encoded.toCharArray();
                    throw null;
                }
                encodedChars = encoded.toCharArray();
            }
            char[] tableChars = table != null ? table.toCharArray() : null;
            // Carries index and nextKeyChar between this loop and the reflective helpers; index
            // alone drives the loop.
            CipherState state = new CipherState();
            int keyLength = keyChars.length;
            // Work on copies so the per-char writes to tableCopy[keyIndex] and keyCopy[keyIndex]
            // stay local to this call.
            char[] keyCopy = new char[keyLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // Folds the caller's runtime-derived char and int into the key and the table; table
            // needs at least three chars.
            keyCopy[0] ^= seedChar;
            tableCopy[2] += (char) offset;
            int outputLength = encodedChars.length;
            char[] decoded = new char[outputLength];
            state.index = 0;
            while (state.index < outputLength) {
                Throwable failure;
                // Any reflection failure leaves this block through break with failure set,
                // skipping the char update.
                failed: {
                    Map methodCache;
                    int tableIndex;
                    int keyIndex;
                    try {
                        Object[] args = {state};
                        // Method objects are looked up once under fixed int keys in this shared
                        // map, and later chars and calls reuse them.
                        methodCache = ReflectionCache.values;
                        Object method = methodCache.get(1666896512);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(1625 - AndroidCharacter.getMirror('0'),
                                    (char) View.MeasureSpec.getMode(0), (android.os.Process.myPid() >> 22) + 67);
                            byte dataLength = (byte) nameData.length;
                            Object[] name = new Object[1];
                            decodeName((byte) 0, dataLength, (byte) (dataLength - 4), name);
                            method = owner.getMethod((String) name[0], Object.class);
                            methodCache.put(1666896512, method);
                        }
                        // The first helper returns the table position to read for this char.
                        tableIndex = (Integer) ((Method) method).invoke(null, args);
                        Object[] indexArgs = {state};
                        Object indexMethod = methodCache.get(-996840751);
                        if (indexMethod == null) {
                            Class owner = (Class) ReflectionCache.loadClass(3112 - Color.green(0),
                                    (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 46);
                            byte start = (byte) 0;
                            byte base = (byte) (start + 2);
                            Object[] name = new Object[1];
                            decodeName(start, base, (byte) (base - 2), name);
                            indexMethod = owner.getMethod((String) name[0], Object.class);
                            methodCache.put(-996840751, indexMethod);
                        }
                        // The second helper returns the key and table slot that this step
                        // rewrites.
                        keyIndex = (Integer) ((Method) indexMethod).invoke(null, indexArgs);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break failed;
                    }
                    // Cycles through the first four key chars: index 5 reads keyCopy[1].
                    int mixed = keyCopy[state.index % 4] * 32718;
                    char tableChar = tableCopy[tableIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) tableChar;
                        args[1] = mixed;
                        args[0] = state;
                        Object method = methodCache.get(740857616);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L)
                                    + 1331, (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 31582),
                                    KeyEvent.getDeadChar(0, 0) + 41);
                            byte start = (byte) 0;
                            byte base = (byte) (start + 1);
                            Object[] name = new Object[1];
                            decodeName(start, base, (byte) (base - 1), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methodCache.put(740857616, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break failed;
                    }
                    int nextMixed = keyCopy[keyIndex] * 32718;
                    char nextTableChar = tableCopy[tableIndex];
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) nextTableChar;
                        args[0] = nextMixed;
                        Object method = methodCache.get(1084151365);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(KeyEvent.getDeadChar(0, 0) + 1252,
                                    (char) (ViewConfiguration.getTouchSlop() >> 8),
                                    (ViewConfiguration.getKeyRepeatDelay() >> 16) + 36);
                            byte start = (byte) 0;
                            byte base = (byte) start;
                            Object[] name = new Object[1];
                            decodeName(start, base, (byte) base, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            methodCache.put(1084151365, method);
                        }
                        // Its char result replaces the table entry at keyIndex.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break failed;
                    }
                    tableCopy[keyIndex] = charValue;
                    // nextKeyChar is read from state, which only the reflective helpers receive in
                    // this loop.
                    keyCopy[keyIndex] = state.nextKeyChar;
                    int index = state.index;
                    // Each of the three fields is XORed with the same 64-bit mask, and everything
                    // is truncated to a char.
                    decoded[index] = (char) (int) (encodedChars[index] ^ keyCopy[keyIndex] ^ (getDrawableState ^ 0x2d31c7fa8f06bf55L)
                            ^ (int) (withClaimPresence ^ 0x2d31c7fa8f06bf55L)
                            ^ (char) (int) (OzAttemptsSettings ^ 0x2d31c7fa8f06bf55L));
                    state.index = index + 1;
                    continue;
                }
                // A reflective call wraps the helper's exception, so the cause is rethrown when
                // present.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            result[0] = new String(decoded);
        } catch (Throwable thrown) {
            // Rethrows checked throwables unchanged without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    static void dispatchDisplayHint() {
        OzAttemptsSettings = '\ubf55';
        getDrawableState = 3256603884520914773L;
        withClaimPresence = -360121079;
    }

    // Builds a reflective method name from nameData and stores it in result[0].
    private static void decodeName(byte start, byte base, int size, Object[] result) {
        // Size 0 gives length 1, so the loop returns after storing 113 - base without reading
        // data; each extra 4 of negative size adds four bytes.
        int value = 113 - base;
        int position = 4 - start * 3;
        byte[] data = nameData;
        int length = 1 - size * 4;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index = 0;
        // Without data, the first byte becomes last minus the starting position, and position
        // moves forward one.
        if (data == null) {
            int previous = position;
            position++;
            value = last + -previous;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                // The hibyte-0 constructor maps each byte b to char (b & 0xff).
                result[0] = new String(bytes, 0);
                return;
            }
            index++;
            byte delta = data[position];
            position++;
            // Each later byte is the previous value minus the next data byte, wrapped to 8 bits by
            // the cast.
            value += -delta;
        }
    }

    static void initNameData() {
        nameData = new byte[]{};
        nameSeed = 45;
    }

    /**
     * The cast to the erased type T is unchecked, so the throwable leaves as is; the return type
     * lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
