/*
 * Supplies device details through DeviceInfoProvider and its nested Default, which reads Android
 * Build fields and one JVM system property. Default keeps static counters that each getter updates
 * by adding a constant and reducing modulo 128, and the parity of the result picks the branch
 * taken. getProperty builds the property name at run time with decodeString, which resolves helper
 * methods through ReflectionCache and decodeKey and caches each Method under an integer key. The
 * static initializer fills the tables and seeds these steps read, so it runs before any getter.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Build;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

/**
 * Callers get device details through these six getters, and Default is the built-in
 * implementation.
 */
public interface DeviceInfoProvider {

    /**
     * All state lives in static fields, so every instance shares the counters that steer each
     * getter's branches.
     */
    final class Default implements DeviceInfoProvider {

        /**
         * Byte source from which decodeKey reads its step values; initTables assigns it.
         */
        private static byte[] encodedKey = null;
        private static int keyOffset = 0;
        /**
         * Short table that decodeString walks downward from its computed index when the byte-table
         * path is not chosen.
         */
        private static short[] shortTable;
        /**
         * cursorA and cursorB are set from each other plus a positive constant, modulo 128, so
         * starting from 0 and 1 they stay in 0..127.
         */
        private static int cursorA;
        private static int cursorB;
        /**
         * counterA and counterB play the same role for the public getters and start at 0 and 1.
         */
        private static int counterA;
        private static int counterB;
        /**
         * The three seeds are XORed with the shared 64-bit constant to offset the table index and
         * length, or are passed to the reflective helpers.
         */
        private static int seedA;
        private static int seedB;
        private static int seedC;
        /**
         * When this is non-null, decodeString builds transformed copies of it and may read
         * characters from it instead of shortTable.
         */
        private static byte[] byteTable;

        // Decodes an obfuscated string and stores it in result[0].
        private static void decodeString(
                byte op,
                short key,
                int arrayIndex,
                int length,
                int startOffsetAdjustment,
                Object[] result
        ) {
            // Every throwable, checked or not, leaves through rethrow unchanged, so the method
            // needs no throws clause.
            try {
                // Holds the decoding state shared with the reflective helper: table index,
                // character count, and the previous and current characters.
                DeviceInfoResult deviceInfoResult = new DeviceInfoResult();
                StringBuilder resultBuilder = new StringBuilder();

                int localSeedB = seedB;
                try {
                    Object[] args = new Object[]{startOffsetAdjustment, localSeedB};
                    // Methods are cached in ReflectionCache.values under integer keys: the first
                    // call loads the class and method, and later calls reuse the cached Method.
                    // The same key serves the index lookup further down.
                    Object method = ReflectionCache.values.get(210189728);
                    if (method == null) {
                        Class<?> cls = (Class<?>) ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() >> 8) + 103,
                                37 - TextUtils.indexOf("", '0', 0, 0),
                                (char) (TextUtils.getOffsetBefore("", 0))
                        );
                        method = cls.getMethod("", int.class, int.class);
                        ReflectionCache.values.put(210189728, method);
                    }
                    // The parameter is replaced by the helper's result, and a value of -1 switches
                    // to reading the length from the tables.
                    startOffsetAdjustment = (int) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // the cause is rethrown to surface the original failure; the later catch
                    // blocks do the same.
                    Throwable cause = t.getCause();
                    throw (cause == null) ? t : cause;
                }

