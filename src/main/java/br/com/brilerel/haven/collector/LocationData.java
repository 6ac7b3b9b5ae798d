/*
 * Gathers location-related device data through three collectors that the constructor creates: a
 * Wi-Fi scan receiver, a cell info collector and a location reporter. getERBInfo returns the cell
 * collector's JSON at once. getGPSInfo and getWifiInfo reflectively build an adapter from this
 * instance and the caller's CallBack, then hand it to the location reporter or the Wi-Fi scanner.
 * The static runLocationCheck builds a message from decodeString output and two numbers, wraps it
 * in a reflectively constructed record and passes it to a reflectively obtained receiver. Every
 * reflective member is memoized in the shared ReflectionCache.cache, and the static counters are
 * updated as side effects along the way.
 */
package br.com.brilerel.haven.collector;

import app.device.CellInfoCollector;
import io.unico.sdk.capture.CipherState;
import HS.LocationReporter;
import io.unico.sdk.capture.ReflectionCache;
import app.device.WifiScanReceiver;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresPermission;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

@KeepName
@KeepPublicClassMembers
public final class LocationData {
    /**
     * Byte table read by decodeSymbol; it is set only by initDecodeTable, which runs from the
     * static initializer.
     */
    private static byte[] decodeTable;
    private static int decodeSeed;

    static {
        // The static fields below are declared after this block but have no initializers, so the
        // values assigned here are the ones that stay.
        initDecodeTable();
        cursorA = 0;
        cursorB = 1;
        indexSeed1 = 0;
        indexSeed2 = 1;
        keyHash = 33978747;
    }
    private static int indexSeed1;
    private static int indexSeed2;
    private static int keyHash;
    private static int cursorA;
    private static int cursorB;

    /**
     * Each collector gets the same Context; all three exist before any getter can be called, so
     * the getters never see a null provider.
     */
    public LocationData(Context context) {
        wifiProvider = new WifiScanReceiver(context);
        erbProvider = new CellInfoCollector(context);
        gpsProvider = new LocationReporter(context);
    }
    private WifiScanReceiver wifiProvider;
    private CellInfoCollector erbProvider;
    private LocationReporter gpsProvider;


