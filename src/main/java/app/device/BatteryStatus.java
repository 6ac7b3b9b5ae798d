/*
 * Reports whether the device is charging and what its battery level is, using Android's battery
 * APIs. The action, extra and service names these calls need are built at run time by decodeChars.
 * decodeChars reads a slice of the static char table and turns each char into a long and then a
 * char through three reflected methods. Those methods are looked up once and kept in
 * ReflectionCache.methodCache under fixed integer keys. The static initializer runs initTables
 * before any instance exists, and decodeName supplies the reflected method names from the name
 * byte table.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.lang.reflect.Method;
import java.util.Map;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

public class BatteryStatus {
    private static byte[] nameBytes;
    private static int nameSeed;
    /**
     * Both counters stay in 0..127 because every write takes a remainder mod 128; counterA is only
     * read in this class, so it keeps its initial 0.
     */
    private static int counterA = 0, counterB = 1;
    private static char[] charTable = new char[]{};
    /**
     * Passed unchanged as the base argument to the second reflected method for every decoded char.
     */
    private static long longKey = -4947146917818106345L;
    private Context context;

    static {
        initTables();
    }

    public BatteryStatus(Context context) {
        this.context = context;
    }

    public boolean isCharging() {
        // With a null receiver, registerReceiver registers nothing and returns the current sticky
        // Intent matching the filter, so this is a one-off read rather than a listener.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(                decodeChars(0, 37, (char) 0).intern())
        );

        // The default of -1 matches neither status constant, so a missing extra makes isCharging
        // return false.
        int status = batteryStatus.getIntExtra(decodeChars(37, 6, (char) 0).intern(), -1);

        // Status FULL is treated the same as CHARGING, so both report true.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public int getBatteryLevel() {
                // BATTERY_PROPERTY_CAPACITY gives the remaining capacity as an integer percentage;
                // the cast requires the returned service to be a BatteryManager.
                return ((BatteryManager) context.getSystemService(
                        decodeChars(43, 14, (char) 23979).intern()
                )).getIntProperty(
                        BatteryManager.BATTERY_PROPERTY_CAPACITY);
            
    }

    /**
     * Runs from the static initializer, so nameBytes and nameSeed are set before decodeName can
     * read them.
     */
    static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 139;
    }

    // Decodes size chars of the char table from offset on, using methods of runtime-loaded classes.
    private static String decodeChars(int offset, int size, char key) {
        try {
            CipherState cursor = new CipherState();
            // Holds one long per output char; the second loop narrows each to a char, keeping only
            // its low 16 bits.
            long[] keys = new long[size];
            Throwable failure;
            cursor.position = 0;
            decode:
            {
                while (cursor.position < size) {
                    int k = cursor.position;
                    counterB = (counterA + 119) % 128;
                    char encoded = charTable[offset + k];
                    Map map;
                    long value;
                    try {
                        map = ReflectionCache.methodCache;
                        // The reflected Method is looked up once and cached under this integer
                        // key; later calls reuse it without calling getMethod again.
                        Object method = map.get(-1300564195);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(10, (char) 0, 2035);
                            byte seed = (byte) 0;
                            // With all seeds 0, decodeName has length 1 and returns a one-char
                            // name without reading the table.
                            method = owner.getMethod(decodeName(seed, seed, seed), int.class);
                            map.put(-1300564195, method);
                        }
                        // Maps the encoded char, widened to int, to a long; invoke returns it
                        // boxed, hence the Long cast.
                        value = (Long) ((Method) method).invoke(null, (int) encoded);
                    } catch (Throwable e) {
                        failure = e;
                        // Any failure leaves the labeled block, skipping the string build, and
                        // falls through to the rethrow code after it.
                        break decode;
                    }
                    long position = cursor.position;
                    long base = longKey;
                    long next;
                    try {
                        Object method = map.get(5330223);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(11, (char) 7613, 1840);
                            String name = decodeName((byte) 0, 1, (short) 0);
                            method = owner.getMethod(name, long.class, long.class, long.class, int.class);
                            map.put(5330223, method);
                        }
                        // Combines the mapped value with the char's position, longKey and the key
                        // parameter to give that position's output code.
                        next = (Long) ((Method) method).invoke(null, value, position, base, (int) key);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    keys[k] = next;
                    // Neither loop increments cursor.position itself; this call receives the
                    // cursor as both arguments and must advance its position for the loop to end.
                    try {
                        Object method = map.get(-1263962631);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(11, (char) 62073, 1443))
                                    .getMethod("", Object.class, Object.class);
                            map.put(-1263962631, method);
                        }
                        ((Method) method).invoke(null, cursor, cursor);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                }
                char[] dataSoFar = new char[size];
                cursor.position = 0;
                while (cursor.position < size) {
                    int k = cursor.position;
                    // counterA stays 0 in this class, so step is always 105, which is odd, and the
                    // throw below is not reached.
                    int step = counterA + 105;
                    counterB = step % 128;
                    dataSoFar[k] = (char) keys[k];
                    try {
                        Map map = ReflectionCache.methodCache;
                        Object method = map.get(-1263962631);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(11, (char) 62073, 1443))
                                    .getMethod("", Object.class, Object.class);
                            map.put(-1263962631, method);
                        }
                        ((Method) method).invoke(null, cursor, cursor);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    if (step % 2 == 0) {
                        throw null;
                    }
                }
                return new String(dataSoFar);
            }
            // Method.invoke wraps failures in InvocationTargetException, so the underlying cause
            // is rethrown when there is one, else the throwable itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            // sneakyThrow lets checked throwables leave a method that declares none.
            throw sneakyThrow(t);
        }
    }

    // Builds a method name from the name byte table.
    private static String decodeName(byte lengthSeed, int valueSeed, short indexSeed) {
        // Each seed is scaled by 3; for example, seeds (0, 1, 0) give length 1, index 4 and value
        // 101, so the single stored byte is 101 and the table is never read.
        int length = lengthSeed * 3 + 1;
        int index = 4 - indexSeed * 3;
        int value = valueSeed * 3 + 98;
        byte[] table = nameBytes;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int k = 0;
        // Only a null table takes this branch, which shifts the start value by the index.
        if (table == null) {
            value += index;
            index++;
        }
        while (true) {
            // Each later byte adds the table entry at index to the running value; the loop exits
            // right after storing the byte at position length - 1.
            bytes[k] = (byte) value;
            if (k == last) {
                // The String(byte[], int hibyte) constructor builds each char from hibyte 0 and
                // one byte, so every byte becomes one char in 0..255.
                return new String(bytes, 0);
            }
            value += table[index];
            index++;
            k++;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