                // The flag is kept because it also adds one to the starting index computed below.
                boolean flagWrapUnsigned = (startOffsetAdjustment == -1);
                if (flagWrapUnsigned) {
                    int n = cursorB + 65;
                    cursorA = n % 128;
                    boolean parity = ((n % 2 == 0));

                    // Each byte of a non-null byteTable goes through a reflective single-int
                    // transform into a fresh array, and byteTable itself is not modified.
                    byte[] localCopy = byteTable;
                    if (localCopy != null) {
                        byte[] temp = new byte[localCopy.length];
                        for (int i = 0; i < localCopy.length; i++) {
                            try {
                                Object[] params = new Object[]{(int) localCopy[i]};
                                Object value = ReflectionCache.values.get(-1125455567);
                                if (value == null) {
                                    Class<?> field = (Class<?>) ReflectionCache.loadClass(
                                            1819 - Color.blue(0),
                                            KeyEvent.normalizeMetaState(0) + 33,
                                            (char) (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0 ? 1 : (CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0 ? 0 : -1))
                                    );
                                    byte varByte = 0;
                                    byte variable2 = varByte, variable3 = varByte;
                                    Object[] tempKey = new Object[1];
                                    // The method name comes from decodeKey, not from a literal.
                                    decodeKey(variable3, variable2, variable3, tempKey);
                                    value = field.getMethod((String) tempKey[0], int.class);
                                    ReflectionCache.values.put(-1125455567, value);
                                }
                                temp[i] = (byte) ((Method) value).invoke(null, params);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                throw (cause == null) ? t : cause;
                            }
                        }
                        localCopy = temp;
                    }
                    // With a byte table, the length is read from byteTable at the index returned
                    // by the cached helper; otherwise it comes from shortTable at an index offset
                    // by seedA. In both cases the seedB term is added.
                    if (localCopy != null) {
                        byte[] localCopyB = byteTable;
                        int localSeedA = seedA;
                        int tableIndex;
                        try {
                            Object[] pAry = new Object[]{length, localSeedA};
                            Object obj = ReflectionCache.values.get(210189728);
                            if (obj == null) {
                                Class<?> clsField = (Class<?>) ReflectionCache.loadClass(
                                        103 - View.MeasureSpec.getSize(0),
                                        38 - Drawable.resolveOpacity(0, 0),
                                        (char) (ViewConfiguration.getScrollDefaultDelay() >> 16)
                                );
                                obj = clsField.getMethod("", int.class, int.class);
                                ReflectionCache.values.put(210189728, obj);
                            }
                            tableIndex = (int) ((Method) obj).invoke(null, pAry);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            throw (cause == null) ? t : cause;
                        }
                        // The byte casts keep only the low eight bits, so this length lies in
                        // -128..127.
                        startOffsetAdjustment = (byte) ((byte) (localCopyB[tableIndex] ^ 0xBF18F3C8C733225AL) + (int) (seedB ^ 0xBF18F3C8C733225AL));
                    } else {
                        int localSeedA2 = seedA;
                        startOffsetAdjustment = (short) ((short) ((short) (shortTable[(int) (localSeedA2 ^ 0xBF18F3C8C733225AL) + length] ^ 0xBF18F3C8C733225AL)) + (int) (seedB ^ 0xBF18F3C8C733225AL));
                    }
                }