    public static void runLocationCheck(long nonce, long deviceTime) {
        try {
            TextUtils.lastIndexOf("", '0', 0);
            SystemClock.uptimeMillis();
            TextUtils.lastIndexOf("", '0');
            KeyEvent.getDeadChar(0, 0);
            ImageFormat.getBitsPerPixel(0);
            ViewConfiguration.getZoomControlsTimeout();
            // length, charOffset and rotation are derived from platform calls and passed into
            // decodeString; its result comes back through temp[0].
            int length = TextUtils.lastIndexOf("", '0', 0, 0) + 6;
            int charOffset = 265 - (ViewConfiguration.getEdgeSlop() >> 16);
            int rotation = (ViewConfiguration.getTapTimeout() >> 16) + 4;
            Object[] temp = new Object[1];
            decodeString("", length, charOffset, rotation, true, temp);

            // The shift moves deviceTime's low 32 bits into the high half and drops the rest, then
            // XOR mixes in nonce; for example nonce 5 and deviceTime 1 give 4294967296 ^ 5 =
            // 4294967301, which is appended in decimal.
            String message = ((String) temp[0]).intern() + (nonce ^ (deviceTime << 32));
            try {
                // Argument order follows the (int, String) constructor requested below: slot 0
                // holds the autoboxed 205 and slot 1 holds the message.
                Object[] constructorArgs = new Object[2];
                constructorArgs[1] = message;
                constructorArgs[0] = 205;
                Map map = ReflectionCache.cache;
                Object constructor = map.get(-1294680996);
                if (constructor == null) {
                    int offset = 23 - KeyEvent.keyCodeFromString("");
                    char key = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    constructor = ((Class) ReflectionCache.loadClass(offset, key,
                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 406))
                            .getDeclaredConstructor(int.class, String.class);
                    map.put(-1294680996, constructor);
                }
                // The record is the one argument later passed to the sender method.
                Object record = ((Constructor) constructor).newInstance(constructorArgs);

                // The getter is invoked with a null target, so it must be a static no-argument
                // method; its return value becomes the receiver of the sender call.
                Object getter = map.get(-1182876155);
                if (getter == null) {
                    int offset = ExpandableListView.getPackedPositionChild(0L) + 25;
                    float maxVolume = AudioTrack.getMaxVolume();
                    getter = ((Class) ReflectionCache.loadClass(offset,
                            (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                            430 - (ViewConfiguration.getJumpTapTimeout() >> 16))).getMethod("", (Class[]) null);
                    map.put(-1182876155, getter);
                }
                Object receiver = ((Method) getter).invoke(null, (Object[]) null);
                Object[] invokeArgs = {record};
                // The sender's single parameter type is itself resolved through loadClass, so the
                // lookup succeeds only if that class matches the record's type or a supertype of
                // it.
                Object sender = map.get(1319075209);
                if (sender == null) {
                    int offset = 24 - Color.alpha(0);
                    char key = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    sender = ((Class) ReflectionCache.loadClass(offset, key,
                            431 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)))
                            .getMethod("",
                            (Class) ReflectionCache.loadClass(23 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                            (char) (TextUtils.indexOf("", '0', 0) + 1),
                            407 - (ViewConfiguration.getFadingEdgeLength() >> 16)));
                    map.put(1319075209, sender);
                }
                ((Method) sender).invoke(receiver, invokeArgs);
            } catch (Throwable e) {
                // Unwraps the InvocationTargetException produced by the reflective construction or
                // invocations, so the underlying exception is what leaves the method.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Advances the static counter pair; nothing in this method reads the result.
            int next = indexSeed1 + 61;
            indexSeed2 = next % 128;
        } catch (Throwable throwable) {
            // Lets checked exceptions escape a method that declares none.
            throw sneakyThrow(throwable);
        }
    }

    // Decodes an obfuscated string and stores the result in ref[0].
    private static void decodeString(String value, int length, int charOffset, int rotation, boolean reverse, Object[] ref) {
        try {
            char[] encoded;
            // encoded stays null when value is null; the per-character loop below reads
            // encoded[pos], so it must hold at least length characters.
            if (value != null) {
                encoded = value.toCharArray();
                cursorB = (cursorA + 89) % 128;
            } else {
                encoded = null;
            }
            // The state object carries index, current and shift between this method and the
            // reflective advance method; the loop bodies never increment state.index themselves,
            // so each loop ends only because advance moves it forward.
            CipherState state = new CipherState();
            char[] output = new char[length];
            state.index = 0;
            cursorB = (cursorA + 19) % 128;
            while (state.index < length) {
                cursorB = (cursorA + 53) % 128;
                int pos = state.index;
                // Each output character starts as charOffset plus the encoded character, and that
                // encoded character is also recorded in state.current.
                output[pos] = (char) (charOffset + (state.current = encoded[pos]));
                // map is declared outside the first try so the advance lookup in the second try
                // reuses the cache reference obtained there.
                Map map;
                try {
                    Object[] args = new Object[2];
                    // The transform is a static (int, int) method: slot 0 holds the current
                    // character code and slot 1 holds keyHash. Its boxed Character result replaces
                    // output[pos].
                    args[1] = keyHash;
                    args[0] = (int) output[pos];
                    map = ReflectionCache.cache;
                    Object transform = map.get(-1863705128);
                    if (transform == null) {
                        int offset = 11 - Color.alpha(0);
                        char key = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class owner = (Class) ReflectionCache.loadClass(offset, key,
                                (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 2362);
                        transform = owner.getMethod("", int.class, int.class);
                        map.put(-1863705128, transform);
                    }
                    output[pos] = (Character) ((Method) transform).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = new Object[2];
                    // Both arguments are the same state object; advance receives it twice and is
                    // invoked with a null target, so it is static.
                    args[1] = state;
                    args[0] = state;
                    Object advance = map.get(-25434093);
                    if (advance == null) {
                        int offset = 10 - TextUtils.indexOf("", '0', 0);
                        char key = (char) (Color.rgb(0, 0, 0) + 16777216);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class owner = (Class) ReflectionCache.loadClass(offset, key,
                                (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1486);
                        byte seed = (byte) 0;
                        Object[] methodName = new Object[1];
                        // The name of the advance method is not written out but produced by
                        // decodeSymbol into methodName[0] before getMethod looks it up.
                        decodeSymbol(seed, seed, seed, methodName);
                        advance = owner.getMethod((String) methodName[0], Object.class, Object.class);
                        map.put(-25434093, advance);
                    }
                    ((Method) advance).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Rotates output left by rotation places: with length 5, rotation 2 and "abcde",
            // shifted[0..2) goes to output[3..5) and shifted[2..5) goes to output[0..3), giving
            // "cdeab". rotation must not exceed length, or arraycopy throws.
            if (rotation > 0) {
                cursorB = (cursorA + 69) % 128;
                // state.shift records the rotation so the reflective advance method can see it as
                // well.
                state.shift = rotation;
                char[] shifted = new char[length];
                System.arraycopy(output, 0, shifted, 0, length);
                System.arraycopy(shifted, 0, output, length - state.shift, state.shift);
                System.arraycopy(shifted, state.shift, output, 0, length - state.shift);
            }
            if (reverse) {
                char[] reversed = new char[length];
                state.index = 0;
                cursorA = (cursorB + 89) % 128;
                while (state.index < length) {
                    int pos = state.index;
                    // The branch depends on the parity of cursorB + 113; cursorB is not changed
                    // inside this loop, so every pass takes the same branch.
                    int step = cursorB + 113;
                    cursorA = step % 128;
                    if (step % 2 == 0) {
                        // This branch mirrors the array, so "cdeab" becomes "baedc".
                        reversed[pos] = output[length - pos - 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map map = ReflectionCache.cache;
                            Object advance = map.get(-25434093);
                            if (advance == null) {
                                Class owner = (Class) ReflectionCache.loadClass(10
                                        - android.os.Process.getGidForName(""),
                                        (char) TextUtils.indexOf("", "", 0),
                                        android.os.Process.getGidForName("") + 1488);
                                byte seed = (byte) 0;
                                Object[] methodName = new Object[1];
                                decodeSymbol(seed, seed, seed, methodName);
                                advance = owner.getMethod((String) methodName[0], Object.class, Object.class);
                                map.put(-25434093, advance);
                            }
                            ((Method) advance).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } else {
                        reversed[pos] = output[length % pos << 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map map = ReflectionCache.cache;
                            Object advance = map.get(-25434093);
                            if (advance == null) {
                                Class owner = (Class) ReflectionCache.loadClass(Color.argb(0, 0, 0, 0) + 11,
                                        (char) (-1 - ImageFormat.getBitsPerPixel(0)),
                                        android.os.Process.getGidForName("") + 1488);
                                byte seed = (byte) 0;
                                Object[] methodName = new Object[1];
                                decodeSymbol(seed, seed, seed, methodName);
                                advance = owner.getMethod((String) methodName[0], Object.class, Object.class);
                                map.put(-25434093, advance);
                            }
                            ((Method) advance).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                }
                // The reversed copy replaces output only when reverse is true; otherwise the
                // rotated characters are used as they are.
                output = reversed;
            }
            // The result goes back through the one-element array, because the method returns void;
            // callers read ref[0].
            ref[0] = new String(output);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public JSONObject getERBInfo() {
        // Both branches return the cell info collector's JSON, built synchronously from the
        // provider created in the constructor.
        int next = indexSeed1 + 109;
        indexSeed2 = next % 128;
        JSONObject json;
        if (next % 2 != 0) {
            json = erbProvider.toJson();
        } else {
            json = erbProvider.toJson();
            int unused = 70 / 0;
        }
        return json;
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    public void getGPSInfo(final CallBack callBack) {
        try {
            LocationReporter reporter = gpsProvider;
            LocationReporter.LocationCallback locationCallback;
            try {
                // The adapter constructor takes (LocationData, CallBack): slot 0 holds this
                // instance and slot 1 holds the caller's callback, so the adapter can reach both.
                Object[] args = new Object[2];
                args[1] = callBack;
                args[0] = this;
                Map map = ReflectionCache.cache;
                Object constructor = map.get(-596866814);
                if (constructor == null) {
                    constructor = ((Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay() >> 16) + 51,
                            (char) Color.blue(0), 170 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                            .getDeclaredConstructor(LocationData.class, CallBack.class);
                    map.put(-596866814, constructor);
                }
                // The instance is cast to LocationReporter.LocationCallback, so the resolved class
                // must be of that type, or the cast throws ClassCastException.
                locationCallback = (LocationReporter.LocationCallback) ((Constructor) constructor).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The adapter is handed to the reporter that the constructor created; any location
            // data reaches the caller only through the adapter, not as a return value.
            reporter.requestLocation(locationCallback);
            // Updates the static counter pair after the request has been made.
            int next = indexSeed2 + 33;
            indexSeed1 = next % 128;
            if (next % 2 != 0) {
                int unused = 76 / 0;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"})
    public void getWifiInfo(final CallBack callBack) {
        try {
            WifiScanReceiver receiver = wifiProvider;
            WifiScanReceiver.ResultListener scanListener;
            try {
                Object[] args = new Object[2];
                args[1] = callBack;
                // As in getGPSInfo, the adapter receives this instance and the callback, and is
                // cast to WifiScanReceiver.ResultListener, so the resolved class must be of that
                // type.
                args[0] = this;
                Map map = ReflectionCache.cache;
                Object constructor = map.get(1019270156);
                if (constructor == null) {
                    constructor = ((Class) ReflectionCache.loadClass(android.os.Process.getGidForName("") + 52,
                            (char) (2021 - (ViewConfiguration.getLongPressTimeout() >> 16)), Color.alpha(0) + 119))
                            .getDeclaredConstructor(LocationData.class, CallBack.class);
                    map.put(1019270156, constructor);
                }
                scanListener = (WifiScanReceiver.ResultListener) ((Constructor) constructor).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The scan is started with the adapter as its listener; the method returns nothing, so
            // results can only come back through that listener.
            receiver.startScan(scanListener);
            // Same counter update as in runLocationCheck.
            int next = indexSeed1 + 61;
            indexSeed2 = next % 128;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds a string one byte at a time: the first byte is keyA * 4 + 99, and each later byte
     * subtracts the next decodeTable entry, starting at index strength * 4 + 4. The length is 1 -
     * resultLength * 4, so resultLength must be at most 0; for example, -1 gives 5 bytes. If the
     * table were null, the start value would first be negated and offset by the starting index.
     */
    private static void decodeSymbol(byte keyA, short strength, short resultLength, Object[] buffer) {
        int loopCounter = strength * 4 + 4;
        int loopLimit = 1 - resultLength * 4;
        int accumulator = keyA * 4 + 99;
        byte[] sequence = decodeTable;
        byte[] output = new byte[loopLimit];
        int index = 0;
        if (sequence == null) {
            accumulator = -accumulator + loopCounter++;
        }
        while (true) {
            output[index] = (byte) accumulator;
            if (++index == loopLimit) {
                break;
            }
            byte step = sequence[loopCounter];
            loopCounter++;
            accumulator = -step + accumulator;
        }
        // The String(byte[], int) constructor with a high byte of 0 turns each byte into a char
        // whose upper 8 bits are zero.
        buffer[0] = new String(output, 0);
    }

    /**
     * Runs from the static initializer before the counters are set, so decodeTable is non-null by
     * the time decodeSymbol can run.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeSeed = 46;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Single-method interface, so callers can pass a lambda; getGPSInfo and getWifiInfo hand it to
     * the adapters they construct.
     */
    public interface CallBack {
        void onGetInfo(JSONObject data);
    }
}
