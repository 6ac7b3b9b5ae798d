/*
 * Answers three questions about the device through the Context passed to the constructor: whether
 * an attached external input device reports a given source mask, whether the device is charging or
 * on USB power, and whether an external keyboard-only device is attached. Each check gets its
 * system service name or Intent keys at run time from decryptString, which rebuilds a string from
 * a shift, a length and the static charTable and charKey. decryptString calls helper methods that
 * it looks up by reflection and caches in ReflectionCache.methodCache. Static counters cursorA to
 * cursorD are shared by all instances and updated modulo 128, and their parity selects between
 * branches.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public class DeviceStatus {
    /**
     * Used for getSystemService and registerReceiver; it is held for the whole lifetime of the
     * object.
     */
    private Context context;

    public DeviceStatus(Context context) {
        this.context = context;
    }

    public boolean hasExternalInputDevice() {
        // InputDevice.isExternal exists only from API level 29, so on older devices the method
        // returns false without querying any device.
        if (Build.VERSION.SDK_INT >= 29) {
            int step = cursorD + 81;
            cursorC = step % 128;
            // Color.argb of four zeros is 0, so shift is 109; shift and length make decryptString
            // produce the service name whose result is cast to InputManager.
            byte shift = (byte) (109 - Color.argb(0, 0, 0, 0));
            int length = 5 - TextUtils.getCapsMode("", 0, 0);
            Object[] serviceName = new Object[1];
            decryptString("", shift, length, serviceName);
            InputManager inputManager = (InputManager) context.getSystemService(((String) serviceName[0]).intern());
            int[] deviceIds = inputManager.getInputDeviceIds();
            for (int deviceId : deviceIds) {
                int deviceStep = cursorC + 97;
                cursorD = deviceStep % 128;
                InputDevice inputDevice;
                // The parity of deviceStep picks the source mask to compare: 257 on odd, 28639 on
                // even. The test is exact equality, so a device that reports any extra source bit
                // is skipped.
                if (deviceStep % 2 != 0) {
                    inputDevice = inputManager.getInputDevice(deviceId);
                    if (inputDevice.getSources() != 257) {
                        continue;
                    }
                } else {
                    inputDevice = inputManager.getInputDevice(deviceId);
                    if (inputDevice.getSources() != 28639) {
                        continue;
                    }
                }
                // The first external device that passes the source test ends the loop with true;
                // if none passes, control falls through to false.
                if (inputDevice.isExternal()) {
                    int foundStep = cursorD + 43;
                    cursorC = foundStep % 128;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCharging() {
        // normalizeMetaState(0) and combineMeasuredStates(0, 0) both give 0, so the action string
        // is decoded with shift 92 and length 37.
        byte actionShift = (byte) (KeyEvent.normalizeMetaState(0) + 92);
        int actionLength = View.combineMeasuredStates(0, 0) + 37;
        Object[] action = new Object[1];
        decryptString("", actionShift, actionLength, action);
        IntentFilter ifilter = new IntentFilter(((String) action[0]).intern());
        // With a null receiver, registerReceiver registers nothing and only returns the current
        // sticky Intent that matches the filter, or null.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        byte statusShift = (byte) (79 - View.MeasureSpec.getMode(0));
        int statusLength = TextUtils.lastIndexOf("", '0', 0) + 7;
        Object[] statusKey = new Object[1];
        decryptString("", statusShift, statusLength, statusKey);
        int status = batteryStatus.getIntExtra(((String) statusKey[0]).intern(), -1);
        // Only status values 2 and 5 count; any other value, including the default -1 when the
        // extra is absent, leaves isCharging false.
        boolean isCharging = status == 2 ||
                                (status == 5);
        byte pluggedShift = (byte) (114 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // The length follows the sign of the scroll friction: a positive friction gives 7 and zero
        // gives 8.
        int pluggedLength = 8 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        Object[] pluggedKey = new Object[1];
        decryptString("", pluggedShift, pluggedLength, pluggedKey);
        int plugged = batteryStatus.getIntExtra(((String) pluggedKey[0]).intern(), -1);
        boolean usbCharge;
        // Only a plugged value of 2 sets usbCharge; a missing extra reads as -1 and counts as not
        // plugged.
        if (plugged == 2) {
            int current = cursorD;
            int step = current + 111;
            cursorC = step % 128;
            step = current + 21;
            cursorC = step % 128;
            usbCharge = true;
        } else {
            usbCharge = false;
        }
        // The result is true when usbCharge is set or isCharging holds. For example, plugged 1
        // with status 5 gives true, while plugged -1 with status 3 gives false.
        if (!usbCharge) {
            int step = cursorD + 53;
            cursorC = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            if (!isCharging) {
                return false;
            }
        }
        return true;
    }

    public boolean hasExternalKeyboard() {
        int step = cursorD + 19;
        int counter = step % 128;
        cursorC = counter;
        if (Build.VERSION.SDK_INT >= 29) {
            counter += 125;
            cursorD = counter % 128;
            byte shift = (byte) (108 - TextUtils.lastIndexOf("", '0'));
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            // The sign of the elapsed CPU time selects the length: a positive time gives 5 and
            // zero gives 6.
            int length = 6 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            Object[] serviceName = new Object[1];
            decryptString("", shift, length, serviceName);
            InputManager inputManager = (InputManager) context.getSystemService(((String) serviceName[0]).intern());
            int[] deviceIds = inputManager.getInputDeviceIds();
            for (int deviceId : deviceIds) {
                InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                // 257 equals InputDevice.SOURCE_KEYBOARD, so only devices that report the keyboard
                // source alone match, and isExternal excludes built-in ones.
                if (inputDevice.getSources() == 257 && inputDevice.isExternal()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Shared counters, written modulo 128 by the public checks and by decryptString; their parity
     * decides several branches.
     */
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static int cursorC = 0;
    private static int cursorD = 1;
    /**
     * Substitution table read row-major, where the entry for a row and column is at row * key +
     * column, with key being the mapped charKey.
     */
    private static char[] charTable;
    private static char charKey;
    private static int cipherKey;
    /**
     * Source of every byte after the first when decodeMethodName builds a name.
     */
    private static byte[] cipherBytes;

    static {
        // Runs initStatics first, so cipherBytes is set before any decoding can happen.
        DeviceStatus.initStatics();
        cursorA = 0;
        cursorB = 1;
        cursorC = 0;
        cursorD = 1;
        // With an empty table the mapping loop in decryptString runs zero times.
        charTable = new char[]{};
        charKey = (char) 0x6fb6;
    }

    // Decodes an obfuscated string by pair substitution over a character table, then XOR.
    private static void decryptString(String encoded, byte shift, int length, Object[] out) {
        try {
            char[] input = encoded != null ? encoded.toCharArray() : null;
            // Shared scratch state: it holds the pair index and both characters, and the
            // reflective helpers write the row and column fields back into it.
            CipherState pairState = new CipherState();
            char[] table = charTable;
            Throwable failure;
            decode:
            {
                // Each table character is passed through the helper cached under -1427628128 to
                // produce the working table; a failure stops decoding and goes to the rethrow
                // path.
                if (table != null) {
                    int tableLength = table.length;
                    char[] mappedTable = new char[tableLength];
                    for (int i = 0; i < tableLength; i++) {
                        char original = table[i];
                        char mapped;
                        try {
                            Object[] args = {(int) original};
                            Map map = ReflectionCache.methodCache;
                            // The cache is keyed by an int id. On a miss, the class comes from
                            // ReflectionCache.resolve and the method name from decodeMethodName,
                            // and the method is stored so later calls skip the lookup.
                            Object method = map.get(-1427628128);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.resolve(32 - TextUtils.indexOf("", '0', 0),
                                        (char) (View.MeasureSpec.getMode(0) + 19774),
                                        (ViewConfiguration.getLongPressTimeout() >> 16) + 1742);
                                byte zero = (byte) 0;
                                byte nameIndex = (byte) zero;
                                Object[] methodName = new Object[1];
                                decodeMethodName(zero, nameIndex, (byte) nameIndex, methodName);
                                method = target.getMethod((String) methodName[0], int.class);
                                map.put(-1427628128, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        mappedTable[i] = mapped;
                    }
                    table = mappedTable;
                }
                // The key goes through the same helper as the table; the mapped value is both the
                // row width and the modulus for column shifts.
                char rawKey = charKey;
                char key;
                try {
                    Object[] args = {(int) rawKey};
                    Map map = ReflectionCache.methodCache;
                    Object method = map.get(-1427628128);
                    if (method == null) {
                        Class target = (Class) ReflectionCache.resolve(33 - (ViewConfiguration.getEdgeSlop() >> 16),
                                (char) (19774 - View.MeasureSpec.getMode(0)),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1742);
                        byte zero = (byte) 0;
                        byte nameIndex = (byte) zero;
                        Object[] methodName = new Object[1];
                        decodeMethodName(zero, nameIndex, (byte) nameIndex, methodName);
                        method = target.getMethod((String) methodName[0], int.class);
                        map.put(-1427628128, method);
                    }
                    key = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                char[] results = new char[length];
                int pairLength;
                // With an odd length the last character has no partner and is decoded by
                // subtracting shift alone. For example, length 5 gives pairLength 4 and results[4]
                // = input[4] - shift.
                if (length % 2 != 0) {
                    pairLength = length - 1;
                    results[pairLength] = (char) (input[pairLength] - shift);
                    int step = cursorA + 35;
                    cursorB = step % 128;
                } else {
                    pairLength = length;
                }
                if (pairLength > 1) {
                    int step = cursorA + 93;
                    cursorB = step % 128;
                    pairState.index = 0;
                    while (true) {
                        int pairIndex = pairState.index;
                        if (pairIndex >= pairLength) {
                            break;
                        }
                        char first = input[pairIndex];
                        pairState.firstChar = first;
                        char second = input[pairIndex + 1];
                        pairState.secondChar = second;
                        // Two identical characters are not looked up in the table; each is simply
                        // reduced by shift.
                        if (first == second) {
                            results[pairIndex] = (char) (first - shift);
                            pairIndex++;
                            results[pairIndex] = (char) (second - shift);
                        } else {
                            Map map;
                            int firstColumn;
                            try {
                                // The helper cached under -1195389771 returns the first
                                // character's column and fills the row and column fields of
                                // pairState that the branches below read.
                                Object[] args = {pairState, pairState, (int) key, pairState, pairState, (int) key,
                                        pairState, pairState, (int) key, pairState, pairState, (int) key, pairState};
                                map = ReflectionCache.methodCache;
                                Object method = map.get(-1195389771);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.resolve(11
                                            - (KeyEvent.getMaxKeyCode() >> 16), (char) (Color.blue(0) + 17019),
                                            View.resolveSize(0, 0) + 1775);
                                    byte zero = (byte) 0;
                                    byte nameIndex = (byte) zero;
                                    Object[] methodName = new Object[1];
                                    decodeMethodName(zero, nameIndex, (byte) (nameIndex + 1), methodName);
                                    Class<Integer> intType = int.class;
                                    Class[] parameterTypes = {Object.class, Object.class, intType, Object.class,
                                            Object.class, intType, Object.class, Object.class, intType, Object.class,
                                            Object.class, intType, Object.class};
                                    method = target.getMethod((String) methodName[0], parameterTypes);
                                    map.put(-1195389771, method);
                                }
                                firstColumn = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            int secondColumn = pairState.secondColumn;
                            // Same column: a second reflective helper gives the first target
                            // index, and the second is computed directly as secondRow * key +
                            // secondColumn.
                            if (firstColumn == secondColumn) {
                                int firstTarget;
                                try {
                                    Object[] args = {pairState, pairState, (int) key, (int) key, pairState, pairState,
                                            (int) key, (int) key, pairState, (int) key, pairState};
                                    Object method = map.get(-1380703573);
                                    if (method == null) {
                                        int classIndex = 11 - View.resolveSizeAndState(0, 0, 0);
                                        char classKey = (char) (54483 - ExpandableListView.getPackedPositionType(0L));
                                        float pointLength = PointF.length(0.0F, 0.0F);
                                        Class target = (Class) ReflectionCache.resolve(classIndex, classKey,
                                                (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 2245);
                                        byte zero = (byte) 0;
                                        byte nameIndex = (byte) zero;
                                        Object[] methodName = new Object[1];
                                        decodeMethodName(zero, nameIndex, (byte) (nameIndex + 2), methodName);
                                        Class<Integer> intType = int.class;
                                        Class[] parameterTypes = {Object.class, Object.class, intType, intType,
                                                Object.class, Object.class, intType, intType, Object.class, intType,
                                                Object.class};
                                        method = target.getMethod((String) methodName[0], parameterTypes);
                                        map.put(-1380703573, method);
                                    }
                                    firstTarget = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                int secondTarget = pairState.secondRow * key + pairState.secondColumn;
                                int position = pairState.index;
                                results[position] = table[firstTarget];
                                results[position + 1] = table[secondTarget];
                            } else {
                                int firstRow = pairState.firstRow;
                                int secondRow = pairState.secondRow;
                                // Same row: each column moves one step left with wraparound. With
                                // key 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                                // 2.
                                if (firstRow == secondRow) {
                                    int rowStep = cursorB + 11;
                                    cursorA = rowStep % 128;
                                    // The shifted columns are written back into pairState as well
                                    // as used here.
                                    int shiftedFirstColumn = pairState.firstColumn = (pairState.firstColumn + key - 1) % key;
                                    int shiftedSecondColumn = pairState.secondColumn = (secondColumn + key - 1) % key;
                                    int position = pairState.index;
                                    results[position] = table[firstRow * key + shiftedFirstColumn];
                                    results[position + 1] = table[secondRow * key + shiftedSecondColumn];
                                } else {
                                    // Different row and column: each character takes the other's
                                    // column within its own row. For example, key 5, firstRow 1
                                    // and secondColumn 3 give table[8].
                                    int secondTarget = secondRow * key + pairState.firstColumn;
                                    int position = pairState.index;
                                    results[position] = table[firstRow * key + secondColumn];
                                    results[position + 1] = table[secondTarget];
                                }
                            }
                        }
                        // Moves to the next pair; the loop ends once index reaches pairLength,
                        // which is even.
                        pairState.index += 2;
                        int pairStep = cursorB + 13;
                        cursorA = pairStep % 128;
                    }
                }
                // Final pass XORs the decoded characters with a constant chosen by the parity of
                // cursorB + 25.
                int i = 0;
                while (i < length) {
                    int step = cursorB + 25;
                    cursorA = step % 128;
                    if (step % 2 == 0) {
                        results[i] ^= 0x359a;
                        i++;
                        continue;
                    }
                    results[i] ^= 0x2d82;
                    i += 123;
                }
                // The decoded text is returned through out[0], as in every caller, which reads it
                // back with a cast to String.
                out[0] = new String(results);
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is rethrown when present, otherwise the failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave this method without a
            // throws clause.
            throw rethrow(thrown);
        }
    }

    // Builds a reflective method name from the cipher bytes.
    private static void decodeMethodName(short offset, short lengthFactor, short base, Object[] out) {
        byte[] source = cipherBytes;
        // The first byte of the name is base + 113, and each later byte adds the next cipherBytes
        // entry to the running value.
        int value = base + 113;
        // Every caller passes lengthFactor 0, so size is 1 and the loop writes one byte and
        // returns before reading source. Bases 0, 1 and 2 therefore give one-byte names with
        // values 113, 114 and 115.
        int size = 1 - lengthFactor * 4;
        int sourceIndex = offset * 2 + 4;
        byte[] nameBytes = new byte[size];
        int index = -1;
        int lastIndex = size - 1;
        if (source == null) {
            sourceIndex++;
            index = -1;
            value = lastIndex + value;
        }
        while (true) {
            index++;
            nameBytes[index] = (byte) value;
            if (index == lastIndex) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into a
                // char with a zero high byte.
                out[0] = new String(nameBytes, 0);
                return;
            }
            byte next = source[sourceIndex];
            sourceIndex++;
            value = next + value;
        }
    }

    /**
     * Package-private and called from the static initializer; it sets cipherBytes and cipherKey
     * before the counters and the table are set.
     */
    static void initStatics() {
        cipherBytes = new byte[]{};
        cipherKey = 202;
    }

    /**
     * Casts the throwable to the inferred type parameter, which is unchecked at run time, so the
     * JVM throws it unchanged. The RuntimeException return type lets callers write throw
     * rethrow(...) so the compiler treats the path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
