/*
 * Gathers device facts by delegating to collector objects built from one Context, and exposes each
 * fact through a public getter. Each getter first advances the shared static counters callCounter
 * and callToggle modulo 128 and picks a branch by their parity, so this state is shared by every
 * instance and caller. invokeHidden works apart from the getters: it gets a text from decode,
 * builds an object reflectively from a code and that text, and passes it to a method of an object
 * returned by a static getter. decode resolves its helpers through decodeName and ReflectionCache.
 * Reflected members are stored in ReflectionCache.cache under fixed keys so later calls reuse
 * them, and failures are unwrapped to their cause and rethrown unchecked through rethrow.
 */
package app.device;

import android.content.Context;
import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

public class DeviceInfoHub {
    /**
     * Delta table read by decodeName; it is assigned in initKeys, which the static initializer
     * runs first.
     */
    private static byte[] nameBytes;
    private static int nameSeed;
    // Counters that steer the control flow of the methods below
    private static int decodeCounter;
    private static int decodeToggle;
    private static int callCounter;
    private static int callToggle;
    /**
     * Source characters for decode, which reads them from its offset argument onward.
     */
    private static char[] encodedChars;
    /**
     * Passed unchanged as the third argument of the reflected per-character transform, for every
     * character.
     */
    private static long decodeKey;

    /**
     * The field names do not match the types, so go by the type: telephony is a BatteryStatus,
     * network an NfcChecker, battery a BatteryReader, system a CameraInfoCollector and display a
     * DeviceInfoCollector.
     */
    private Context context;
    private FeatureDetector settings;
    private BatteryStatus telephony;
    private IdentityInfo jsonInfo;
    private NfcChecker network;
    private BatteryReader battery;
    private CameraInfoCollector system;
    private DeviceInfoCollector display;
    private SensorInfoCollector sensors;

    static {
        // initKeys runs before the counters are set, so nameBytes is ready before any decodeName
        // call; callCounter starts even and callToggle odd.
        initKeys();
        decodeCounter = 0;
        decodeToggle = 1;
        callCounter = 0;
        callToggle = 1;
        encodedChars = new char[]{};
        decodeKey = -208809570673933476L;
    }

    /**
     * Every collector gets the same Context except DeviceInfoCollector, which takes none; the
     * getters read only the collectors, never the stored context.
     */
    public DeviceInfoHub(Context context) {
        this.context = context;
        settings = new FeatureDetector(context);
        telephony = new BatteryStatus(context);
        jsonInfo = new IdentityInfo(context);
        network = new NfcChecker(context);
        battery = new BatteryReader(context);
        system = new CameraInfoCollector(context);
        display = new DeviceInfoCollector();
        sensors = new SensorInfoCollector(context);
    }