                // A non-positive length skips character generation and leaves the builder empty.
                // Otherwise the index starts at length - 2, plus the seedA offset and the second
                // argument, plus one more when the wrap flag is set.
                if (startOffsetAdjustment > 0) {
                    deviceInfoResult.index = (startOffsetAdjustment - 2) + length + (int) (seedA ^ 0xBF18F3C8C733225AL) + (flagWrapUnsigned ? 1 : 0);
                    int localSeedC = seedC;

                    Object returnedBuilder;
                    try {
                        // The cached four-argument helper gets the shared state, arrayIndex, seedC
                        // and the builder, and returns the builder; the first character is then
                        // taken from state.current.
                        Object[] params = new Object[]{deviceInfoResult, arrayIndex, localSeedC, resultBuilder};
                        Object value = ReflectionCache.values.get(1462324301);
                        if (value == null) {
                            Class<?> vaultClass = (Class<?>) ReflectionCache.loadClass(
                                    2857 - (AudioTrack.getMaxVolume() > 0.0F ? 1 : (AudioTrack.getMaxVolume() == 0.0F ? 0 : -1)),
                                    38 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                    (char) (63891 - (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0 ? 1 : (CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0 ? 0 : -1)))
                            );
                            byte preInit = 0;
                            byte variableInit = preInit, variableInit2 = preInit;
                            Object[] tempVarTab = new Object[1];
                            decodeKey(variableInit2, variableInit, (byte) (variableInit + 1), tempVarTab);
                            value = vaultClass.getMethod((String) tempVarTab[0], Object.class, int.class, int.class, Object.class);
                            ReflectionCache.values.put(1462324301, value);
                        }
                        returnedBuilder = ((Method) value).invoke(null, params);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        throw (cause == null) ? t : cause;
                    }
                    ((StringBuilder) returnedBuilder).append(deviceInfoResult.current);
                    // previous must follow each append, because every next character is computed
                    // as an offset from it.
                    deviceInfoResult.previous = deviceInfoResult.current;

                    byte[] tempArray = byteTable;
                    if (tempArray != null) {
                        int qArray = tempArray.length;
                        byte[] out = new byte[qArray];
                        int k = 0;
                        while (((k < qArray) ? 0 : 1) == 0) {
                            int t4 = cursorB + 9;
                            cursorA = t4 % 128;
                            if (((t4 % 2 != 0) ? 33 : 44) != 33) {
                                // Each copied byte is XORed with the shared constant, keeping its
                                // low eight bits.
                                out[k] = (byte) (tempArray[k] ^ 0xBF18F3C8C733225AL);
                                k++;
                                continue;
                            }
                            out[k] = (byte) (tempArray[k] ^ 0xBF18F3C8C733225AL);
                            k >>= 1;
                        }
                        tempArray = out;
                    }

                    // varFlag2 chooses the table for the loop below, and it is true only when a
                    // byte table exists and the updated cursor sum is odd.
                    boolean varFlag2 = false;
                    if (tempArray != null) {
                        int counterArray = cursorA + 125;
                        cursorB = counterArray % 128;
                        varFlag2 = ((counterArray % 2 == 0) ? false : true) ? true : false;
                    }
                    // The count starts at 1 because the helper already produced the first
                    // character; for a length of 4 the loop adds three more, at counts 1, 2 and 3.
                    deviceInfoResult.count = 1;

                    int m = cursorA + 37;
                    cursorB = m % 128;
                    boolean n = ((m % 2 == 0));
                    while (deviceInfoResult.count < startOffsetAdjustment) {
                        if (!varFlag2) {
                            // The index moves down one slot per character. The table value is
                            // XORed with the constant, added to key, XORed with op, then added to
                            // the previous char, and the char cast wraps modulo 65536.
                            short rawLookup = shortTable[deviceInfoResult.index--];
                            rawLookup = (short) (rawLookup ^ 0xBF18F3C8C733225AL);
                            char previous = deviceInfoResult.previous;
                            char action1 = (char) (previous + ((short) (rawLookup + key) ^ op));
                            deviceInfoResult.current = action1;
                        } else {
                            byte optByte;
                            byte rawLookupB = byteTable[deviceInfoResult.index--];
                            rawLookupB = (byte) (rawLookupB ^ (int) (0xBF18F3C8C733225AL));
                            char secondByte = deviceInfoResult.previous;
                            // Here the sum with key is cut to a byte before the XOR with op, so
                            // the step stays in -128..127.
                            optByte = (byte) (rawLookupB + key);
                            char action2 = (char) (secondByte + ((optByte) ^ op));
                            deviceInfoResult.current = action2;
                        }

                        resultBuilder.append(deviceInfoResult.current);
                        deviceInfoResult.previous = deviceInfoResult.current;

                        deviceInfoResult.count++;
                    }
                }
                // result[0] is written only on the even branch of the updated cursor sum; callers
                // read slot[0] afterwards.
                String decoded = resultBuilder.toString();
                int cF = cursorB + 115;
                cursorA = cF % 128;
                if (cF % 2 == 0) {
                    result[0] = decoded;
                    return;
                }
                throw null;
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        static {
            // Tables are filled first, then the counters and cursors start at 0 and 1, which fixes
            // the parity of the first branch in each getter.
            initTables();
            cursorA = 0;
            cursorB = 1;
            counterA = 0;
            counterB = 1;
            seedA = -1084386982;
            seedB = -952950179;
            seedC = -1051569990;
            byteTable = new byte[]{};
        }

        @Override
        public int getSdkVersion() {
            // SDK_INT is returned only when counterB comes out odd. With counterA at 0, counterB
            // is 47; after getManufacturer has set counterA to 90, it is (90 + 47) % 128 = 9, and
            // both cases return the level.
            counterB = (counterA + 47) % 128;
            boolean alt = ((counterB % 2 == 0)) ? false : true;
            if (alt) {
                int sdk = Build.VERSION.SDK_INT;
                counterB = (counterA + 103) % 128;
                boolean flip = ((counterB % 2 == 0));
                return sdk;
            }
            throw null;
        }

        @Nullable
        @Override
        public String getSdkVersionName() {
            // Both parity checks must come out odd to return. With counterA at 0, counterB is 91
            // and then 49, so the level is returned as a decimal string.
            counterB = (counterA + 91) % 128;
            boolean flip = ((counterB % 2 == 0));
            if (flip) {
                String.valueOf(Build.VERSION.SDK_INT);
                throw null;
            }
            String result = String.valueOf(Build.VERSION.SDK_INT);
            counterB = (counterA + 49) % 128;
            if ((counterB % 2 == 0) ? false : true) {
                return result;
            }
            throw null;
        }

