/*
 * Builds a list of JSON device profile sections for a context, adding location and mobile network
 * sections only after a chain of runtime permission checks and always adding sensor, hardware,
 * camera and local threat sections. Each permission name and JSON key is produced at call time by
 * decode, which fills a one-element out array that the caller casts and interns. Helper methods
 * used inside decode are found by reflection once and kept in the shared ReflectionCache map, so
 * later calls reuse them. The static counters are stepped modulo 128 across decode, hasPermission
 * and collectProfiles, so they carry state from one call to the next.
 */
package br.com.brilerel.haven.deviceprofiling;

import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleCollectors {
    /**
     * Step counters for decode: each update adds a constant to one counter and stores the sum
     * modulo 128 in the other, so after the first update the written counter holds a value in
     * 0..127.
     */
    private static int decodeCounter = 0;
    private static int decodeShadowCounter = 1;
    /**
     * Key values read only in decode's final XOR step, where each is first XORed with the 64-bit
     * mask 0x5d635de1ded534aaL.
     */
    private static long decodeKeyLong = 6729325492909192362L;
    /**
     * Step counters for hasPermission and collectProfiles, updated the same way as the decode pair
     * and kept in 0..127 once written.
     */
    private static int flowCounter = 1;
    private static int flowShadowCounter = 0;
    private static char decodeKeyChar = '\uC6B1';
    private static int decodeKeyInt = -556452694;

    /**
     * Produces a string as long as encoded and stores it in out[0] instead of returning it, so out
     * needs at least one slot. keyMask is XORed into the first key char and seedShift is added to
     * the third seed char before the loop, so the seed must have at least three chars. A null
     * encoded, key or seed fails at the first length read, and the error is rethrown unchecked.
     */
    private static void decode(char keyMask, String encoded, int seedShift, String seed, String key, Object[] out) {
        try {
            Object keySource;
            if (key == null) {
                keySource = key;
            } else {
                int step = decodeCounter + 53;
                decodeShadowCounter = step % 128;
                int parity = step % 2;
                keySource = key.toCharArray();
            }
            char[] keyChars = (char[]) keySource;
            Object seedSource;
            if (seed != null) {
                int step = decodeCounter + 105;
                decodeShadowCounter = step % 128;
                if (step % 2 == 0) {
                    seedSource = seed.toCharArray();
                    int trap = 9 / 0;
                } else {
                    seedSource = seed.toCharArray();
                }
            } else {
                seedSource = seed;
            }
            char[] seedChars = (char[]) seedSource;
            Object encodedSource = encoded != null ? encoded.toCharArray() : encoded;
            char[] encodedChars = (char[]) encodedSource;
            // decodeState holds the loop index i and the value written by a reflective helper; the
            // helpers read and update this object in place.
            CipherState decodeState = new CipherState();
            int keyLength = keyChars.length;
            char[] keyTable = new char[keyLength];
            int seedLength = seedChars.length;
            char[] stateTable = new char[seedLength];
            // keyTable and stateTable are rewritten every round, so they begin as copies of the
            // inputs.
            System.arraycopy(keyChars, 0, keyTable, 0, keyLength);
            System.arraycopy(seedChars, 0, stateTable, 0, seedLength);
            keyTable[0] ^= keyMask;
            stateTable[2] += (char) seedShift;
            int length = encodedChars.length;
            char[] decoded = new char[length];
            decodeState.i = 0;
            while (decodeState.i < length) {
                Map<Object, Object> methods;
                int tableIndex;
                try {
                    Object[] args = {decodeState};
                    // Each helper Method is resolved once and stored in the shared cache under a
                    // fixed integer id, so later rounds and later decode calls skip loadClass and
                    // getMethod.
                    methods = ReflectionCache.cache;
                    Object method = methods.get(-1110874934);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(426 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                (char) (35984 - Color.red(0)), View.resolveSize(0, 0) + 23))
                                .getMethod("", Object.class);
                        methods.put(-1110874934, method);
                    }
                    // The first helper picks, from the current decodeState, the stateTable index
                    // read in this round.
                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException, so
                    // the cause is rethrown when present to surface the real failure; otherwise
                    // the reflection error itself propagates.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int swapIndex;
                try {
                    Object[] args = {decodeState};
                    Object method = methods.get(-926236366);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(449 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                (ViewConfiguration.getEdgeSlop() >> 16) + 23)).getMethod("", Object.class);
                        methods.put(-926236366, method);
                    }
                    // The second helper picks the slot that this round overwrites in both tables.
                    swapIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // keyTable[i % 4] cycles through the first four key positions; for example, i = 5
                // reads keyTable[1]. The scaled key char and the chosen state char go to a helper
                // that updates decodeState, whose value field is read back below.
                int keyProduct = keyTable[decodeState.i % 4] * 32718;
                char stateChar = stateTable[tableIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) stateChar;
                    args[1] = keyProduct;
                    args[0] = decodeState;
                    Object method = methods.get(-374487904);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(564 - (ViewConfiguration.getLongPressTimeout() >> 16), (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16)
                                + 53999),
                                23 - (KeyEvent.getMaxKeyCode() >> 16));
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        method = owner.getMethod("", parameterTypes);
                        methods.put(-374487904, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The fourth helper combines the scaled key char at swapIndex with the same state
                // char and returns the replacement state char.
                int swapProduct = keyTable[swapIndex] * 32718;
                char swapChar = stateTable[tableIndex];
                char mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) swapChar;
                    args[0] = swapProduct;
                    Object method = methods.get(-1140841780);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(290 - TextUtils.indexOf("", "", 0),
                                (char) (ViewConfiguration.getWindowTouchSlop() >> 8), TextUtils.lastIndexOf("", '0', 0, 0) + 23);
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = owner.getMethod("", parameterTypes);
                        methods.put(-1140841780, method);
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Both tables are updated before the output char is made, so each round's output
                // depends on every earlier round, and reordering these steps changes every later
                // char.
                stateTable[swapIndex] = mixed;
                keyTable[swapIndex] = decodeState.value;
                int position = decodeState.i;
                char encodedChar = encodedChars[position];
                // The output char is the updated key char XOR the encoded char XOR the three
                // masked constants, cut down to 16 bits.
                long combined = keyTable[swapIndex] ^ encodedChar ^ (decodeKeyLong ^ 0x5d635de1ded534aaL);
                decoded[position] = (char) (int) ((int) (decodeKeyInt ^ 0x5d635de1ded534aaL) ^ combined
                        ^ (char) (int) (decodeKeyChar ^ 0x5d635de1ded534aaL));
                decodeState.i = position + 1;
            }
            String result = new String(decoded);
            // The counter pair is advanced only after a full pass, before the result is published.
            int step = decodeShadowCounter + 23;
            decodeCounter = step % 128;
            int parity = step % 2;
            out[0] = result;
        } catch (Throwable thrown) {
            // Lets checked throwables from the reflective calls leave a method that declares no
            // throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns true only when ContextCompat reports the permission as granted, which is the value 0
     * (PackageManager.PERMISSION_GRANTED); a denied result is negative and falls through to false.
     */
    private static boolean hasPermission(Context context, String permission) {
        int step = flowCounter + 13;
        flowShadowCounter = step % 128;
        int parity = step % 2;
        boolean granted = false;
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        if (parity != 0) {
            int trap = 8 / 0;
            if (permissionState == 0) {
                return true;
            }
        } else if (permissionState == 0) {
            return true;
        }
        step = flowShadowCounter + 39;
        flowCounter = step % 128;
        parity = step % 2;
        return granted;
    }

    /**
     * The cast to T is erased at runtime, so any Throwable is thrown as it is while the compiler
     * sees no checked exception; the RuntimeException return type lets callers write throw before
     * the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gathers each profile section in a fixed order and never throws for a missing location or
     * client threat section; null sections are removed before returning.
     */
    protected static ArrayList<JSONObject> collectProfiles(Context context) {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        int step;
        int parity;
        // decoded is reallocated before every decode call so no name from an earlier call can be
        // left in out[0]; intern only yields the canonical copy of the string.
        Object[] decoded = new Object[1];
        char c = (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 18039);
        int i = -1165690339 - (KeyEvent.getMaxKeyCode() >> 16);
        decode(c,
                "",
                i, "\0\0\0\0", "", decoded);
        // The location section needs two permissions in turn; the second name is decoded only
        // after the first permission is granted.
        if (hasPermission(context, ((String) decoded[0]).intern())) {
            decoded = new Object[1];
            decode((char) (3238 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                    "",
                    709703433 - (ViewConfiguration.getPressedStateDuration() >> 16), "\0\0\0\0", "", decoded);
            if (hasPermission(context, ((String) decoded[0]).intern())) {
                step = flowShadowCounter + 43;
                flowCounter = step % 128;
                parity = step % 2;
                try {
                    // If geo throws, the list simply lacks a location section and collection goes
                    // on.
                    arrayList.add(DeviceProfilingCollectors.geo(context));
                } catch (Exception e) {
                    // the profile is collected without location data
                }
            }
        }
        decoded = new Object[1];
        decode((char) (Gravity.getAbsoluteGravity(0, 0) + 18039),
                "",
                -1165690339 - (ViewConfiguration.getLongPressTimeout() >> 16), "\0\0\0\0", "", decoded);
        // The mobile state section sits behind four nested permission checks, each decoded only
        // after the one before it passes.
        if (hasPermission(context, ((String) decoded[0]).intern())) {
            step = flowCounter + 49;
            flowShadowCounter = step % 128;
            parity = step % 2;
            decoded = new Object[1];
            decode((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 3238),
                    "",
                    709703433 - (ViewConfiguration.getTapTimeout() >> 16), "\0\0\0\0", "", decoded);
            if (hasPermission(context, ((String) decoded[0]).intern())) {
                char threadKey = (char) (59965 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                long threadTime = SystemClock.currentThreadTimeMillis();
                // The sign of the thread time sets the shift. For example, a time of 500 gives 1 -
                // 1 = 0, and a time of -1 gives 1 - 0 = 1.
                int threadShift = 1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                decoded = new Object[1];
                decode(threadKey,
                        "",
                        threadShift, "\0\0\0\0", "", decoded);
                if (hasPermission(context, ((String) decoded[0]).intern())) {
                    step = flowShadowCounter + 73;
                    flowCounter = step % 128;
                    parity = step % 2;
                    decoded = new Object[1];
                    decode((char) Color.green(0),
                            "",
                            ViewConfiguration.getScrollDefaultDelay() >> 16, "\0\0\0\0", "", decoded);
                    if (hasPermission(context, ((String) decoded[0]).intern())) {
                        step = flowCounter + 97;
                        flowShadowCounter = step % 128;
                        parity = step % 2;
                        // Below API 31, four granted permissions are enough; from API 31 on, a
                        // fifth permission must also be granted.
                        if (Build.VERSION.SDK_INT < 31) {
                            step = flowShadowCounter + 75;
                            flowCounter = step % 128;
                            if (step % 2 == 0) {
                                arrayList.add(DeviceProfilingCollectors.mobileState(context));
                                throw null;
                            }
                            arrayList.add(DeviceProfilingCollectors.mobileState(context));
                            step = flowCounter + 103;
                            flowShadowCounter = step % 128;
                            parity = step % 2;
                        } else {
                            char stateKey = (char) Color.alpha(0);
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            // convertQuartSecToDecDegrees(0) returns 0.0, so stateShift comes out
                            // as 0.
                            int stateShift = degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1;
                            decoded = new Object[1];
                            decode(stateKey,
                                    "",
                                    stateShift, "\0\0\0\0", "", decoded);
                            if (hasPermission(context, ((String) decoded[0]).intern())) {
                                arrayList.add(DeviceProfilingCollectors.mobileState(context));
                                step = flowShadowCounter + 23;
                                flowCounter = step % 128;
                                parity = step % 2;
                            }
                        }
                    }
                }
            }
        }
        // These four sections are added without permission checks; any that come back null are
        // dropped by removeIf at the end.
        arrayList.add(DeviceProfilingCollectors.mobileSensors(context));
        arrayList.add(DeviceProfilingCollectors.hardware(context));
        arrayList.add(DeviceProfilingCollectors.camera(context));
        arrayList.add(DeviceProfilingCollectors.localThreatDetection(context));
        try {
            JSONObject clientThreats = DeviceProfilingCollectors.clientThreatDetection();
            decoded = new Object[1];
            decode((char) (43888 - (ViewConfiguration.getEdgeSlop() >> 16)),
                    "",
                    TextUtils.getOffsetBefore("", 0), "\0\0\0\0", "", decoded);
            // Client threats are added only when the named array is non-empty, and the manager's
            // stored threats are then cleared so the same entries are not reported twice. A
            // missing or non-array key raises JSONException, which skips both steps.
            if (clientThreats.getJSONArray(((String) decoded[0]).intern()).length() > 0) {
                arrayList.add(clientThreats);
                ClientThreatDataManager.getInstance().clean_ClientThreat();
            }
            step = flowCounter + 17;
            flowShadowCounter = step % 128;
            parity = step % 2;
        } catch (JSONException e) {
            // the profile is collected without client threats
        }
        // Drops null sections, so callers see only non-null JSONObjects, and the list may be
        // empty.
        arrayList.removeIf((Predicate<JSONObject>) Objects::isNull);
        return arrayList;
    }
}
