/*
 * An exception whose message is rebuilt each time one is constructed: the constructor calls
 * buildMessage, which passes platform-derived arguments into decode. decode reads encoded values
 * from static byte and short tables and XOR keys. It calls helper methods found reflectively
 * through ReflectionCache, naming them with buildName and caching each Method under a fixed
 * integer key so each lookup happens once. The static counters switchState and switchCounter are
 * rewritten during every decode and are shared by all constructions. A failure, including one
 * thrown inside a reflected helper, is unwrapped to its cause and rethrown without being declared.
 */
package io.unico.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public final class ApiNotInitializedException extends OzException {
    /**
     * Byte deltas that buildName adds up, one per character after the first, to build helper
     * method names.
     */
    private static byte[] nameTable;
    /**
     * Masked with small constants in decode to get the first argument of buildName.
     */
    private static int nameSeed;
    private static short[] shortData;
    /**
     * Updated modulo 128 at many steps of decode, so it always stays in 0..127; its parity picks
     * some branches.
     */
    private static int switchCounter;
    private static int switchState;
    /**
     * Each of these three keys is XORed with the same 64-bit constant before use, and only the low
     * bits survive the int, byte or short casts.
     */
    private static int keyOffset;
    private static int keyBase;
    private static int appendKey;
    /**
     * Checked for null in decode to choose between byte-table and short-table reads.
     */
    private static byte[] byteData;

    static {
        // initNameTable runs next and overwrites this seed, so the value it sets is the one decode
        // sees.
        nameSeed = 0;
        initNameTable();
        switchCounter = 0;
        switchState = 1;
        keyOffset = -681032691;
        keyBase = 511382496;
        appendKey = 104878340;
        // An empty array, not null, so decode's null checks take the byte-table branches.
        byteData = new byte[]{};
    }

    public ApiNotInitializedException() {
        // The message is computed during construction, so every new instance pays for a decode;
        // the cached Methods make later calls cheaper.
        super(buildMessage());
    }

    private static String buildMessage() {
        // The four numeric arguments are derived from platform calls on zero or empty inputs,
        // shifted by fixed offsets.
        int mode = View.resolveSizeAndState(0, 0, 0) - 406536844;
        byte mask = (byte) (TextUtils.indexOf("", "", 0, 0) - 61);
        int start = 921479213 - KeyEvent.normalizeMetaState(0);
        int lengthKey = -64 - MotionEvent.axisFromString("");
        short delta = (short) (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] out = new Object[1];
        decode(mode, mask, start, lengthKey, delta, out);
        // Interned, so equal decoded messages share one String instance.
        return ((String) out[0]).intern();
    }

    // Rebuilds the message from the encoded tables, resolving helper methods reflectively.
    private static void decode(int mode, byte mask, int start, int lengthKey, short delta, Object[] out) {
        // The outer catch sends every throwable through sneakyThrow, which lets checked reflection
        // exceptions escape a method that declares none.
        try {
            // Holds index, count, current and previous, shared between this loop and the reflected
            // helper that emits the first character.
            CipherState state = new CipherState();
            StringBuilder builder = new StringBuilder();
            int base = keyBase;
            Throwable failure;
            // Every reflective step breaks out of this labeled block with failure set, which skips
            // the out[0] assignment and jumps to the rethrow below.
            failed: {
                int length;
                int lengthFlag;
                try {
                    Object[] args = new Object[2];
                    args[1] = base;
                    args[0] = lengthKey;
                    Map cache = ReflectionCache.values;
                    // The same key, 1254337234, is used again further down, so both calls share
                    // one cached Method once either has resolved it.
                    Object method = cache.get(1254337234);
                    if (method == null) {
                        int classId = TextUtils.lastIndexOf("", '0', 0, 0) + 2916;
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        Class type = (Class) ReflectionCache.loadClass(classId,
                                (char) (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                38 - (ViewConfiguration.getTapTimeout() >> 16));
                        byte nameStart = (byte) 0;
                        byte nameLength = (byte) nameStart;
                        Object[] name = new Object[1];
                        buildName(nameStart, nameLength, (byte) nameLength, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        // The chained assignment gives both parameter slots int.class, matching
                        // the two Integer arguments.
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        cache.put(1254337234, method);
                    }
                    // The helper's result is the character count; a result of -1 sets lengthFlag
                    // to 97, which means the count must be read from the tables instead.
                    length = (Integer) ((Method) method).invoke(null, args);
                    lengthFlag = length == -1 ? 97 : 65;
                } catch (Throwable e) {
                    failure = e;
                    break failed;
                }
                int lookup;
                // When the helper returned a real count, lookup stays 0 and that count is used
                // directly.
                if (lengthFlag != 97) {
                    int next = switchState + 61;
                    switchCounter = next % 128;
                    lookup = 0;
                } else {
                    lookup = 1;
                }
                if (lookup != 0) {
                    int next = switchState + 55;
                    switchCounter = next % 128;
                    byte[] data;
                    decoded: {
                        // The parity of next picks the branch, but both branches read byteData and
                        // end the block early when it is null.
                        if (next % 2 != 0) {
                            data = byteData;
                            int present;
                            try {
                                int trap = 97 / 0;
                                present = data != null ? 54 : 22;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (present == 22) {
                                break decoded;
                            }
                        } else {
                            data = byteData;
                            if (data == null) {
                                break decoded;
                            }
                        }
                        // Each byte goes through the reflected single-int helper, and the results
                        // replace data; an exception aborts the whole decode.
                        int dataLength = data.length;
                        byte[] converted = new byte[dataLength];
                        for (int index = 0; index < dataLength; index++) {
                            int step = switchCounter + 43;
                            switchState = step % 128;
                            byte value = data[index];
                            byte convertedValue;
                            try {
                                Object[] args = {(int) value};
                                Map cache = ReflectionCache.values;
                                Object method = cache.get(393966906);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                                            >> 16) + 1577, (char) (android.os.Process.myPid() >> 22),
                                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 67);
                                    byte nameStart = (byte) (nameSeed & 5);
                                    byte nameLength = (byte) (nameStart - 1);
                                    Object[] name = new Object[1];
                                    buildName(nameStart, nameLength, (byte) nameLength, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(393966906, method);
                                }
                                convertedValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            converted[index] = convertedValue;
                        }
                        data = converted;
                    }
                    // With byte data the count comes from one byte-table entry at a reflectively
                    // computed position; otherwise it comes from shortData at start shifted by the
                    // decoded keyOffset.
                    if (data != null) {
                        byte[] table = byteData;
                        int offsetKey = keyOffset;
                        int position;
                        try {
                            Object[] args = new Object[2];
                            args[1] = offsetKey;
                            args[0] = start;
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(1254337234);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(2915
                                        - (ViewConfiguration.getPressedStateDuration() >> 16), (char) Color.green(0),
                                        37 - ImageFormat.getBitsPerPixel(0));
                                byte nameStart = (byte) 0;
                                byte nameLength = (byte) nameStart;
                                Object[] name = new Object[1];
                                buildName(nameStart, nameLength, (byte) nameLength, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                cache.put(1254337234, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                        // XOR with the 64-bit constant, then the int and byte casts, keep only the
                        // low 8 bits of each operand before they are added.
                        length = (byte) ((byte) (int) (table[position] ^ 0xacd106af1e7b13deL)
                                + (int) (keyBase ^ 0xacd106af1e7b13deL));
                    } else {
                        length = (short) ((short) (int) (shortData[start
                                + (int) (keyOffset ^ 0xacd106af1e7b13deL)] ^ 0xacd106af1e7b13deL)
                                + (int) (keyBase ^ 0xacd106af1e7b13deL));
                    }
                }
                // A zero or negative count skips all appending, so the message becomes the empty
                // builder's text.
                if (length > 0) {
                    // Characters are read backwards from this index, since each read below
                    // decrements state.index.
                    state.index = start + length - 2 + (int) (keyOffset ^ 0xacd106af1e7b13deL)
                            + (lookup != 0 ? 1 : 0);
                    int appendValue = appendKey;
                    Object result;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = appendValue;
                        args[1] = mode;
                        args[0] = state;
                        Map cache = ReflectionCache.values;
                        Object method = cache.get(2050661403);
                        if (method == null) {
                            int classId = TextUtils.getOffsetAfter("", 0) + 1076;
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class type = (Class) ReflectionCache.loadClass(classId,
                                    (char) (28930
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                                    53 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                            byte nameStart = (byte) (nameSeed & 7);
                            byte nameLength = (byte) (nameStart - 3);
                            Object[] name = new Object[1];
                            buildName(nameStart, nameLength, (byte) nameLength, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod(methodName, parameterTypes);
                            cache.put(2050661403, method);
                        }
                        // The helper returns the builder itself and sets state.current to the
                        // first character, which is appended next.
                        result = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break failed;
                    }
                    ((StringBuilder) result).append(state.current);
                    // previous must hold the last character because each later character is
                    // computed as an offset from it.
                    state.previous = state.current;
                    byte[] table = byteData;
                    if (table != null) {
                        int next = switchState + 13;
                        switchCounter = next % 128;
                        int tableLength = table.length;
                        byte[] converted = new byte[tableLength];
                        int index = 0;
                        while (index < tableLength) {
                            int step = switchState + 113;
                            switchCounter = step % 128;
                            if (step % 2 != 0) {
                                converted[index] = (byte) (int) (table[index] % -5994002279852993570L);
                                index += 0;
                                continue;
                            }
                            // Each table byte is XORed with the same 64-bit constant and truncated
                            // to a byte.
                            converted[index] = (byte) (int) (table[index] ^ 0xacd106af1e7b13deL);
                            index++;
                        }
                        table = converted;
                    }
                    // useBytes records whether the byte table exists and picks which table the
                    // loop reads.
                    int useBytes;
                    if (table != null) {
                        int step = switchState + 9;
                        switchCounter = step % 128;
                        useBytes = 1;
                    } else {
                        int step = switchState + 3;
                        switchCounter = step % 128;
                        useBytes = 0;
                    }
                    // Starts at 1 because the first character is already appended, so the loop
                    // adds length minus 1 more; for a length of 3 it runs with counts 1 and 2.
                    int count = 1;
                    while (true) {
                        state.count = count;
                        if (state.count >= length) {
                            break;
                        }
                        int step = switchCounter + 3;
                        switchState = step % 128;
                        if (useBytes != 0) {
                            // Reads byteData, not the converted copy, at the current index and
                            // then steps the index down by one.
                            byte value = (byte) (int) (byteData[state.index--]
                                    ^ 0xacd106af1e7b13deL);
                            // Each character is the previous one plus ((value + delta) ^ mask), so
                            // the text is a running sum. For example, previous 65 with an adjusted
                            // value of 1 gives 66.
                            state.current = (char) (state.previous + ((byte) (value + delta) ^ mask));
                        } else {
                            short value = (short) (int) (shortData[state.index--] ^ 0xacd106af1e7b13deL);
                            state.current = (char) (state.previous + ((short) (value + delta) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        count = state.count + 1;
                    }
                }
                out[0] = builder.toString();
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is thrown when present to expose the real error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a name of length*4+1 bytes. It starts from start+103 and, for each later byte, adds
     * table[position] to the running value, beginning at position step*3+4. With length 0 the
     * array has one element, so only the start value is written and the table is never read.
     */
    private static void buildName(int start, short step, int length, Object[] out) {
        int value = start + 103;
        int size = length * 4 + 1;
        int position = step * 3 + 4;
        byte[] table = nameTable;
        byte[] name = new byte[size];
        int last = size - 1;
        int index;
        if (table == null) {
            value += position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            name[index] = (byte) value;
            if (index == last) {
                // The two-argument byte constructor uses 0 as the high byte, so each byte becomes
                // a character in the range 0..255.
                out[0] = new String(name, 0);
                return;
            }
            index++;
            byte b = table[position];
            position++;
            value = b + value;
        }
    }

    /**
     * Called from the static initializer so the table and seed exist before any constructor can
     * reach buildName.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 235;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