        @Nullable
        @Override
        public String getSecurityPatch() {
            // When counterB is odd, SECURITY_PATCH is read only from API level 23, where that
            // Build field exists. With counterA at 0, counterB is 3, so the odd branch is taken.
            counterB = (counterA + 3) % 128;
            boolean odd = ((counterB % 2 != 0));
            String result;
            if (odd ? (getSdkVersion() >= 23) : (getSdkVersion() >= 48)) {
                result = Build.VERSION.SECURITY_PATCH;
            } else {
                // The null path also moves counterA, which shifts the parities that later getters
                // see.
                result = null;
                counterA = (counterB + 29) % 128;
                int ct = counterA;
                boolean flag2 = ((ct % 2 != 0));
            }
            return result;
        }

        @Nullable
        @Override
        public String getModel() {
            // Build.MODEL is returned on every path; only counterB changes.
            counterB = (counterA + 103) % 128;
            boolean modFlag = ((counterB % 2 == 0));
            String model = Build.MODEL;
            counterB = (counterA + 111) % 128;
            return model;
        }

        @Nullable
        @Override
        public String getManufacturer() {
            // With counterA at 0, counterB becomes 47 and counterA becomes (47 + 43) % 128 = 90,
            // which is even, so the manufacturer is returned.
            counterB = (counterA + 47) % 128;
            boolean flag = ((counterB % 2 == 0));
            String manufacturer = Build.MANUFACTURER;
            counterA = (counterB + 43) % 128;
            if ((counterA % 2 == 0)) {
                return manufacturer;
            }
            throw null;
        }

        @Nullable
        @Override
        public String getProperty() {
            counterB = (counterA + 107) % 128;
            boolean counterFlag = ((counterB % 2 == 0));

            // These five values are computed from Android helper calls and passed to decodeString
            // as op, key, arrayIndex, length and the adjustment argument.
            final byte one = (byte) (-80 - TextUtils.indexOf("", '0', 0, 0));
            final short two = (short) (Drawable.resolveOpacity(0, 0));
            final int three = TextUtils.getCapsMode("", 0, 0) - 107049585;
            final int four = (int) (TypedValue.complexToFloat(0) > 0.0F ? 1 : (TypedValue.complexToFloat(0) == 0.0F ? 0 : -1)) - 2020520704;
            final int five = 3 - (int) (android.os.Process.myPid() >> 22);

            Object[] slot = new Object[1];
            decodeString(one, two, three, four, five, slot);
            // Interning returns the canonical String instance for the decoded name.
            String resultKey = ((String) slot[0]).intern();

            // System.getProperty returns null when no property has that name, which is why the
            // getter is nullable.
            String property = System.getProperty(resultKey);
            counterB = (counterA + 21) % 128;
            boolean mark = ((counterB % 2 == 0));
            return property;
        }

        // Builds a method name from encodedKey and stores it in out[0].
        private static void decodeKey(
                short salt,
                short seed,
                int offsetHint,
                Object[] out
        ) {
            // Output length is 1 - 2 * seed, so seed must be zero or negative. Each output byte is
            // the low eight bits of a running sum that starts at offsetHint * 3 + 66 and adds
            // successive encodedKey bytes from index salt * 3 + 4.
            byte[] src = encodedKey;
            int pointer = (offsetHint * 3 + 66);
            int buffer = 1 - seed * 2;
            int ptr = salt * 3 + 4;
            byte[] localOut = new byte[buffer];
            int limit = buffer - 1;
            int index = 0;

            if (src == null) {
                ptr++;
                pointer += limit;
            }

            while (true) {
                byte base = (byte) pointer;
                localOut[index] = base;
                index++;
                if (index == (limit + 1)) {
                    break;
                }
                pointer += src[ptr++];
            }

            // With a high byte of 0, this String constructor maps each byte to the char of its
            // unsigned value.
            out[0] = new String(localOut, 0);
        }

        /**
         * The static initializer calls this before it sets the counters and seeds.
         */
        static void initTables() {
            encodedKey = new byte[]{};
            keyOffset = 167;
        }

        /**
         * The unchecked generic cast lets any Throwable be thrown without a throws clause, and the
         * RuntimeException return type lets callers write throw rethrow(...).
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    int getSdkVersion();

    @Nullable
    String getSdkVersionName();

    /**
     * Null in the default implementation when the API level is below the threshold chosen by
     * counter parity.
     */
    @Nullable
    String getSecurityPatch();

    @Nullable
    String getModel();

    @Nullable
    String getManufacturer();

    /**
     * Returns a JVM system property whose name is built at run time, or null if that property is
     * unset.
     */
    @Nullable
    String getProperty();
}
