/*
 * Checks once, at construction, whether the device reports a system feature whose name is decoded
 * at run time, and answers isSupported from the stored result. checkFeature queries PackageManager
 * only on API level 23 and above; below that the result is false. decodeChars builds the name by
 * offsetting the input chars and mapping each through a reflected method cached in
 * ReflectionCache.methodCache. It then optionally rotates and reverses the array, and decodeName
 * supplies a reflected method name. Static counters in 0..127 are updated along these paths and
 * drive the parity checks that can throw.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Map;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

class FeatureDetector {
    private static byte[] nameBytes;
    private static int nameSeed;
    private static int counterA = 0, counterB = 1;
    /**
     * phaseA is written only in isSupported, each time moving by 54 mod 128 from 0, so it stays
     * even.
     */
    private static int phaseA = 0, phaseB = 1;
    private static int charKey = 33978861;
    private Context context;
    /**
     * Set by checkFeature in the constructor and not changed afterwards in this class.
     */
    private boolean supported = false;

    static {
        initTables();
    }

    FeatureDetector(Context context) {
        this.context = context;
        // Running the check here makes isSupported a plain read, so callers never trigger another
        // PackageManager query.
        checkFeature();
    }

    private void checkFeature() {
        if (Build.VERSION.SDK_INT >= 23) {
            phaseB = (phaseA + 15) % 128;
            PackageManager packageManager = context.getPackageManager();
            // The name comes from decodeChars with 156 added to each input char, a left rotation
            // of 6, and reversal.
            String feature = decodeChars("", 28, 156, 6, true).intern();
            supported = packageManager.hasSystemFeature(feature);
        } else {
            supported = false;
            phaseB = (phaseA + 107) % 128;
        }
    }

    boolean isSupported() {
        // Since phaseA is always even, step is odd and the throw is skipped; phaseA then goes 0,
        // 54, 108, 34 and so on across calls.
        int step = phaseA + 43;
        phaseB = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        phaseA = (phaseB + 11) % 128;
        return supported;
    }

    static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 67;
    }

    // Decodes data through methods of runtime-loaded classes, then rotates and optionally reverses the result.
    private static String decodeChars(String data, int size, int extraInt, int extraAmount, boolean reverse) {
        try {
            int step = counterB + 29;
            counterA = step % 128;
            char[] tChars;
            if (data != null) {
                step = counterA + 117;
                counterB = step % 128;
                // When this step is even, throw null raises a NullPointerException before anything
                // is decoded.
                if (step % 2 == 0) {
                    data.toCharArray();
                    throw null;
                }
                tChars = data.toCharArray();
            } else {
                tChars = null;
            }
            CipherState cursor = new CipherState();
            char[] dataSoFar = new char[size];
            cursor.position = 0;
            step = counterB + 99;
            counterA = step % 128;
            Throwable failure;
            decode:
            {
                while (cursor.position < size) {
                    int k = cursor.position;
                    // Each input char is offset by extraInt, and the raw input char is also stored
                    // in cursor.current before the reflected mapping.
                    dataSoFar[k] = (char) (extraInt + (cursor.current = tChars[k]));
                    char encoded = dataSoFar[k];
                    int key = charKey;
                    Map map;
                    char decoded;
                    try {
                        map = ReflectionCache.methodCache;
                        // Looked up once and cached under this key, so later chars skip getMethod.
                        Object method = map.get(-1863705128);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(11, (char) 0, 2362);
                            method = owner.getMethod("", int.class, int.class);
                            map.put(-1863705128, method);
                        }
                        // The reflected method maps the offset char code together with charKey to
                        // the output char.
                        decoded = (Character) ((Method) method).invoke(null, (int) encoded, key);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    dataSoFar[k] = decoded;
                    // This call takes the cursor as both arguments and must advance
                    // cursor.position, since the loop never increments it itself.
                    try {
                        Object method = map.get(-25434093);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(11, (char) 0, 1487);
                            byte seed = (byte) 0;
                            method = owner.getMethod(decodeName(seed, seed, seed), Object.class, Object.class);
                            map.put(-25434093, method);
                        }
                        ((Method) method).invoke(null, cursor, cursor);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    step = counterA + 81;
                    counterB = step % 128;
                }
                if (extraAmount > 0) {
                    step = counterA + 85;
                    counterB = step % 128;
                    // Left-rotates by extraAmount: for size 5 and shift 2, abcde becomes cdeab; a
                    // shift larger than size makes arraycopy throw IndexOutOfBoundsException.
                    cursor.shift = extraAmount;
                    char[] dataTemp = new char[size];
                    System.arraycopy(dataSoFar, 0, dataTemp, 0, size);
                    // Copies the first shift chars to the tail first, then the remaining chars to
                    // the front.
                    System.arraycopy(dataTemp, 0, dataSoFar, size - cursor.shift, cursor.shift);
                    System.arraycopy(dataTemp, cursor.shift, dataSoFar, 0, size - cursor.shift);
                }
                if (reverse) {
                    char[] dataTemp = new char[size];
                    cursor.position = 0;
                    while (cursor.position < size) {
                        int k = cursor.position;
                        // Fills dataTemp back to front, so position k takes the char at size - k -
                        // 1.
                        dataTemp[k] = dataSoFar[size - k - 1];
                        try {
                            Map map = ReflectionCache.methodCache;
                            Object method = map.get(-25434093);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(11, (char) 0, 1487);
                                byte seed = (byte) 0;
                                method = owner.getMethod(decodeName(seed, seed, seed), Object.class, Object.class);
                                map.put(-25434093, method);
                            }
                            ((Method) method).invoke(null, cursor, cursor);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                    dataSoFar = dataTemp;
                }
                String finalString = new String(dataSoFar);
                return finalString;
            }
            // Rethrows the cause unwrapped from InvocationTargetException when present, else the
            // failure itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Builds a method name from the name byte table.
    private static String decodeName(byte indexSeed, short valueSeed, int lengthSeed) {
        // With all seeds 0, the length is 1 and the value 99, so one byte is stored and returned
        // without reading the table; each step down in lengthSeed lengthens the name by 2.
        int value = valueSeed * 3 + 99;
        int length = 1 - lengthSeed * 2;
        byte[] table = nameBytes;
        int index = indexSeed * 2 + 4;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int k = 0;
        if (table == null) {
            // Only a null table reaches this; it replaces the start value with last minus index.
            value = -index + last;
            index++;
        }
        while (true) {
            bytes[k] = (byte) value;
            if (k == last) {
                // String(byte[], int hibyte) builds one char per byte with a zero high byte.
                return new String(bytes, 0);
            }
            byte next = table[index];
            index++;
            k++;
            // Each following byte subtracts the next table entry from the previous value.
            value = -next + value;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the throwable unchanged; the generic cast lets a checked throwable pass without a
        // throws clause.
        throw (T) thrown;
    }

}