    // Builds an object from (200, decoded text + value) through cached reflection and hands it on
    public static void invokeHidden(long low, long high) {
        try {
            TextUtils.indexOf("", "");
            AndroidCharacter.getMirror('0');
            ViewConfiguration.getTapTimeout();
            ViewConfiguration.getKeyRepeatTimeout();
            android.os.Process.getElapsedCpuTime();
            View.MeasureSpec.getSize(0);
            // combineMeasuredStates(0, 0) is 0, so offset is 37; length and key are derived in the
            // same way, from platform values shifted right.
            int offset = 37 - View.combineMeasuredStates(0, 0);
            int length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 4;
            char key = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
            Object[] result = new Object[1];
            decode(offset, length, key, result);
            // The shift binds tighter than ^, so the suffix is low ^ (high << 32); for example low
            // 5 and high 1 give 5 ^ 4294967296 = 4294967301, appended in decimal.
            String message = ((String) result[0]).intern() + (low ^ high << 32);
            try {
                Object[] args = new Object[2];
                args[1] = message;
                // The reflected constructor takes (int, String), so the code goes first and the
                // message second.
                args[0] = 200;
                Map cache = ReflectionCache.cache;
                // The shared cache is checked first; only on a miss is the class resolved and the
                // constructor stored back under this key, so later calls skip resolution.
                Object constructor = cache.get(-1294680996);
                if (constructor == null) {
                    int nameOffset = 23 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    char nameKey = (char) (ViewConfiguration.getTapTimeout() >> 16);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    // The conditional is the signum of the packed position, added to 407 as the
                    // third resolve argument.
                    constructor = ((Class) ReflectionCache.resolve(nameOffset, nameKey,
                            407 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)))
                            .getDeclaredConstructor(int.class, String.class);
                    cache.put(-1294680996, constructor);
                }
                // newInstance takes the args array as its varargs, so args[0] and args[1] fill the
                // int and String parameters.
                Object instance = ((Constructor) constructor).newInstance(args);
                Object getter = cache.get(-1182876155);
                if (getter == null) {
                    getter = ((Class) ReflectionCache.resolve(24 - Color.blue(0),
                            (char) TextUtils.getCapsMode("", 0, 0), 430 - TextUtils.getCapsMode("", 0, 0)))
                            .getMethod("", null);
                    cache.put(-1182876155, getter);
                }
                // A null receiver invokes the getter as a static method; its return value becomes
                // the object that receives the new instance.
                Object target = ((Method) getter).invoke(null, null);
                Object[] callArgs = {instance};
                Object method = cache.get(1319075209);
                // The single parameter type of this method is itself resolved through
                // ReflectionCache, and the method is then cached like the constructor.
                if (method == null) {
                    method = ((Class) ReflectionCache.resolve(24 - (ViewConfiguration.getLongPressTimeout() >> 16),
                            (char) (Color.rgb(0, 0, 0) + 16777216), 430 - View.MeasureSpec.getSize(0)))
                            .getMethod("",
                            (Class) ReflectionCache.resolve((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 23,
                            (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            (android.os.Process.myTid() >> 22) + 407));
                    cache.put(1319075209, method);
                }
                ((Method) method).invoke(target, callArgs);
            } catch (Throwable e) {
                // Method.invoke and newInstance wrap exceptions thrown by the called code in an
                // InvocationTargetException, so the cause is thrown when present; other failures
                // pass through unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Advances the counters only after the reflective call succeeds; the modulo keeps
            // callToggle in 0..127.
            int next = callCounter + 39;
            callToggle = next % 128;
            int parity = next % 2;
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked or not, leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    // Decodes a string from encodedChars through reflective helpers
    private static void decode(int offset, int length, char key, Object[] result) {
        try {
            // CipherState carries the loop index; both passes read cursor.index and reset it to 0
            // before they start.
            CipherState cursor = new CipherState();
            // Holds one transformed long per character until the second pass narrows them to char.
            long[] values = new long[length];
            cursor.index = 0;
            Throwable failure;
            while (true) {
                int index = cursor.index;
                // The 8/90 test is simply index < length.
                if ((index < length ? 8 : 90) == 8) {
                    // offset + length must not exceed encodedChars.length, or this read fails.
                    char encoded = encodedChars[offset + index];
                    Map cache;
                    long mapped;
                    try {
                        // The char is widened to int to match the reflected int parameter, and the
                        // result comes back boxed as a Long.
                        Object[] args = {(int) encoded};
                        cache = ReflectionCache.cache;
                        Object method = cache.get(-1300564195);
                        if (method == null) {
                            float complexToFloat = TypedValue.complexToFloat(0);
                            Class owner = (Class) ReflectionCache.resolve(10
                                    - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                    (char) View.MeasureSpec.getMode(0), 2035 - KeyEvent.normalizeMetaState(0));
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] name = new Object[1];
                            // decodeName writes the method name into name[0]; this lookup and the
                            // four-argument one below differ only in the base, seedCopy here and
                            // seedCopy + 1 there.
                            decodeName(seed, seedCopy, (byte) seedCopy, name);
                            method = owner.getMethod((String) name[0], int.class);
                            cache.put(-1300564195, method);
                        }
                        mapped = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // The transform gets the mapped value, the character position, decodeKey and
                    // key widened to int, in the order of its long, long, long, int parameters.
                    long position = cursor.index;
                    long keyValue = decodeKey;
                    long decoded;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = keyValue;
                        args[1] = position;
                        args[0] = mapped;
                        Object method = cache.get(5330223);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.resolve(11
                                    - (ViewConfiguration.getTapTimeout() >> 16),
                                    (char) (7613 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                    ExpandableListView.getPackedPositionType(0L) + 1840);
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] name = new Object[1];
                            decodeName(seed, seedCopy, (byte) (seedCopy + 1), name);
                            String methodName = (String) name[0];
                            Class[] paramTypes = new Class[4];
                            Class<Long> longType = long.class;
                            paramTypes[0] = longType;
                            paramTypes[1] = longType;
                            paramTypes[2] = longType;
                            paramTypes[3] = int.class;
                            method = owner.getMethod(methodName, paramTypes);
                            cache.put(5330223, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // index was read before the advance call below, so each slot receives the
                    // result for its own character.
                    values[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        // Both arguments are the same cursor, and nothing else in this loop
                        // changes cursor.index, so the loop ends only if this call advances it.
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = cache.get(-1263962631);
                        if (method == null) {
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            method = ((Class) ReflectionCache.resolve((complexToFraction > 0.0F ? 1
                                    : complexToFraction == 0.0F ? 0 : -1) + 11,
                                    (char) (62073 - KeyEvent.keyCodeFromString("")),
                                    (ViewConfiguration.getScrollBarSize() >> 8) + 1443))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(-1263962631, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // These counter updates keep decodeCounter in 0..127 and have no effect on the
                    // decoded text.
                    int step = decodeToggle + 125;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    continue;
                }
                // The second pass narrows each long to char by keeping the low 16 bits; for
                // example 0x10041 becomes 0x0041.
                char[] chars = new char[length];
                // The index is reset so the same advance helper can drive the second pass.
                cursor.index = 0;
                while (true) {
                    int charIndex = cursor.index;
                    if ((charIndex < length ? 1 : 0) != 1) {
                        String text = new String(chars);
                        int step = decodeCounter + 27;
                        decodeToggle = step % 128;
                        int parity = step % 2;
                        // The text goes back through result[0] because the method returns nothing.
                        result[0] = text;
                        return;
                    }
                    int step = decodeToggle + 25;
                    decodeCounter = step % 128;
                    int parity = step % 2;
                    chars[charIndex] = (char) (int) values[charIndex];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map cache = ReflectionCache.cache;
                        // This is the same cache key as in the first pass, so a helper resolved
                        // there is reused here.
                        Object method = cache.get(-1263962631);
                        if (method == null) {
                            int nameOffset = 11 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            method = ((Class) ReflectionCache.resolve(nameOffset,
                                    (char) (62074 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                    1443 - (ViewConfiguration.getJumpTapTimeout() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(-1263962631, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                }
                // Reached only by breaking out of the inner loop after a failure; the normal path
                // returns inside that loop.
                break;
            }
            // failure holds whichever reflective call threw; its cause is thrown first, which
            // unwraps the InvocationTargetException from Method.invoke.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the static IdentityInfo.getSerialNumber value when callCounter + 11 is odd and then
     * callToggle + 29 is even. From callCounter 0: step is 11, callToggle becomes 11, next is 40,
     * callCounter becomes 40 and the serial is returned.
     */
    public String getSerialNumber() {
        int step = callCounter + 11;
        callToggle = step % 128;
        if ((step % 2 == 0 ? 25 : 17) == 17) {
            String serial = IdentityInfo.getSerialNumber();
            int next = callToggle + 29;
            callCounter = next % 128;
            if ((next % 2 != 0 ? 77 : 42) == 42) {
                return serial;
            }
            throw null;
        }
        IdentityInfo.getSerialNumber();
        throw null;
    }

    /**
     * Returns BatteryStatus.getBatteryLevel when callToggle + 87 is even. With callToggle 1 the
     * step is 88, callCounter becomes 88, and callToggle becomes (88 + 91) mod 128 = 51.
     */
    public int getBatteryLevel() {
        int step = callToggle + 87;
        callCounter = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            int level = telephony.getBatteryLevel();
            int next = callCounter + 91;
            callToggle = next % 128;
            int parity = next % 2;
            return level;
        }
        telephony.getBatteryLevel();
        throw null;
    }

    /**
     * Calls IdentityInfo.dispatch with no arguments, a fixed pair of codes and the low 32 bits of
     * the current time; the string is returned when callCounter + 121 is odd.
     */
    public String getLocale() {
        int step = callCounter + 121;
        callToggle = step % 128;
        if ((step % 2 == 0 ? 43 : 17) != 43) {
            return (String) IdentityInfo.dispatch(new Object[0], 255984989, -255984989,
                    (int) System.currentTimeMillis());
        }
        String locale = (String) IdentityInfo.dispatch(new Object[0], 255984989, -255984989,
                (int) System.currentTimeMillis());
        throw null;
    }

    /**
     * Both counter updates start from callCounter, since the first one writes only callToggle; the
     * width from DeviceInfoCollector is returned when callCounter + 43 is odd.
     */
    public int getScreenWidth() {
        int step = callCounter + 125;
        callToggle = step % 128;
        int parity = step % 2;
        int width = display.getScreenWidth();
        int next = callCounter + 43;
        callToggle = next % 128;
        if ((next % 2 == 0 ? 16 : 19) != 16) {
            return width;
        }
        int crash = 27 / 0;
        return width;
    }

    /**
     * The result is CameraInfoCollector.getStoredLong, not a clock reading, and it is returned
     * when callToggle + 79 is even.
     */
    public long getUptime() {
        int step = callToggle + 79;
        callCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            long uptime = system.getStoredLong();
            int next = callToggle + 109;
            callCounter = next % 128;
            int parity = next % 2;
            return uptime;
        }
        system.getStoredLong();
        throw null;
    }

    /**
     * A straight delegation to the static IdentityInfo.getOsVersion; no branch depends on the
     * counters here.
     */
    public String getOsVersion() {
        int step = callToggle + 91;
        callCounter = step % 128;
        int parity = step % 2;
        String version = IdentityInfo.getOsVersion();
        int next = callCounter + 117;
        callToggle = next % 128;
        int nextParity = next % 2;
        return version;
    }

    /**
     * The result is NfcChecker.isNfcEnabled, returned through the branch taken when callCounter +
     * 41 is odd.
     */
    public boolean isCharging() {
        int step = callCounter + 41;
        callToggle = step % 128;
        boolean enabled;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            enabled = network.isNfcEnabled();
        } else {
            enabled = network.isNfcEnabled();
            int crash = 8 / 0;
        }
        return enabled;
    }

    /**
     * Returns DeviceInfoCollector.getTotalMemory; the counters are updated but not tested.
     */
    public long getTotalMemory() {
        int step = callCounter + 73;
        callToggle = step % 128;
        int parity = step % 2;
        long memory = display.getTotalMemory();
        int next = callCounter + 101;
        callToggle = next % 128;
        int nextParity = next % 2;
        return memory;
    }

    /**
     * The result is FeatureDetector.isSupported, returned without a parity test.
     */
    public boolean isRooted() {
        int step = callCounter + 3;
        callToggle = step % 128;
        int parity = step % 2;
        boolean rooted = settings.isSupported();
        int next = callToggle + 79;
        callCounter = next % 128;
        int nextParity = next % 2;
        return rooted;
    }

    /**
     * The result is BatteryReader.read, returned without a parity test.
     */
    public long getFreeStorage() {
        int step = callToggle + 93;
        callCounter = step % 128;
        int parity = step % 2;
        long storage = battery.read();
        int next = callToggle + 83;
        callCounter = next % 128;
        int nextParity = next % 2;
        return storage;
    }

    /**
     * Returns BatteryStatus.isCharging when callCounter + 51 is odd.
     */
    public boolean isEmulator() {
        int step = callCounter + 51;
        callToggle = step % 128;
        if ((step % 2 == 0 ? 33 : 4) == 4) {
            return telephony.isCharging();
        }
        telephony.isCharging();
        throw null;
    }

    /**
     * Returns the static IdentityInfo.getCarrierName value when callCounter + 37 is odd and
     * callToggle + 69 is even. An odd first step leaves callToggle odd, so the second sum is then
     * even and that test passes as well.
     */
    public String getCarrierName() {
        int step = callCounter + 37;
        callToggle = step % 128;
        String carrier;
        if ((step % 2 == 0 ? 53 : 54) != 54) {
            carrier = IdentityInfo.getCarrierName();
            int crash = 90 / 0;
        } else {
            carrier = IdentityInfo.getCarrierName();
        }
        int next = callToggle + 69;
        callCounter = next % 128;
        if ((next % 2 != 0 ? 71 : 36) != 36) {
            int crash = 44 / 0;
            return carrier;
        }
        return carrier;
    }

    /**
     * Returns CameraInfoCollector.getStoredInt when callToggle + 31 is even.
     */
    public int getCameraCount() {
        int step = callToggle + 75;
        callCounter = step % 128;
        int parity = step % 2;
        int count = system.getStoredInt();
        int next = callToggle + 31;
        callCounter = next % 128;
        if ((next % 2 != 0 ? 6 : 75) != 75) {
            int crash = 16 / 0;
            return count;
        }
        return count;
    }

    /**
     * Unlike the static IdentityInfo calls, this one uses the instance built in the constructor
     * and calls its toJson.
     */
    public JSONObject getDeviceJson() {
        int step = callToggle + 17;
        callCounter = step % 128;
        int parity = step % 2;
        JSONObject object = jsonInfo.toJson();
        int next = callCounter + 105;
        callToggle = next % 128;
        int nextParity = next % 2;
        return object;
    }

    /**
     * Returns CameraInfoCollector.getStoredLongValue when callToggle + 9 is even.
     */
    public long getBootTime() {
        int step = callCounter + 21;
        callToggle = step % 128;
        int parity = step % 2;
        long bootTime = system.getStoredLongValue();
        int next = callToggle + 9;
        callCounter = next % 128;
        if ((next % 2 != 0 ? 0 : 1) == 1) {
            return bootTime;
        }
        throw null;
    }

    /**
     * Returns CameraInfoCollector.hasFlashCamera when callCounter + 11 and then callCounter + 117
     * are both odd; an even callCounter meets both tests.
     */
    public boolean isEmulatorFlash() {
        int step = callCounter + 11;
        callToggle = step % 128;
        if ((step % 2 == 0 ? 0 : 1) == 1) {
            boolean flash = system.hasFlashCamera();
            int next = callCounter + 117;
            callToggle = next % 128;
            if ((next % 2 == 0 ? 13 : 61) != 13) {
                return flash;
            }
            throw null;
        }
        system.hasFlashCamera();
        throw null;
    }

    /**
     * Returns SensorInfoCollector.collect through the branch taken when callCounter + 75 is odd.
     */
    public JSONObject getExtras() {
        int step = callCounter + 75;
        callToggle = step % 128;
        JSONObject extras;
        if ((step % 2 == 0 ? 60 : 1) != 1) {
            extras = sensors.collect();
            int crash = 56 / 0;
        } else {
            extras = sensors.collect();
        }
        return extras;
    }

    /**
     * A straight delegation to the static IdentityInfo.getManufacturer; the counters are updated
     * but not tested.
     */
    public String getManufacturer() {
        int step = callToggle + 117;
        callCounter = step % 128;
        int parity = step % 2;
        String manufacturer = IdentityInfo.getManufacturer();
        int next = callToggle + 73;
        callCounter = next % 128;
        int nextParity = next % 2;
        return manufacturer;
    }

    /**
     * Returns the static IdentityInfo.getBrand value when callToggle + 29 is even.
     */
    public String getBrand() {
        int step = callToggle + 29;
        callCounter = step % 128;
        if ((step % 2 != 0 ? 14 : 5) == 5) {
            String brand = IdentityInfo.getBrand();
            int next = callCounter + 83;
            callToggle = next % 128;
            int parity = next % 2;
            return brand;
        }
        IdentityInfo.getBrand();
        throw null;
    }

    // Builds a member name from nameBytes
    private static void decodeName(int start, int count, short base, Object[] result) {
        // The first delta read is nameBytes[start * 2 + 4], and the following deltas come from
        // consecutive entries after it.
        int index = start * 2 + 4;
        // The output holds 1 - 3 * count bytes, so count 0 gives one byte, and a positive count
        // gives a negative size and a NegativeArraySizeException.
        int length = 1 - count * 3;
        // The first byte is base * 3 + 98, and each later byte is the previous value plus the next
        // delta, truncated to a byte.
        int value = base * 3 + 98;
        byte[] source = nameBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (source == null) {
            index++;
            pos = 0;
            value = last + value;
        } else {
            pos = 0;
        }
        while (true) {
            // The byte is written before the end check, so a one-byte result never reads
            // nameBytes.
            out[pos] = (byte) value;
            if (pos == last) {
                // The hibyte form of the String constructor maps each byte b to char (b & 0xff),
                // so bytes above 127 become chars 128..255.
                result[0] = new String(out, 0);
                return;
            }
            byte delta = source[index];
            pos++;
            index++;
            value = delta + value;
        }
    }

    /**
     * Assigns nameBytes and nameSeed; the static initializer calls it before setting any counter.
     */
    static void initKeys() {
        nameBytes = new byte[]{};
        nameSeed = 37;
    }

    /**
     * Under erasure the cast to T is unchecked, and T is inferred as RuntimeException at the call
     * sites, so the original Throwable passes through unchanged. The declared return type lets
     * callers write throw rethrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
