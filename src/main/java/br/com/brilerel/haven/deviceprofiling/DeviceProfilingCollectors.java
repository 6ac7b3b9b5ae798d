/*
 * Builds JSON reports from device data: camera, position, hardware, sensors, connectivity, threat
 * checks on this device, and client-side threat entries. Each report key, and some values, come
 * from decodeString or decodeStringAlt. These rebuild text from the tables set in initTables,
 * using methods found by reflection and kept in ReflectionCache.cache. The public collectors share
 * static state: the Context and Collectors set by the constructor, the overlay record set by
 * setOverlay, the wifi and location results, and two pairs of modulo-128 counters whose parity
 * picks branches. startUTPCollector waits on two worker threads, then assembles several reports
 * into one array for the caller's CallBack.
 */
package br.com.brilerel.haven.deviceprofiling;

import HavenSDK.BluetoothInfo;
import HavenSDK.CPUInfo;
import HavenSDK.CellularInfo;
import HavenSDK.ConnectivityInfo;
import io.unico.sdk.capture.CipherState;
import HavenSDK.GeoLocation;
import HavenSDK.GpsInfo;
import HavenSDK.HardwareInfo;
import io.unico.sdk.capture.ReflectionCache;
import HavenSDK.NetworkState;
import HavenSDK.SensorInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresPermission;

import br.com.brilerel.haven.collector.Collectors;
import br.com.brilerel.haven.collector.LocationData;
import br.com.brilerel.haven.deviceprofiling.featureflag.CustomConfig;
import br.com.brilerel.haven.deviceprofiling.featureflag.FeatureFlag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceProfilingCollectors  {

    /**
     * Paired with flipCounterB and touched only by the two decode methods. Each update adds a
     * constant to one member of the pair and stores the sum modulo 128 in the other. The parity of
     * that sum picks a start index or branch.
     */
    private static int flipCounterA;
    /**
     * Its initializer runs before the static block, so it holds 1 when the first decode call reads
     * it; flipCounterA starts at the default 0.
     */
    private static int flipCounterB = 1;
    /**
     * Set by initTables and passed to the reflected call that produces the first character in
     * decodeStringAlt.
     */
    private static int cipherKeyC;
    private static boolean decodeForward;
    /**
     * Passed with the caller's length seed to the reflected length lookup in decodeStringAlt, and
     * also mixed into lengths read from the tables.
     */
    private static int cipherKeyA;
    /**
     * Shared by the public collectors. Each collector adds its own constant to one member of the
     * flow pair and stores the sum modulo 128 in the other. Some collectors use the parity of that
     * sum to pick a branch. After class initialization this member is 0.
     */
    static int flowCounterA;
    /**
     * Static, so every new DeviceProfilingCollectors replaces the Context for the whole class.
     */
    private static Context context;
    /**
     * decodeStringAlt reads it only when byteTable is null; initTables does not assign it.
     */
    private static short[] shortTable;
    /**
     * initTables sets this to true, so decodeString takes the byte-input branch before it ever
     * checks decodeForward.
     */
    private static boolean decodeReverse;
    /**
     * Shared detector holder, set by the constructor and replaced by localThreatDetection.
     * clientThreatDetection reads its ThreatDetection field, so one of those two must run first or
     * the field access fails on null.
     */
    static Collectors collectors;
    /**
     * Put into the result array by startUTPCollector once the location thread has been joined.
     */
    static JSONObject locationInfo;
    /**
     * Written by the wifi callback inside startUTPCollector and read by its collector thread after
     * join. A later run overwrites it, and nothing clears it between runs.
     */
    static JSONObject wifiInfo;
    /**
     * Assigned by initTables. Whenever it is non-null, decodeStringAlt uses it in preference to
     * shortTable.
     */
    private static byte[] byteTable;
    /**
     * Source table for decodeString. Each entry passes through a reflected method before any
     * lookup, so the stored values are never indexed directly.
     */
    private static char[] charTable;
    /**
     * Combined with the caller's index to locate both the length entry and the start position in
     * decodeStringAlt.
     */
    private static int cipherKeyB;
    /**
     * Turned into the per-call shift inside decodeString by a reflected int-to-int method.
     */
    private static int decodeKey;
    /**
     * Handler bound to the main thread's Looper, created once during class initialization.
     */
    static Handler mainHandler;
    /**
     * Last record built by setOverlay; null until the first call. clientThreatDetection reports it
     * only when it holds the expected key and value.
     */
    private static JSONObject overlayInfo;
    /**
     * Given 1 here, then overwritten in the static block. After class initialization it is 111 and
     * flowCounterA is 0.
     */
    static int flowCounterB;

    static {
        flowCounterB = 1;
        // The tables and keys must be in place before any collector asks decodeString or
        // decodeStringAlt for a key, so this comes first.
        initTables();
        mainHandler = new Handler(Looper.getMainLooper());
        overlayInfo = null;
        // Worked value: flowCounterA is still 0, so step is 111 and flowCounterB becomes 111.
        // Every worked example below starts from these two values.
        int step = flowCounterA + 111;
        flowCounterB = step % 128;
        int parity = step % 2;
    }

    /**
     * Receives the array built by startUTPCollector. It is called on the background collector
     * thread, not on the thread that started collection.
     */
    public interface CallBack {
        void result(JSONArray info);
    }

    /**
     * Both assignments write static fields. Each construction therefore resets the Context and
     * detector holder used by every later static call, and the most recent instance wins.
     */
    public DeviceProfilingCollectors(Context ctx){
        context=ctx;
        collectors=new Collectors(context);
    }

    // Decodes a string from the char table, reading the input either as bytes, chars or indices
    private static void decodeString(int offset, int[] indices, String chars, String bytes, Object[] out) {
        // Runs in three stages. First every charTable entry is mapped through a reflected
        // int-to-char method. Then decodeKey is turned into a shift through another reflected
        // method. Finally the text is built from whichever input the flags select. The method
        // returns void, so the result goes into out[0]. Any Throwable leaves through sneakyThrow
        // unchanged, so callers see checked exceptions without a throws clause.
        try {
            // Both the byte and char views are prepared up front; decodeReverse and decodeForward
            // then decide which one is read.
            byte[] byteInput = bytes != null ? bytes.getBytes("") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            // CipherState carries the loop index and length. The reflected step call below changes
            // it, so each call needs its own fresh instance.
            CipherState state = new CipherState();
            char[] table = charTable;
            if (table != null) {
                int tableLength = table.length;
                // A new array is filled instead of changing charTable in place, so the static
                // table keeps its stored values for the next call.
                char[] decodedTable = new char[tableLength];
                for (int i = 0; i < tableLength; i++) {
                    char c = table[i];
                    char charValue;
                    try {
                        Object[] args = {(int) c};
                        // The reflection pattern used throughout: look up the Method under a fixed
                        // integer key in the shared cache, load and resolve it only on a miss,
                        // store it, then invoke it statically. Later calls skip the class lookup
                        // entirely.
                        Map<Object, Object> cache = ReflectionCache.cache;
                        Object method = cache.get(1187634592);
                        if (method == null) {
                            // The arguments for loadClass are only computed on a cache miss. Once
                            // the Method is stored under its key, these platform calls are not
                            // repeated.
                            char classKey = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 27190);
                            int classIndex = 215 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.loadClass(classIndex, classKey,
                                    23 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1))).getMethod("", int.class);
                            cache.put(1187634592, method);
                        }
                        // invoke returns an Object that is cast to Character and unboxed. A
                        // different return type from the reflected method would surface as
                        // ClassCastException, which also goes through sneakyThrow.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException. Rethrowing getCause exposes the target's own
                        // exception. Failures with no cause, such as lookup or access errors, are
                        // rethrown as they are.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decodedTable[i] = charValue;
                }
                // From here on, every lookup uses the mapped copy rather than charTable.
                table = decodedTable;
            }
            // The key goes through a reflected method rather than being used as the shift
            // directly. The same shift applies to every character of this call.
            int key = decodeKey;
            int shift;
            try {
                Object[] args = {key};
                Map<Object, Object> cache = ReflectionCache.cache;
                // This cache entry is separate from the char-mapping entry, so the two reflected
                // methods are resolved and stored independently.
                Object method = cache.get(201476074);
                if (method == null) {
                    method = ((Class) ReflectionCache.loadClass(MotionEvent.axisFromString("") + 56,
                            (char) (39099 - TextUtils.getOffsetAfter("", 0)), ExpandableListView.getPackedPositionType(0L) + 55))
                            .getMethod("", int.class);
                    cache.put(201476074, method);
                }
                shift = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // decodeReverse is checked first. When both flags are true, as initTables leaves them,
            // the byte branch wins and decodeForward is never reached.
            if (decodeReverse) {
                // Updates the flip pair: flipCounterB = (flipCounterA + 97) % 128. With
                // flipCounterA at 0, step is 97 and odd, so output starts at index 0. An even step
                // starts at index 1 and leaves decoded[0] as the null character.
                int step = flipCounterA + 97;
                flipCounterB = step % 128;
                char[] decoded;
                if (step % 2 != 0) {
                    decoded = new char[state.length = byteInput.length];
                    state.index = 0;
                } else {
                    decoded = new char[state.length = byteInput.length];
                    state.index = 1;
                }
                // The loop body never increments state.index; progress comes from the reflected
                // call that receives state twice. Each output slot reads input from the far end:
                // for length 3, slot 0 reads byteInput[2] and slot 2 reads byteInput[0], so the
                // result is reversed.
                while (state.index < state.length) {
                    int end = state.length - 1;
                    // The input byte plus offset indexes the mapped table, then the shift is
                    // subtracted. Example: byte 5, offset 10, shift 3 gives table[15] - 3.
                    decoded[state.index] = (char) (table[byteInput[end - state.index] + offset] - shift);
                    try {
                        Object[] args = {state, state};
                        Map<Object, Object> cache = ReflectionCache.cache;
                        // Both the byte and char branches use cache key 1874535833, so whichever
                        // branch fills it first supplies the step method for both.
                        Object method = cache.get(1874535833);
                        if (method == null) {
                            char classKey = (char) Color.argb(0, 0, 0, 0);
                            int classIndex = 449 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            method = ((Class) ReflectionCache.loadClass(classIndex, classKey,
                                    (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 22))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(1874535833, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // The early return stops the char and index branches from running on the same
                // call.
                out[0] = new String(decoded);
                return;
            }
            // Reached only when decodeReverse is false.
            if (decodeForward) {
                // Updates the other direction: flipCounterA = (flipCounterB + 31) % 128. Here an
                // odd step starts at index 1 and an even one at index 0, the reverse of the byte
                // branch.
                int step = flipCounterB + 31;
                flipCounterA = step % 128;
                char[] decoded;
                if (step % 2 != 0) {
                    decoded = new char[state.length = charInput.length];
                    state.index = 1;
                } else {
                    decoded = new char[state.length = charInput.length];
                    state.index = 0;
                }
                while (state.index < state.length) {
                    int end = state.length - 1;
                    // Same reversed walk as the byte branch, but the offset is subtracted from
                    // each input char. Example: char 20, offset 10, shift 3 gives table[10] - 3.
                    decoded[state.index] = (char) (table[charInput[end - state.index] - offset] - shift);
                    try {
                        Object[] args = {state, state};
                        Map<Object, Object> cache = ReflectionCache.cache;
                        Object method = cache.get(1874535833);
                        if (method == null) {
                            char classKey = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) ReflectionCache.loadClass((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 448,
                                    classKey,
                                    23 - View.resolveSizeAndState(0, 0, 0)))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(1874535833, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                out[0] = new String(decoded);
                return;
            }
            // Index-array branch, used when neither flag is set. The loop ends by storing the
            // result once state.index reaches the length.
            char[] decoded = new char[state.length = indices.length];
            state.index = 0;
            while (true) {
                int index = state.index;
                int end = state.length;
                if (index >= end) {
                    out[0] = new String(decoded);
                    return;
                }
                // The parity of (flipCounterA + 43) picks how this pass maps an index;
                // flipCounterB receives the sum modulo 128.
                int step = flipCounterA + 43;
                flipCounterB = step % 128;
                if (step % 2 == 0) {
                    decoded[index] = (char) (table[indices[(end >>> 1) / index] - offset] + shift);
                    index <<= 1;
                } else {
                    // Odd step: reads the index array back to front like the other branches. For 4
                    // indices, slot 0 reads indices[3]. The char is the table entry at that index
                    // minus offset, less the shift.
                    end--;
                    decoded[index] = (char) (table[indices[end - index] - offset] - shift);
                    index++;
                }
                // Written back each pass so the next iteration reads the new position from state.
                state.index = index;
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original Throwable. The throw keyword only tells the
            // compiler that this path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes a string from the byte or short table, each char derived from the previous one
    private static void decodeStringAlt(short addend, int index, byte mask, int seed, int lengthSeed, Object[] out) {
        // Result comes back through out[0]. A reflected method is asked for the length; if it
        // answers -1, the length is taken from byteTable or shortTable instead. The first
        // character then comes from another reflected call. Each later character is a delta from
        // the one before, read while walking a table backwards.
        try {
            // cursor carries position, current, previous and count across steps. Some of these are
            // set by the reflected first-character call, so one instance is shared with it.
            CipherState cursor = new CipherState();
            StringBuilder builder = new StringBuilder();
            int keyA = cipherKeyA;
            int length;
            int found;
            try {
                // (lengthSeed, cipherKeyA) goes in and a length comes out. -1 is the only answer
                // that sends the method to the tables.
                Object[] args = {lengthSeed, keyA};
                Map<Object, Object> cache = ReflectionCache.cache;
                Object method = cache.get(-202718855);
                if (method == null) {
                    Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 564,
                            (char) (53999 - View.resolveSize(0, 0)), TextUtils.indexOf("", '0') + 24);
                    Class[] types = new Class[2];
                    types[1] = types[0] = int.class;
                    method = type.getMethod("", types);
                    cache.put(-202718855, method);
                }
                length = (Integer) ((Method) method).invoke(null, args);
                // found is 0 exactly when the reflected length is -1.
                found = length == -1 ? 0 : 1;
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int fromTable;
            // fromTable is the inverse of found. A value of 1 means the length must come from the
            // tables, and it also moves the start position up by one further down.
            if (found != 1) {
                fromTable = 1;
            } else {
                // flipCounterB = (flipCounterA + 123) % 128 on the path that keeps the reflected
                // length.
                int step = flipCounterA + 123;
                flipCounterB = step % 128;
                int parity = step % 2;
                fromTable = 0;
            }
            if (fromTable != 0) {
                // Works on a per-call copy: each byte is mapped through a reflected int-to-byte
                // method into decodedBytes, and byteTable keeps its stored values.
                byte[] bytes = byteTable;
                if (bytes != null) {
                    int step = flipCounterA + 87;
                    flipCounterB = step % 128;
                    int count;
                    byte[] decodedBytes;
                    int i;
                    // An even (flipCounterA + 87) starts the mapping at index 1 and leaves
                    // decodedBytes[0] at 0. An odd sum starts at index 0.
                    if (step % 2 == 0) {
                        count = bytes.length;
                        decodedBytes = new byte[count];
                        i = 1;
                    } else {
                        count = bytes.length;
                        decodedBytes = new byte[count];
                        i = 0;
                    }
                    for (; i < count; i++) {
                        byte value = bytes[i];
                        byte byteValue;
                        try {
                            Object[] args = {(int) value};
                            Map<Object, Object> cache = ReflectionCache.cache;
                            Object method = cache.get(1188021875);
                            if (method == null) {
                                char classKey = (char) (27189 - TextUtils.lastIndexOf("", '0', 0, 0));
                                float minVolume = AudioTrack.getMinVolume();
                                method = ((Class) ReflectionCache.loadClass((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 215,
                                        classKey,
                                        TextUtils.indexOf("", "", 0) + 22)).getMethod("", int.class);
                                cache.put(1188021875, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decodedBytes[i] = byteValue;
                    }
                    bytes = decodedBytes;
                }
                // With a byte table present, the length is read from the entry at a position
                // computed from index and cipherKeyB. That position comes from the reflected
                // two-int method under key -202718855, the same cache entry as the first length
                // lookup, so both calls reach one Method.
                if (bytes != null) {
                    int step = flipCounterB + 11;
                    flipCounterA = step % 128;
                    int decodedLength;
                    // The parity of (flipCounterB + 11) picks the formula, and flipCounterA
                    // receives the sum modulo 128.
                    if (step % 2 == 0) {
                        byte[] table = byteTable;
                        int keyB = cipherKeyB;
                        int position;
                        try {
                            Object[] args = {index, keyB};
                            Map<Object, Object> cache = ReflectionCache.cache;
                            Object method = cache.get(-202718855);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                char classKey = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 53998);
                                int classIndex = (ViewConfiguration.getWindowTouchSlop() >> 8) + 564;
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 23);
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod("", types);
                                cache.put(-202718855, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Even case: the table entry and cipherKeyA are each xored with the same
                        // 64-bit constant and added. The byte cast keeps only the low 8 bits of
                        // the entry term, so it lies in -128..127 before the key term is added.
                        decodedLength = (byte) (int) (table[position] ^ 0xaa04c1d7dba6dd06L)
                                + (int) (cipherKeyA ^ 0xaa04c1d7dba6dd06L);
                    } else {
                        byte[] table = byteTable;
                        int keyB = cipherKeyB;
                        int position;
                        try {
                            Object[] args = {index, keyB};
                            Map<Object, Object> cache = ReflectionCache.cache;
                            Object method = cache.get(-202718855);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(564 - ExpandableListView.getPackedPositionGroup(0L),
                                        (char) (Color.argb(0, 0, 0, 0) + 53999),
                                        android.os.Process.getGidForName("") + 24);
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod("", types);
                                cache.put(-202718855, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decodedLength = (byte) (int) (table[position] / -6195614054507684602L)
                                << (int) (cipherKeyA * -6195614054507684602L);
                    }
                    // The result is cast to a byte again, so a table-derived length never exceeds
                    // 127. Anything wrapping to 0 or below produces an empty result further down.
                    length = (byte) decodedLength;
                } else {
                    // Without a byte table, the length is read from shortTable at index plus an
                    // offset derived from cipherKeyB. The entry is xored, truncated to a short,
                    // and combined with the cipherKeyA term.
                    length = (short) ((short) (int) (shortTable[index + (int) (cipherKeyB ^ 0xaa04c1d7dba6dd06L)]
                            ^ 0xaa04c1d7dba6dd06L) + (int) (cipherKeyA ^ 0xaa04c1d7dba6dd06L));
                }
            }
            // A zero or negative length skips all character work, so out[0] becomes the empty
            // string.
            if (length > 0) {
                // Start position: index + length - 2, plus the offset derived from cipherKeyB,
                // plus one when the length came from the tables. The loop below reads downward
                // from here, one entry per character after the first.
                cursor.position = index + length - 2 + (int) (cipherKeyB ^ 0xaa04c1d7dba6dd06L) + (fromTable != 0 ? 1 : 0);
                int keyC = cipherKeyC;
                Object target;
                try {
                    // The reflected call receives cursor, seed, cipherKeyC and the builder. It
                    // sets cursor.current to the first character and returns the StringBuilder
                    // that the character is appended to.
                    Object[] args = {cursor, seed, keyC, builder};
                    Map<Object, Object> cache = ReflectionCache.cache;
                    Object method = cache.get(-1035057731);
                    if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class type = (Class) ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 518, (char) ((zoomControlsTimeout < 0L ? -1
                                : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                                23 - Drawable.resolveOpacity(0, 0));
                        Class[] types = new Class[4];
                        types[0] = Object.class;
                        types[2] = types[1] = int.class;
                        types[3] = Object.class;
                        method = type.getMethod("", types);
                        cache.put(-1035057731, method);
                    }
                    target = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) target).append(cursor.current);
                // previous seeds the delta chain, so the second character is built relative to the
                // first.
                cursor.previous = cursor.current;
                byte[] bytes = byteTable;
                // The xored copy built here only decides useBytes. The loop reads byteTable itself
                // and applies the xor to each element as it goes.
                if (bytes != null) {
                    int step = flipCounterB + 111;
                    flipCounterA = step % 128;
                    int parity = step % 2;
                    int count = bytes.length;
                    byte[] decodedBytes = new byte[count];
                    for (int i = 0; i < count; i++) {
                        decodedBytes[i] = (byte) (int) (bytes[i] ^ 0xaa04c1d7dba6dd06L);
                    }
                    bytes = decodedBytes;
                }
                int useBytes;
                if (bytes == null) {
                    useBytes = 0;
                } else {
                    useBytes = 1;
                }
                // count starts at 1 because the first character is already in the builder. A
                // length of 1 therefore yields just that character.
                cursor.count = 1;
                while (cursor.count < length) {
                    // flipCounterA = (flipCounterB + 63) % 128 on every pass, so the flip pair
                    // advances once per character.
                    int step = flipCounterB + 63;
                    flipCounterA = step % 128;
                    if (step % 2 != 0) {
                        int trap = 66 / 0;
                    }
                    if (useBytes == 0) {
                        // position-- walks the table backwards, so characters come from the start
                        // position toward lower indices.
                        short value = (short) (int) (shortTable[cursor.position--] ^ 0xaa04c1d7dba6dd06L);
                        // Each character is the previous one plus ((tableValue + addend) ^ mask),
                        // cast to char. Example: previous 100, table value 5, addend -2, mask 0
                        // gives 103. With mask 1 it gives 100 + (3 ^ 1) = 102.
                        cursor.current = (char) (cursor.previous + ((short) (value + addend) ^ mask));
                    } else {
                        // Byte path: same formula, but the adjusted value is cast to byte before
                        // the mask, so it wraps within -128..127.
                        byte value = (byte) (int) (byteTable[cursor.position--] ^ 0xaa04c1d7dba6dd06L);
                        cursor.current = (char) (cursor.previous + ((byte) (value + addend) ^ mask));
                    }
                    builder.append(cursor.current);
                    cursor.previous = cursor.current;
                    cursor.count++;
                }
            }
            // Reached on every normal exit, so callers can read out[0] without checking whether
            // the loop ran.
            out[0] = builder.toString();
        } catch (Throwable thrown) {
            // Any failure, including from reflection, escapes unchanged through sneakyThrow rather
            // than being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Get camera info
     * @return JSONObject
     */
    public static JSONObject camera(Context context) {
        // flowCounterB = (flowCounterA + 41) % 128. With flowCounterA at 0, step is 41 and parity
        // 1, so the method continues. An even step makes it return null before any collection
        // work.
        int step = flowCounterA + 41;
        flowCounterB = step % 128;
        int parity = step % 2;

        boolean camera;
        try {
            // Any exception while reading the flag yields null instead of propagating to the
            // caller.
            camera = FeatureFlag.featureFlagValues.isCamera();
        } catch (Exception exception) {
            return null;
        }
        if (parity == 0) {
            return null;
        }
        // Camera collection is switched off: the counters are advanced and null is returned.
        if (!camera) {
            int step2 = flowCounterA + 47;
            flowCounterB = step2 % 128;
            int parity2 = step2 % 2;
            return null;
        }

        try {
            // Start of the wall-clock interval recorded as the last entry of the report.
            long startProfilingTime = System.currentTimeMillis();
            HardwareInfo cameraInfo = new HardwareInfo(context);
            JSONObject output = new JSONObject();
            int offset1 = 127 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] result1 = new Object[1];
            // Callers vary only the offset here; indices and chars are null, so the text depends
            // on the tables and flags set by initTables.
            decodeString(offset1, null, null, "", result1);
            // Each collector opens its report with one decoded key mapped to a decoded value.
            String versionKey = ((String) result1[0]).intern();
            int offset2 = 127 - Drawable.resolveOpacity(0, 0);
            Object[] result2 = new Object[1];
            decodeString(offset2, null, null, "", result2);
            output.put(versionKey, ((String) result2[0]).intern());

            JSONObject resolutions = new JSONObject();
            // Each decodeStringAlt call gets an addend, table index, mask, seed and length seed
            // computed from platform calls. The decoded text becomes the key of the entry placed
            // just below.
            short addend1 = (short) ((android.os.Process.getThreadPriority(0) + 20 >> 6) - 38);
            int index1 = TextUtils.getTrimmedLength("") + 1741394029;
            float minVolume = AudioTrack.getMinVolume();
            byte mask1 = (byte) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int seed1 = Color.red(0) - 1170514509;
            int length1 = -11 - KeyEvent.keyCodeFromString("");
            Object[] result3 = new Object[1];
            decodeStringAlt(addend1, index1, mask1, seed1, length1, result3);
            // The summary from HardwareInfo goes straight into the resolutions object.
            resolutions.put(((String) result3[0]).intern(), cameraInfo.getCameraSummary());

            JSONObject camera2Base = new JSONObject();
            int offset3 = KeyEvent.normalizeMetaState(0) + 127;
            Object[] result4 = new Object[1];
            decodeString(offset3, null, null, "", result4);
            // camera2Base gathers details, width, height, their product, and one entry whose value
            // is the empty string.
            camera2Base.put(((String) result4[0]).intern(), cameraInfo.getCameraDetails());
            short addend2 = (short) (53 - Drawable.resolveOpacity(0, 0));
            int index2 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1741394033;
            float maxVolume = AudioTrack.getMaxVolume();
            byte mask2 = (byte) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
            int seed2 = -1170514489 - (ViewConfiguration.getTouchSlop() >> 8);
            int length2 = -12 - TextUtils.lastIndexOf("", '0');
            Object[] result5 = new Object[1];
            decodeStringAlt(addend2, index2, mask2, seed2, length2, result5);
            camera2Base.put(((String) result5[0]).intern(), cameraInfo.getCameraWidth());
            int offset4 = TextUtils.indexOf("", '0', 0) + 128;
            Object[] result6 = new Object[1];
            decodeString(offset4, null, null, "", result6);
            camera2Base.put(((String) result6[0]).intern(), cameraInfo.getCameraHeight());
            short addend3 = (short) (View.MeasureSpec.getSize(0) + 29);
            int index3 = 1724616821 - Color.rgb(0, 0, 0);
            byte mask3 = (byte) (ViewConfiguration.getKeyRepeatDelay() >> 16);
            int seed3 = -1170514494 - Color.blue(0);
            int length3 = (ViewConfiguration.getFadingEdgeLength() >> 16) - 6;
            Object[] result7 = new Object[1];
            decodeStringAlt(addend3, index3, mask3, seed3, length3, result7);
            // int multiplication: 4000 × 3000 = 12,000,000 fits easily; only products beyond
            // 2,147,483,647 would wrap.
            camera2Base.put(((String) result7[0]).intern(), cameraInfo.getCameraWidth() * cameraInfo.getCameraHeight());
            short addend4 = (short) ((ViewConfiguration.getTapTimeout() >> 16) - 52);
            int index4 = 1741393900 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            byte mask4 = (byte) (ViewConfiguration.getJumpTapTimeout() >> 16);
            int seed4 = ExpandableListView.getPackedPositionGroup(0L) - 1170514498;
            int length4 = TextUtils.indexOf("", '0', 0) - 11;
            Object[] result8 = new Object[1];
            decodeStringAlt(addend4, index4, mask4, seed4, length4, result8);
            camera2Base.put(((String) result8[0]).intern(), "");
            short addend5 = (short) (-57 - Gravity.getAbsoluteGravity(0, 0));
            int index5 = ImageFormat.getBitsPerPixel(0) + 1741394047;
            byte mask5 = (byte) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
            int seed5 = (ViewConfiguration.getEdgeSlop() >> 16) - 1170514509;
            int length5 = TextUtils.indexOf("", "") - 9;
            Object[] result9 = new Object[1];
            decodeStringAlt(addend5, index5, mask5, seed5, length5, result9);
            // camera2Base is nested inside resolutions, which is in turn stored under a decoded
            // key in output.
            resolutions.put(((String) result9[0]).intern(), camera2Base);

            int offset5 = 127 - Color.blue(0);
            Object[] result10 = new Object[1];
            decodeString(offset5, null, null, "", result10);
            output.put(((String) result10[0]).intern(), resolutions);
            long stopProfilingTime = System.currentTimeMillis();
            int offset6 = 127 - View.combineMeasuredStates(0, 0);
            Object[] result11 = new Object[1];
            decodeString(offset6, null, null, "", result11);
            // Elapsed milliseconds from the wall clock. A clock change during collection can skew
            // the value or make it negative.
            output.put(((String) result11[0]).intern(), stopProfilingTime - startProfilingTime);
            return output;
        } catch (Exception exception) {
            return null;
        }
    }

    public static JSONObject clientThreat() {
        // flowCounterA = (flowCounterB + 69) % 128, then flowCounterB = (flowCounterA + 89) % 128.
        // With flowCounterB at 111: 180 gives A = 52, then 141 gives B = 13, which is odd, so the
        // method returns null.
        int step = flowCounterB + 69;
        int counter = flowCounterA = step % 128;
        int parity = step % 2;
        int step2 = counter + 89;
        flowCounterB = step2 % 128;
        if (step2 % 2 != 0) {
            return null;
        }
        throw new NullPointerException();
    }

    public static JSONObject clientThreatDetection() {
        // Output is a decoded version pair plus one array under a decoded key. The array holds the
        // overlay record, the listed-app result and one object per recorded threat entry, each
        // added only when its condition holds. A JSONException ends collection and returns what
        // was built so far. Any other Throwable is rethrown through sneakyThrow.
        try {
            JSONObject output = new JSONObject();
            try {
                int offset1 = 127 - ExpandableListView.getPackedPositionType(0L);
                Object[] result1 = new Object[1];
                decodeString(offset1, null, null, "", result1);
                String versionKey = ((String) result1[0]).intern();
                int offset2 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 127;
                Object[] result2 = new Object[1];
                decodeString(offset2, null, null, "", result2);
                output.put(versionKey, ((String) result2[0]).intern());

                JSONArray overlays = new JSONArray();

                // The overlay entry needs the feature flag, a non-null overlayInfo from
                // setOverlay, the first decoded key present, and a value that differs from a
                // decoded reference string.
                if (FeatureFlag.featureFlagValues.getClientThreatDetection().hasOverlay()) {
                    // flowCounterB = (flowCounterA + 101) % 128 whenever the overlay flag is on,
                    // even if no overlay has been recorded.
                    int step = flowCounterA + 101;
                    flowCounterB = step % 128;
                    int parity = step % 2;
                    // Read into a local once, so the null check and the has() check below see the
                    // same object.
                    JSONObject overlay = overlayInfo;
                    if (overlay != null) {
                        short addend1 = (short) (127 - Color.red(0));
                        int index1 = 1741394141 - Color.alpha(0);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        byte mask1 = (byte) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1);
                        int seed1 = -1170514494 - TextUtils.getOffsetBefore("", 0);
                        int length1 = -11 - TextUtils.lastIndexOf("", '0', 0, 0);
                        Object[] result3 = new Object[1];
                        decodeStringAlt(addend1, index1, mask1, seed1, length1, result3);
                        // Only an overlay object holding this decoded key is considered further.
                        if (overlay.has(((String) result3[0]).intern())) {
                            int step2 = flowCounterA + 119;
                            flowCounterB = step2 % 128;
                            int parity2 = step2 % 2;
                            JSONObject currentOverlay = overlayInfo;
                            short addend2 = (short) ((byte) KeyEvent.getModifierMetaStateMask() + 128);
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            int index2 = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1741394140;
                            byte mask2 = (byte) (android.os.Process.myPid() >> 22);
                            int seed2 = TextUtils.lastIndexOf("", '0', 0) - 1170514493;
                            int length2 = Drawable.resolveOpacity(0, 0) - 10;
                            Object[] result4 = new Object[1];
                            decodeStringAlt(addend2, index2, mask2, seed2, length2, result4);
                            // overlayInfo is read again here. JSONObject.get throws JSONException
                            // when the key is absent, which ends collection through the inner
                            // catch and returns the partial output.
                            Object value = currentOverlay.get(((String) result4[0]).intern());
                            int offset3 = 127 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                            Object[] result5 = new Object[1];
                            decodeString(offset3, null, null, "", result5);
                            // Reported only when the stored value is not equal to the decoded
                            // reference string. equals compares by content, so an interned and a
                            // non-interned string with the same text count as equal.
                            if (!value.equals(((String) result5[0]).intern())) {
                                int step3 = flowCounterB + 103;
                                flowCounterA = step3 % 128;
                                int parity3 = step3 % 2;
                                if (parity3 == 0) {
                                    // The shared static object itself is added, not a copy.
                                    overlays.put(overlayInfo);
                                } else {
                                    overlays.put(overlayInfo);
                                    int trap = 26 / 0;
                                }
                            }
                        }
                    }
                }

                // Malware
                if (FeatureFlag.featureFlagValues.getClientThreatDetection().hasMalware()) {
                    JSONObject malware = new JSONObject();
                    List<String> apps = new ArrayList<>();
                    // Each name in CustomConfig.maliciousAppArray is copied into a String[]
                    // because the reflected check takes a String array.
                    JSONArray maliciousAppArray = CustomConfig.maliciousAppArray;
                    for (int i = 0; i < maliciousAppArray.length(); i++) {
                        // Inside the loop both flow counters advance on every entry: A = (B + 83)
                        // % 128, then B = (A + 5) % 128.
                        int step = flowCounterB + 83;
                        flowCounterA = step % 128;
                        int parity = step % 2;
                        apps.add(maliciousAppArray.getString(i));
                        int step2 = flowCounterA + 5;
                        flowCounterB = step2 % 128;
                        int parity2 = step2 % 2;
                    }
                    String[] appNames = apps.toArray(new String[apps.size()]);
                    short addend1 = (short) ((ViewConfiguration.getLongPressTimeout() >> 16) - 91);
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    int index1 = 1741394138 - (convertQuartSecToDecDegrees > 0.0 ? 1
                            : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                    byte mask1 = (byte) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    int seed1 = (ViewConfiguration.getKeyRepeatDelay() >> 16) - 1170514509;
                    int length1 = (byte) KeyEvent.getModifierMetaStateMask() - 11;
                    Object[] result3 = new Object[1];
                    decodeStringAlt(addend1, index1, mask1, seed1, length1, result3);
                    // A fixed numeric code stored under a decoded key.
                    malware.put(((String) result3[0]).intern(), 2042);
                    // Needs collectors to have been set. The reflected method receives the name
                    // array, is invoked on this detector instance, and returns a String.
                    Object detector = collectors.ThreatDetection;
                    String detected;
                    try {
                        Object[] args = {appNames};
                        Map<Object, Object> cache = ReflectionCache.cache;
                        Object method = cache.get(1651997981);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(133 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                    (char) (33784 - TextUtils.getCapsMode("", 0, 0)),
                                    TextUtils.indexOf("", "", 0) + 23)).getMethod("", String[].class);
                            cache.put(1651997981, method);
                        }
                        detected = (String) ((Method) method).invoke(detector, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    short addend2 = (short) ((android.os.Process.myTid() >> 22) + 127);
                    int index2 = KeyEvent.getDeadChar(0, 0) + 1741394141;
                    byte mask2 = (byte) (android.os.Process.myPid() >> 22);
                    int seed2 = -1170514494 - (ViewConfiguration.getLongPressTimeout() >> 16);
                    int length2 = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 10;
                    Object[] result4 = new Object[1];
                    decodeStringAlt(addend2, index2, mask2, seed2, length2, result4);
                    malware.put(((String) result4[0]).intern(), detected);
                    // Only a non-empty result adds the malware object. A null result throws
                    // NullPointerException here, which the JSONException catch does not handle, so
                    // it leaves through sneakyThrow.
                    if (!detected.isEmpty()) {
                        overlays.put(malware);
                    }
                }

                // Backdoor
                List<ClientThreatData> backdoorDetections = ClientThreatDataManager
                        .getInstance().getThreatDataList();
                if (backdoorDetections.size() > 0) {
                    for (int i = 0; i < backdoorDetections.size(); i++) {
                        ClientThreatData temp = backdoorDetections
                                .get(i);
                        JSONObject backdoor = new JSONObject();
                        short addend1 = (short) (-92 - TextUtils.lastIndexOf("", '0', 0));
                        int index1 = android.os.Process.getGidForName("") + 1741394139;
                        float minVolume = AudioTrack.getMinVolume();
                        byte mask1 = (byte) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        int seed1 = -1170514508 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        int length1 = -11 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                        Object[] result3 = new Object[1];
                        decodeStringAlt(addend1, index1, mask1, seed1, length1, result3);
                        backdoor.put(((String) result3[0]).intern(), temp.getCode());
                        short addend2 = (short) (127 - TextUtils.getOffsetBefore("", 0));
                        int index2 = (android.os.Process.myPid() >> 22) + 1741394141;
                        byte mask2 = (byte) (android.os.Process.myPid() >> 22);
                        int seed2 = -1170514494 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        int length2 = -10 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                        Object[] result4 = new Object[1];
                        decodeStringAlt(addend2, index2, mask2, seed2, length2, result4);
                        backdoor.put(((String) result4[0]).intern(), temp.getReason());

                        // These objects go into the same array as the overlay and listed-app
                        // entries.
                        overlays.put(backdoor);
                    }
                }

                int offset3 = (byte) KeyEvent.getModifierMetaStateMask() + 128;
                Object[] result5 = new Object[1];
                decodeString(offset3, null, null, "", result5);
                // The array is attached last, so a JSONException earlier leaves the output without
                // it.
                output.put(((String) result5[0]).intern(), overlays);
            } catch (JSONException e) {
            }
            // Returned whether or not a JSONException cut collection short.
            return output;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    @SuppressLint("MissingPermission")
    public static JSONObject geo(Context context) {
        // flowCounterB = (flowCounterA + 117) % 128. With flowCounterA at 0, the step 117 is odd
        // and collection proceeds.
        int step = flowCounterA + 117;
        flowCounterB = step % 128;
        if (step % 2 != 0) {
            // When the flag is off, the method returns null without creating a GeoLocation.
            if (FeatureFlag.featureFlagValues.isGeo()) {
                JSONObject output;
                try {
                    long startProfilingTime = System.currentTimeMillis();
                    output = new JSONObject();

                    JSONObject geolocation = new JSONObject();

                    GeoLocation geoLocation = new GeoLocation(context);
                    // initialize and then refresh run before any getter, so the getters below read
                    // refreshed values.
                    geoLocation.initialize();
                    geoLocation.refresh();
                    int offset1 = Color.alpha(0) + 127;
                    Object[] result1 = new Object[1];
                    decodeString(offset1, null, null, "", result1);
                    String versionKey = ((String) result1[0]).intern();
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int offset2 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 126;
                    Object[] result2 = new Object[1];
                    decodeString(offset2, null, null, "", result2);
                    output.put(versionKey, ((String) result2[0]).intern());
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int offset3 = 128 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                    Object[] result3 = new Object[1];
                    decodeString(offset3, null, null, "", result3);
                    // Latitude, longitude, altitude, accuracy and provider go into a nested object
                    // under decoded keys.
                    geolocation.put(((String) result3[0]).intern(), geoLocation.getLatitude());
                    int offset4 = 127 - KeyEvent.normalizeMetaState(0);
                    Object[] result4 = new Object[1];
                    decodeString(offset4, null, null, "", result4);
                    geolocation.put(((String) result4[0]).intern(), geoLocation.getLongitude());
                    short addend1 = (short) ((android.os.Process.myTid() >> 22) - 35);
                    int index1 = View.combineMeasuredStates(0, 0) + 1741393824;
                    byte mask1 = (byte) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    int seed1 = -1170514511 - (ViewConfiguration.getTouchSlop() >> 8);
                    int length1 = ImageFormat.getBitsPerPixel(0) - 12;
                    Object[] result5 = new Object[1];
                    decodeStringAlt(addend1, index1, mask1, seed1, length1, result5);
                    geolocation.put(((String) result5[0]).intern(), geoLocation.getAltitude());
                    int offset5 = View.MeasureSpec.getMode(0) + 127;
                    Object[] result6 = new Object[1];
                    decodeString(offset5, null, null, "", result6);
                    geolocation.put(((String) result6[0]).intern(), geoLocation.getAccuracy());
                    float complexToFloat = TypedValue.complexToFloat(0);
                    short addend2 = (short) (-94 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int index2 = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1741393825;
                    byte mask2 = (byte) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    int seed2 = TextUtils.getOffsetBefore("", 0) - 1170514496;
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    int length2 = -7 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                    Object[] result7 = new Object[1];
                    decodeStringAlt(addend2, index2, mask2, seed2, length2, result7);
                    geolocation.put(((String) result7[0]).intern(), geoLocation.getProvider());
                    int offset6 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 127;
                    Object[] result8 = new Object[1];
                    decodeString(offset6, null, null, "", result8);
                    // The nested object is attached before the elapsed time, which is computed
                    // after this put.
                    output.put(((String) result8[0]).intern(), geolocation);
                    long stopProfilingTime = System.currentTimeMillis();
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int offset7 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 128;
                    Object[] result9 = new Object[1];
                    decodeString(offset7, null, null, "", result9);
                    output.put(((String) result9[0]).intern(), stopProfilingTime - startProfilingTime);
                } catch (Exception e) {
                    return null;
                }
                // After a successful build, flowCounterB = (flowCounterA + 15) % 128. With
                // flowCounterA at 0 the step 15 is odd, and output is returned.
                int step2 = flowCounterA + 15;
                flowCounterB = step2 % 128;
                if (step2 % 2 != 0) {
                    return output;
                }
                throw new NullPointerException();
            }
            return null;
        }
        FeatureFlag.featureFlagValues.isGeo();
        throw new NullPointerException();
    }

    public static JSONObject hardware(Context context) {
        // flowCounterA = (flowCounterB + 37) % 128. With flowCounterB at 111 the step is 148,
        // which is even, so collection proceeds and flowCounterA becomes 20. An odd step only
        // reads the flag and returns null.
        int step = flowCounterB + 37;
        flowCounterA = step % 128;
        if (step % 2 == 0) {
            try {
                if (!FeatureFlag.featureFlagValues.isHardware()) {
                    return null;
                }
                long startProfilingTime = System.currentTimeMillis();
                // A single HardwareInfo instance supplies every SoC, GPU, battery, display,
                // memory, CPU and screen value in this report.
                HardwareInfo hardSystemInfo = new HardwareInfo(context);

                JSONObject output = new JSONObject();
                int offset1 = TextUtils.lastIndexOf("", '0') + 128;
                Object[] result1 = new Object[1];
                decodeString(offset1, null, null, "", result1);
                String versionKey = ((String) result1[0]).intern();
                short addend1 = (short) (124 - TextUtils.lastIndexOf("", '0', 0));
                int index1 = 1741393891 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                byte mask1 = (byte) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                int seed1 = -1170514521 - TextUtils.lastIndexOf("", '0', 0);
                int length1 = View.resolveSize(0, 0) - 12;
                Object[] result2 = new Object[1];
                decodeStringAlt(addend1, index1, mask1, seed1, length1, result2);
                // The version value here is produced by decodeStringAlt rather than decodeString.
                output.put(versionKey, ((String) result2[0]).intern());

                JSONObject hardware = new JSONObject();

                // SoC block: name, model, vendor, architecture, core count and frequency from
                // HardwareInfo, nested under a decoded key in hardware.
                JSONObject socSpecifications = new JSONObject();
                short addend2 = (short) (TextUtils.getCapsMode("", 0, 0) + 36);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                int index2 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1741393895;
                byte mask2 = (byte) Color.alpha(0);
                int seed2 = -1170514510 - KeyEvent.normalizeMetaState(0);
                int length2 = -11 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                Object[] result3 = new Object[1];
                decodeStringAlt(addend2, index2, mask2, seed2, length2, result3);
                socSpecifications.put(((String) result3[0]).intern(), hardSystemInfo.getSocName());
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int offset2 = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 126;
                Object[] result4 = new Object[1];
                decodeString(offset2, null, null, "", result4);
                socSpecifications.put(((String) result4[0]).intern(), hardSystemInfo.getSocModel());
                int offset3 = View.resolveSizeAndState(0, 0, 0) + 127;
                Object[] result5 = new Object[1];
                decodeString(offset3, null, null, "", result5);
                socSpecifications.put(((String) result5[0]).intern(), hardSystemInfo.getSocVendor());
                float maxVolume = AudioTrack.getMaxVolume();
                int offset4 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 126;
                Object[] result6 = new Object[1];
                decodeString(offset4, null, null, "", result6);
                socSpecifications.put(((String) result6[0]).intern(), hardSystemInfo.getSocArchitecture());
                short addend3 = (short) (-46 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
                int index3 = (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1) + 1741393899;
                byte mask3 = (byte) Color.green(0);
                int seed3 = View.resolveSize(0, 0) - 1170514509;
                int length3 = View.combineMeasuredStates(0, 0) - 13;
                Object[] result7 = new Object[1];
                decodeStringAlt(addend3, index3, mask3, seed3, length3, result7);
                socSpecifications.put(((String) result7[0]).intern(), hardSystemInfo.getSocCoreCount());
                short addend4 = (short) (-52 - Color.argb(0, 0, 0, 0));
                int index4 = 1741393900 - (ViewConfiguration.getEdgeSlop() >> 16);
                float complexToFraction1 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                byte mask4 = (byte) (complexToFraction1 > 0.0F ? 1 : complexToFraction1 == 0.0F ? 0 : -1);
                int seed4 = -1170514499 - ImageFormat.getBitsPerPixel(0);
                int length4 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 12;
                Object[] result8 = new Object[1];
                decodeStringAlt(addend4, index4, mask4, seed4, length4, result8);
                socSpecifications.put(((String) result8[0]).intern(), hardSystemInfo.getSocFrequency());
                short addend5 = (short) (-125 - View.MeasureSpec.getMode(0));
                int index5 = 1741393903 - (ViewConfiguration.getEdgeSlop() >> 16);
                byte mask5 = (byte) Color.argb(0, 0, 0, 0);
                int seed5 = (ViewConfiguration.getWindowTouchSlop() >> 8) - 1170514508;
                int length5 = -10 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                Object[] result9 = new Object[1];
                decodeStringAlt(addend5, index5, mask5, seed5, length5, result9);
                hardware.put(((String) result9[0]).intern(), socSpecifications);

                // GPU block: renderer and vendor, plus three entries fixed at 0, wrapped in
                // gpuGroup.
                JSONObject gpuGroup = new JSONObject();
                JSONObject gpuSpecifications = new JSONObject();
                short addend6 = (short) (-32 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                int index6 = 1741393908 - (android.os.Process.myPid() >> 22);
                float pointLength = PointF.length(0.0F, 0.0F);
                byte mask6 = (byte) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                int seed6 = View.MeasureSpec.getMode(0) - 1170514503;
                int length6 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 6;
                Object[] result10 = new Object[1];
                decodeStringAlt(addend6, index6, mask6, seed6, length6, result10);
                gpuSpecifications.put(((String) result10[0]).intern(), hardSystemInfo.getGpuRenderer());
                int offset5 = 127 - ExpandableListView.getPackedPositionGroup(0L);
                Object[] result11 = new Object[1];
                decodeString(offset5, null, null, "", result11);
                gpuSpecifications.put(((String) result11[0]).intern(), hardSystemInfo.getGpuVendor());
                long uptimeMillis = SystemClock.uptimeMillis();
                int offset6 = 128 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                Object[] result12 = new Object[1];
                decodeString(offset6, null, null, "", result12);
                gpuSpecifications.put(((String) result12[0]).intern(), 0);
                int offset7 = 127 - TextUtils.getCapsMode("", 0, 0);
                Object[] result13 = new Object[1];
                decodeString(offset7, null, null, "", result13);
                gpuSpecifications.put(((String) result13[0]).intern(), 0);
                short addend7 = (short) (-4 - (ViewConfiguration.getPressedStateDuration() >> 16));
                int index7 = 1741393916 - TextUtils.indexOf("", '0');
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                byte mask7 = (byte) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
                int seed7 = View.resolveSizeAndState(0, 0, 0) - 1170514508;
                int length7 = -1 - (ViewConfiguration.getLongPressTimeout() >> 16);
                Object[] result14 = new Object[1];
                decodeStringAlt(addend7, index7, mask7, seed7, length7, result14);
                gpuSpecifications.put(((String) result14[0]).intern(), 0);
                int offset8 = 126 - (byte) KeyEvent.getModifierMetaStateMask();
                Object[] result15 = new Object[1];
                decodeString(offset8, null, null, "", result15);
                gpuGroup.put(((String) result15[0]).intern(), gpuSpecifications);
                short addend8 = (short) (-124 - KeyEvent.getDeadChar(0, 0));
                int index8 = TextUtils.indexOf("", '0') + 1741393932;
                byte mask8 = (byte) View.MeasureSpec.makeMeasureSpec(0, 0);
                int seed8 = View.resolveSize(0, 0) - 1170514496;
                long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
                int length8 = (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) - 12;
                Object[] result16 = new Object[1];
                decodeStringAlt(addend8, index8, mask8, seed8, length8, result16);
                hardware.put(((String) result16[0]).intern(), gpuGroup);

                // Battery block holding the single value from getBatteryInfo.
                JSONObject batterySpecifications = new JSONObject();
                short addend9 = (short) (63 - (ViewConfiguration.getTapTimeout() >> 16));
                int index9 = 1741393934 - TextUtils.lastIndexOf("", '0', 0, 0);
                byte mask9 = (byte) Gravity.getAbsoluteGravity(0, 0);
                int seed9 = Color.alpha(0) - 1170514492;
                int length9 = 3 - Color.argb(0, 0, 0, 0);
                Object[] result17 = new Object[1];
                decodeStringAlt(addend9, index9, mask9, seed9, length9, result17);
                batterySpecifications.put(((String) result17[0]).intern(), hardSystemInfo.getBatteryInfo());
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                int offset9 = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 126;
                Object[] result18 = new Object[1];
                decodeString(offset9, null, null, "", result18);
                hardware.put(((String) result18[0]).intern(), batterySpecifications);

                JSONObject systemDetails = new JSONObject();
                JSONObject gpuDetails = new JSONObject();
                // The object returned here decides both the boolean flag and whether two of its
                // fields are copied.
                JSONObject gpuInfo = hardSystemInfo.getGpuDetails();

                boolean hasGpuDetails;
                // A non-empty GPU details object sets the flag. Both branches also advance the
                // flow counters, by different constants.
                if (gpuInfo.length() > 0) {
                    int step2 = flowCounterB + 33;
                    int counter = flowCounterA = step2 % 128;
                    int parity2 = step2 % 2;
                    int step3 = counter + 91;
                    flowCounterB = step3 % 128;
                    int parity3 = step3 % 2;
                    hasGpuDetails = true;
                } else {
                    int step2 = flowCounterB + 31;
                    flowCounterA = step2 % 128;
                    int parity2 = step2 % 2;
                    hasGpuDetails = false;
                }
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                short addend10 = (short) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 120);
                int axisFromString = MotionEvent.axisFromString("");
                byte mask10 = (byte) View.resolveSizeAndState(0, 0, 0);
                int seed10 = ImageFormat.getBitsPerPixel(0) - 1170514502;
                int length10 = -7 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                Object[] result19 = new Object[1];
                decodeStringAlt(addend10, 1741393952 - axisFromString, mask10, seed10, length10, result19);
                // The flag is written whether or not any details follow it.
                gpuDetails.put(((String) result19[0]).intern(), hasGpuDetails);
                if (hasGpuDetails) {
                    short addend11 = (short) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) - 52);
                    int index11 = Color.blue(0) + 1741393900;
                    float complexToFraction2 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    byte mask11 = (byte) (complexToFraction2 > 0.0F ? 1 : complexToFraction2 == 0.0F ? 0 : -1);
                    float maxVolume2 = AudioTrack.getMaxVolume();
                    int seed11 = -1170514497 - (maxVolume2 > 0.0F ? 1 : maxVolume2 == 0.0F ? 0 : -1);
                    int length11 = -12 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    Object[] result20 = new Object[1];
                    decodeStringAlt(addend11, index11, mask11, seed11, length11, result20);
                    String firstKey = ((String) result20[0]).intern();
                    long elapsedRealtimeNanos1 = SystemClock.elapsedRealtimeNanos();
                    short addend12 = (short) ((elapsedRealtimeNanos1 < 0L ? -1 : elapsedRealtimeNanos1 == 0L ? 0 : 1) + 28);
                    int index12 = 1741393961 - KeyEvent.getDeadChar(0, 0);
                    byte mask12 = (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                    int seed12 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 1170514530;
                    int length12 = -12 - Color.red(0);
                    Object[] result21 = new Object[1];
                    decodeStringAlt(addend12, index12, mask12, seed12, length12, result21);
                    // gpuInfo.get throws JSONException when the decoded key is missing. The outer
                    // catch then returns null for the whole hardware report, not just for this
                    // block.
                    gpuDetails.put(firstKey, gpuInfo.get(((String) result21[0]).intern()));
                    short addend13 = (short) (-8 - (android.os.Process.myPid() >> 22));
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    int index13 = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)
                            + 1741393964;
                    byte mask13 = (byte) (ViewConfiguration.getTouchSlop() >> 8);
                    int seed13 = AndroidCharacter.getMirror('0') - 1170514538;
                    int length13 = KeyEvent.keyCodeFromString("") - 10;
                    Object[] result22 = new Object[1];
                    decodeStringAlt(addend13, index13, mask13, seed13, length13, result22);
                    String secondKey = ((String) result22[0]).intern();
                    short addend14 = (short) (-27 - (KeyEvent.getMaxKeyCode() >> 16));
                    int index14 = TextUtils.getOffsetBefore("", 0) + 1741393969;
                    byte mask14 = (byte) (ViewConfiguration.getJumpTapTimeout() >> 16);
                    int seed14 = (ViewConfiguration.getLongPressTimeout() >> 16) - 1170514522;
                    int length14 = TextUtils.indexOf("", '0', 0, 0) - 9;
                    Object[] result23 = new Object[1];
                    decodeStringAlt(addend14, index14, mask14, seed14, length14, result23);
                    // The second copied field follows the same rule: a missing key drops the
                    // entire report.
                    gpuDetails.put(secondKey, gpuInfo.get(((String) result23[0]).intern()));
                }
                int offset10 = View.getDefaultSize(0, 0) + 127;
                Object[] result24 = new Object[1];
                decodeString(offset10, null, null, "", result24);
                // The GPU details become the first entry of systemDetails.
                systemDetails.put(((String) result24[0]).intern(), gpuDetails);

                JSONObject displaySpecifications = new JSONObject();
                short addend15 = (short) (Color.argb(0, 0, 0, 0) - 119);
                int index15 = View.getDefaultSize(0, 0) + 1741393953;
                float complexToFloat = TypedValue.complexToFloat(0);
                byte mask15 = (byte) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                int seed15 = Color.alpha(0) - 1170514503;
                int length15 = (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 7;
                Object[] result25 = new Object[1];
                decodeStringAlt(addend15, index15, mask15, seed15, length15, result25);
                // Display info from HardwareInfo, nested one level under systemDetails.
                displaySpecifications.put(((String) result25[0]).intern(), hardSystemInfo.getDisplayInfo());
                long zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout();
                short addend16 = (short) ((zoomControlsTimeout1 < 0L ? -1 : zoomControlsTimeout1 == 0L ? 0 : 1) - 87);
                int index16 = 1741393974 - Color.blue(0);
                long zoomControlsTimeout2 = ViewConfiguration.getZoomControlsTimeout();
                byte mask16 = (byte) ((zoomControlsTimeout2 < 0L ? -1 : zoomControlsTimeout2 == 0L ? 0 : 1) - 1);
                int seed16 = -1170514507 - MotionEvent.axisFromString("");
                float maxVolume3 = AudioTrack.getMaxVolume();
                int length16 = maxVolume3 > 0.0F ? 1 : maxVolume3 == 0.0F ? 0 : -1;
                Object[] result26 = new Object[1];
                decodeStringAlt(addend16, index16, mask16, seed16, length16, result26);
                systemDetails.put(((String) result26[0]).intern(), displaySpecifications);

                JSONObject memorySpecifications = new JSONObject();
                short addend17 = (short) (-120 - TextUtils.indexOf("", '0'));
                int index17 = 1724616737 - Color.rgb(0, 0, 0);
                byte mask17 = (byte) (-1 - TextUtils.indexOf("", '0', 0));
                int seed17 = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 1170514503;
                int length17 = -7 - TextUtils.getTrimmedLength("");
                Object[] result27 = new Object[1];
                decodeStringAlt(addend17, index17, mask17, seed17, length17, result27);
                // Memory info from HardwareInfo, nested under systemDetails.
                memorySpecifications.put(((String) result27[0]).intern(), hardSystemInfo.getMemoryInfo());
                short addend18 = (short) (TextUtils.indexOf("", '0', 0, 0) + 120);
                int index18 = 1741393989 - ExpandableListView.getPackedPositionChild(0L);
                byte mask18 = (byte) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                int seed18 = -1170514498 - ExpandableListView.getPackedPositionType(0L);
                int length18 = -13 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                Object[] result28 = new Object[1];
                decodeStringAlt(addend18, index18, mask18, seed18, length18, result28);
                systemDetails.put(((String) result28[0]).intern(), memorySpecifications);

                JSONObject cpuSpecifications = new JSONObject();
                float scrollFriction1 = ViewConfiguration.getScrollFriction();
                int offset11 = (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 126;
                Object[] result29 = new Object[1];
                decodeString(offset11, null, null, "", result29);
                // CPU info from HardwareInfo, nested under systemDetails.
                cpuSpecifications.put(((String) result29[0]).intern(), hardSystemInfo.getCpuInfo());
                int offset12 = 127 - Color.red(0);
                Object[] result30 = new Object[1];
                decodeString(offset12, null, null, "", result30);
                systemDetails.put(((String) result30[0]).intern(), cpuSpecifications);

                JSONObject screenSpecifications = new JSONObject();
                float complexToFloat1 = TypedValue.complexToFloat(0);
                short addend19 = (short) ((complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 90);
                int index19 = MotionEvent.axisFromString("") + 1741393993;
                byte mask19 = (byte) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                int seed19 = Color.rgb(0, 0, 0) - 1153737276;
                int length19 = (ViewConfiguration.getPressedStateDuration() >> 16) - 2;
                Object[] result31 = new Object[1];
                decodeStringAlt(addend19, index19, mask19, seed19, length19, result31);
                // Screen info from HardwareInfo, nested under systemDetails.
                screenSpecifications.put(((String) result31[0]).intern(), hardSystemInfo.getScreenInfo());
                int offset13 = View.MeasureSpec.getSize(0) + 127;
                Object[] result32 = new Object[1];
                decodeString(offset13, null, null, "", result32);
                systemDetails.put(((String) result32[0]).intern(), screenSpecifications);

                JSONObject placeholderSpecifications = new JSONObject();
                short addend20 = (short) ((ViewConfiguration.getEdgeSlop() >> 16) - 125);
                int index20 = TextUtils.lastIndexOf("", '0', 0, 0) + 1741394006;
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                byte mask20 = (byte) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                int seed20 = Color.argb(0, 0, 0, 0) - 1170514499;
                int length20 = -7 - ExpandableListView.getPackedPositionType(0L);
                Object[] result33 = new Object[1];
                decodeStringAlt(addend20, index20, mask20, seed20, length20, result33);
                // An object whose single entry is fixed at 0.
                placeholderSpecifications.put(((String) result33[0]).intern(), 0);
                short addend21 = (short) (TextUtils.lastIndexOf("", '0', 0) + 72);
                int index21 = Color.alpha(0) + 1741394013;
                float maxVolume4 = AudioTrack.getMaxVolume();
                byte mask21 = (byte) ((maxVolume4 > 0.0F ? 1 : maxVolume4 == 0.0F ? 0 : -1) - 1);
                int seed21 = Color.alpha(0) - 1170514492;
                int length21 = android.os.Process.getGidForName("") - 10;
                Object[] result34 = new Object[1];
                decodeStringAlt(addend21, index21, mask21, seed21, length21, result34);
                systemDetails.put(((String) result34[0]).intern(), placeholderSpecifications);

                JSONObject coreSpecifications = new JSONObject();
                short addend22 = (short) (-115 - TextUtils.getTrimmedLength(""));
                int index22 = View.resolveSizeAndState(0, 0, 0) + 1741394017;
                byte mask22 = (byte) Gravity.getAbsoluteGravity(0, 0);
                int seed22 = AndroidCharacter.getMirror('0') - 1170514537;
                int length22 = -3 - KeyEvent.keyCodeFromString("");
                Object[] result35 = new Object[1];
                decodeStringAlt(addend22, index22, mask22, seed22, length22, result35);
                // The core count uses the context passed to this method, not the static one set by
                // the constructor.
                coreSpecifications.put(((String) result35[0]).intern(), CPUInfo.getTotalCores(context));
                int offset14 = (android.os.Process.myPid() >> 22) + 127;
                Object[] result36 = new Object[1];
                decodeString(offset14, null, null, "", result36);
                systemDetails.put(((String) result36[0]).intern(), coreSpecifications);

                int offset15 = 127 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                Object[] result37 = new Object[1];
                decodeString(offset15, null, null, "", result37);
                // systemDetails is nested under hardware, and hardware under output, before the
                // elapsed time is added.
                hardware.put(((String) result37[0]).intern(), systemDetails);
                int offset16 = (ViewConfiguration.getPressedStateDuration() >> 16) + 127;
                Object[] result38 = new Object[1];
                decodeString(offset16, null, null, "", result38);
                output.put(((String) result38[0]).intern(), hardware);
                long stopProfilingTime = System.currentTimeMillis();
                int offset17 = TextUtils.getOffsetAfter("", 0) + 127;
                Object[] result39 = new Object[1];
                decodeString(offset17, null, null, "", result39);
                output.put(((String) result39[0]).intern(), stopProfilingTime - startProfilingTime);
                return output;
            } catch (Exception e) {
                return null;
            }
        } else {
            // Odd step: only the flag is read, and the method returns null either way.
            try {
                FeatureFlag.featureFlagValues.isHardware();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    public static JSONObject localThreatDetection(Context context) {
        try {
            // A disabled flag returns null. When enabled, output is returned even if a step inside
            // fails, because the inner catch swallows any Exception and keeps what was built.
            if (FeatureFlag.featureFlagValues.isLocalThreatDetection()) {
                long startProfilingTime = System.currentTimeMillis();

                // Replaces the shared collectors for the whole class, so a later
                // clientThreatDetection uses this new instance too.
                collectors = new Collectors(context);

                JSONObject output = new JSONObject();
                JSONObject rootDetails = new JSONObject();
                JSONObject threatDetection = new JSONObject();
                JSONObject debugger = new JSONObject();
                JSONObject virtualMachineDetection = new JSONObject();
                new JSONObject();
                try {
                    // One reference to the method cache serves every reflected check in this
                    // method.
                    Map<Object, Object> cache = ReflectionCache.cache;
                    int offset1 = 127 - KeyEvent.keyCodeFromString("");
                    Object[] result1 = new Object[1];
                    decodeString(offset1, null, null, "", result1);
                    String versionKey = ((String) result1[0]).intern();
                    int offset2 = (byte) KeyEvent.getModifierMetaStateMask() + 128;
                    Object[] result2 = new Object[1];
                    decodeString(offset2, null, null, "", result2);
                    output.put(versionKey, ((String) result2[0]).intern());
                    short addend1 = (short) (41 - Color.alpha(0));
                    int index1 = 1741394052 - (ViewConfiguration.getPressedStateDuration() >> 16);
                    byte mask1 = (byte) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    float pointLength = PointF.length(0.0F, 0.0F);
                    int seed1 = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) - 1170514494;
                    int length1 = -12 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    Object[] result3 = new Object[1];
                    decodeStringAlt(addend1, index1, mask1, seed1, length1, result3);
                    String rootedKey = ((String) result3[0]).intern();
                    // Each check in this method is a no-argument boolean method on
                    // collectors.ThreatDetection, found by reflection and invoked on that
                    // instance.
                    Object detector = collectors.ThreatDetection;
                    boolean isRooted;
                    try {
                        Object method = cache.get(178426467);
                        if (method == null) {
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.loadClass(134 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                    (char) (33784
                                    - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                                    23 - View.MeasureSpec.getSize(0))).getMethod("", null);
                            cache.put(178426467, method);
                        }
                        isRooted = (Boolean) ((Method) method).invoke(detector, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The result is stored under the first decoded key of threatDetection before
                    // any sub-check runs.
                    threatDetection.put(rootedKey, isRooted);
                    // Collects the names of sub-checks that returned true. Each name is added only
                    // when both its feature flag and its detector call are true.
                    JSONArray root = new JSONArray();

                    // Suspect Folders
                    if (FeatureFlag.featureFlagValues.getRootDetails().isSuspectFolders()) {
                        Object folderDetector = collectors.ThreatDetection;
                        boolean hasSuspectFolders;
                        try {
                            Object method = cache.get(1938446377);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(KeyEvent.normalizeMetaState(0) + 133, (char) ((ViewConfiguration.getWindowTouchSlop() >> 8)
                                        + 33784),
                                        23 - (ViewConfiguration.getTouchSlop() >> 8))).getMethod("", null);
                                cache.put(1938446377, method);
                            }
                            hasSuspectFolders = (Boolean) ((Method) method).invoke(folderDetector, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // On a true result a decoded name is appended to the array.
                        if (hasSuspectFolders) {
                            int folderOffset = (ViewConfiguration.getEdgeSlop() >> 16) + 127;
                            Object[] folderResult = new Object[1];
                            decodeString(folderOffset, null, null, "", folderResult);
                            root.put(((String) folderResult[0]).intern());
                        }
                    }

                    // Su Access
                    if (FeatureFlag.featureFlagValues.getRootDetails().isSuAccess()) {
                        // flowCounterB = (flowCounterA + 109) % 128 once the su flag is on, before
                        // the detector runs.
                        int step = flowCounterA + 109;
                        flowCounterB = step % 128;
                        int parity = step % 2;
                        Object suDetector = collectors.ThreatDetection;
                        boolean hasSuAccess;
                        try {
                            Object method = cache.get(-932181417);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(133 - KeyEvent.normalizeMetaState(0),
                                        (char) (33784
                                        - (ViewConfiguration.getDoubleTapTimeout() >> 16)), 23 - TextUtils.getOffsetBefore("", 0)))
                                        .getMethod("", null);
                                cache.put(-932181417, method);
                            }
                            hasSuAccess = (Boolean) ((Method) method).invoke(suDetector, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (hasSuAccess) {
                            short suAddend = (short) (AndroidCharacter.getMirror('0') - 24);
                            float suLength = PointF.length(0.0F, 0.0F);
                            int suIndex = 1741394055 - (suLength > 0.0F ? 1 : suLength == 0.0F ? 0 : -1);
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            byte suMask = (byte) (convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                            int suSeed = (ViewConfiguration.getPressedStateDuration() >> 16) - 1170514493;
                            double convertQuartSecToDecDegrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int suCount = -8 - (convertQuartSecToDecDegrees1 > 0.0 ? 1
                                    : convertQuartSecToDecDegrees1 == 0.0 ? 0 : -1);
                            Object[] suResult = new Object[1];
                            // The name added on a true result comes from decodeStringAlt, unlike
                            // the folder check, which uses decodeString.
                            decodeStringAlt(suAddend, suIndex, suMask, suSeed, suCount, suResult);
                            root.put(((String) suResult[0]).intern());
                            int step2 = flowCounterA + 11;
                            flowCounterB = step2 % 128;
                            int parity2 = step2 % 2;
                        }
                    }

                    // Has CyanogenMod
                    if (FeatureFlag.featureFlagValues.getRootDetails().isHasCyanogen()) {
                        Object cyanogenDetector = collectors.ThreatDetection;
                        boolean hasCyanogen;
                        try {
                            Object method = cache.get(-1456930637);
                            if (method == null) {
                                char classKey = (char) (ImageFormat.getBitsPerPixel(0) + 33785);
                                int classIndex = 133 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                method = ((Class) ReflectionCache.loadClass(classIndex, classKey,
                                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 22))
                                        .getMethod("", null);
                                cache.put(-1456930637, method);
                            }
                            hasCyanogen = (Boolean) ((Method) method).invoke(cyanogenDetector, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (hasCyanogen) {
                            // flowCounterA = (flowCounterB + 77) % 128 only when the check returns
                            // true.
                            int step = flowCounterB + 77;
                            flowCounterA = step % 128;
                            int parity = step % 2;
                            short cyanogenAddend = (short) (-92 - ExpandableListView.getPackedPositionChild(0L));
                            int cyanogenIndex = 1741394062 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            byte cyanogenMask = (byte) (ImageFormat.getBitsPerPixel(0) + 1);
                            float minVolume = AudioTrack.getMinVolume();
                            int cyanogenSeed = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 1170514503;
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            int cyanogenCount = -5 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                            Object[] cyanogenResult = new Object[1];
                            decodeStringAlt(cyanogenAddend, cyanogenIndex, cyanogenMask, cyanogenSeed, cyanogenCount, cyanogenResult);
                            root.put(((String) cyanogenResult[0]).intern());
                        }
                    }

                    // The array is attached only when at least one sub-check matched; otherwise
                    // its key is absent from threatDetection.
                    if (root.length() > 0) {
                        int step = flowCounterB + 25;
                        flowCounterA = step % 128;
                        int parity = step % 2;
                        short rootAddend = (short) (39 - TextUtils.indexOf("", '0', 0, 0));
                        int rootIndex = 1741394070 - MotionEvent.axisFromString("");
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        byte rootMask = (byte) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1);
                        int rootSeed = AndroidCharacter.getMirror('0') - 1170514542;
                        int rootCount = -5 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        Object[] rootResult = new Object[1];
                        decodeStringAlt(rootAddend, rootIndex, rootMask, rootSeed, rootCount, rootResult);
                        threatDetection.put(((String) rootResult[0]).intern(), root);
                    }

                    short addend2 = (short) (-4 - (ViewConfiguration.getScrollBarSize() >> 8));
                    int index2 = TextUtils.indexOf("", "", 0) + 1741394081;
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    byte mask2 = (byte) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1);
                    int seed2 = (ViewConfiguration.getKeyRepeatTimeout() >> 16) - 1170514503;
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    int length2 = -6 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                    Object[] result4 = new Object[1];
                    decodeStringAlt(addend2, index2, mask2, seed2, length2, result4);
                    String rootStateKey = ((String) result4[0]).intern();
                    Object detector2 = collectors.ThreatDetection;
                    boolean rootState;
                    try {
                        Object method = cache.get(1790362040);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 133, (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6)
                                    + 33784),
                                    (ViewConfiguration.getKeyRepeatDelay() >> 16) + 23)).getMethod("", null);
                            cache.put(1790362040, method);
                        }
                        rootState = (Boolean) ((Method) method).invoke(detector2, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // rootDetails receives the first of its two boolean entries.
                    rootDetails.put(rootStateKey, rootState);
                    short addend3 = (short) (KeyEvent.normalizeMetaState(0) + 42);
                    int index3 = 1741394089 - Color.argb(0, 0, 0, 0);
                    byte mask3 = (byte) KeyEvent.getDeadChar(0, 0);
                    int seed3 = ExpandableListView.getPackedPositionType(0L) - 1170514503;
                    int length3 = -4 - (ViewConfiguration.getScrollBarSize() >> 8);
                    Object[] result5 = new Object[1];
                    decodeStringAlt(addend3, index3, mask3, seed3, length3, result5);
                    String accessKey = ((String) result5[0]).intern();
                    Object detector3 = collectors.ThreatDetection;
                    boolean accessState;
                    try {
                        // Cache key -799362377 is also used by the check feeding
                        // virtualMachineDetection below. Whichever call site fills the cache first
                        // decides the Method both of them invoke.
                        Object method = cache.get(-799362377);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 133,
                                    (char) (33784 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                                    23 - (ViewConfiguration.getLongPressTimeout() >> 16))).getMethod("", null);
                            cache.put(-799362377, method);
                        }
                        accessState = (Boolean) ((Method) method).invoke(detector3, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    rootDetails.put(accessKey, accessState);
                    int offset3 = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    Object[] result6 = new Object[1];
                    decodeString(offset3, null, null, "", result6);
                    String debuggerKey = ((String) result6[0]).intern();
                    Object detector4 = collectors.ThreatDetection;
                    boolean debuggerState;
                    try {
                        Object method = cache.get(-945287998);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(133 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), (char) (ExpandableListView.getPackedPositionGroup(0L)
                                    + 33784),
                                    23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                                    .getMethod("", null);
                            cache.put(-945287998, method);
                        }
                        debuggerState = (Boolean) ((Method) method).invoke(detector4, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The debugger object gets a boolean, then a second entry holding the empty
                    // string.
                    debugger.put(debuggerKey, debuggerState);
                    int offset4 = View.combineMeasuredStates(0, 0) + 127;
                    Object[] result7 = new Object[1];
                    decodeString(offset4, null, null, "", result7);
                    debugger.put(((String) result7[0]).intern(), "");
                    short addend4 = (short) (-4 - (ViewConfiguration.getTapTimeout() >> 16));
                    int index4 = TextUtils.getOffsetAfter("", 0) + 1741394081;
                    byte mask4 = (byte) (ViewConfiguration.getPressedStateDuration() >> 16);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int seed4 = -1170514502 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                    int length4 = -8 - android.os.Process.getGidForName("");
                    Object[] result8 = new Object[1];
                    decodeStringAlt(addend4, index4, mask4, seed4, length4, result8);
                    String vmKey = ((String) result8[0]).intern();
                    Object detector5 = collectors.ThreatDetection;
                    boolean accessState2;
                    try {
                        Object method = cache.get(-799362377);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(133 - TextUtils.getCapsMode("", 0, 0),
                                    (char) (TextUtils.getOffsetBefore("", 0) + 33784), 22 - TextUtils.indexOf("", '0', 0)))
                                    .getMethod("", null);
                            cache.put(-799362377, method);
                        }
                        // Because the cache key matches the earlier access check, this call
                        // normally invokes the same Method and yields the same kind of result.
                        accessState2 = (Boolean) ((Method) method).invoke(detector5, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    virtualMachineDetection.put(vmKey, accessState2);
                    int offset5 = 126 - TextUtils.lastIndexOf("", '0');
                    Object[] result9 = new Object[1];
                    decodeString(offset5, null, null, "", result9);
                    String vmKey2 = ((String) result9[0]).intern();
                    Object detector6 = collectors.ThreatDetection;
                    boolean vmState;
                    try {
                        Object method = cache.get(-67921218);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            method = ((Class) ReflectionCache.loadClass(133 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                    (char) (33785
                                    - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 23))
                                    .getMethod("", null);
                            cache.put(-67921218, method);
                        }
                        // The second virtual-machine entry comes from its own cache key and
                        // Method.
                        vmState = (Boolean) ((Method) method).invoke(detector6, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    virtualMachineDetection.put(vmKey2, vmState);
                    short addend5 = (short) (-100 - (android.os.Process.myPid() >> 22));
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int index5 = 1741394101 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                    byte mask5 = (byte) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    int seed5 = -1170514491 - View.getDefaultSize(0, 0);
                    int length5 = -8 - View.MeasureSpec.getMode(0);
                    Object[] result10 = new Object[1];
                    decodeStringAlt(addend5, index5, mask5, seed5, length5, result10);
                    // rootDetails is attached here, after both of its entries are filled.
                    threatDetection.put(((String) result10[0]).intern(), rootDetails);
                    short addend6 = (short) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) - 31);
                    int index6 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 1741394107;
                    byte mask6 = (byte) View.MeasureSpec.getSize(0);
                    int seed6 = -1170514511 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    int length6 = (ViewConfiguration.getJumpTapTimeout() >> 16) - 13;
                    Object[] result11 = new Object[1];
                    decodeStringAlt(addend6, index6, mask6, seed6, length6, result11);
                    // virtualMachineDetection is stored under two decoded keys. Both entries refer
                    // to the same object, so they always show the same contents.
                    threatDetection.put(((String) result11[0]).intern(), virtualMachineDetection);
                    short addend7 = (short) (50 - TextUtils.lastIndexOf("", '0', 0, 0));
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int index7 = 1741394109 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    byte mask7 = (byte) KeyEvent.normalizeMetaState(0);
                    int seed7 = -1170514511 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    int length7 = (ViewConfiguration.getWindowTouchSlop() >> 8) - 13;
                    Object[] result12 = new Object[1];
                    decodeStringAlt(addend7, index7, mask7, seed7, length7, result12);
                    threatDetection.put(((String) result12[0]).intern(), virtualMachineDetection);
                    int offset6 = View.MeasureSpec.getSize(0) + 127;
                    Object[] result13 = new Object[1];
                    decodeString(offset6, null, null, "", result13);
                    // The debugger object goes in after the two virtual-machine entries.
                    threatDetection.put(((String) result13[0]).intern(), debugger);
                    short addend8 = (short) (-105 - TextUtils.lastIndexOf("", '0'));
                    int index8 = MotionEvent.axisFromString("") + 1741394112;
                    float maxVolume = AudioTrack.getMaxVolume();
                    byte mask8 = (byte) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                    int seed8 = -1170514504 - MotionEvent.axisFromString("");
                    int length8 = -2 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    Object[] result14 = new Object[1];
                    decodeStringAlt(addend8, index8, mask8, seed8, length8, result14);
                    // This entry is written as the constant false.
                    threatDetection.put(((String) result14[0]).intern(), false);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    short addend9 = (short) (-2 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                    int index9 = ImageFormat.getBitsPerPixel(0) + 1741394125;
                    byte mask9 = (byte) Color.green(0);
                    int seed9 = TextUtils.lastIndexOf("", '0') - 1170514502;
                    int length9 = -1 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                    Object[] result15 = new Object[1];
                    decodeStringAlt(addend9, index9, mask9, seed9, length9, result15);
                    String simulatorKey = ((String) result15[0]).intern();
                    Object detector7 = collectors.ThreatDetection;
                    boolean simulatorState;
                    try {
                        Object method = cache.get(-1798173801);
                        if (method == null) {
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            method = ((Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0) + 134,
                                    (char) (33785
                                    - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                    23 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))).getMethod("", null);
                            cache.put(-1798173801, method);
                        }
                        simulatorState = (Boolean) ((Method) method).invoke(detector7, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The last boolean check fills its entry directly in threatDetection.
                    threatDetection.put(simulatorKey, simulatorState);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    int offset7 = 127 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                    Object[] result16 = new Object[1];
                    decodeString(offset7, null, null, "", result16);
                    // threatDetection becomes a single entry of output, followed by the elapsed
                    // time.
                    output.put(((String) result16[0]).intern(), threatDetection);
                    long stopProfilingTime = System.currentTimeMillis();
                    int offset8 = (ViewConfiguration.getPressedStateDuration() >> 16) + 127;
                    Object[] result17 = new Object[1];
                    decodeString(offset8, null, null, "", result17);
                    output.put(((String) result17[0]).intern(), stopProfilingTime - startProfilingTime);
                } catch (Exception e) {

                }
                return output;
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static JSONObject mobileSensors(Context context) {
        // flowCounterA = (flowCounterB + 13) % 128. With flowCounterB at 111 the step is 124,
        // which is even, so sensors are collected.
        int step = flowCounterB + 13;
        flowCounterA = step % 128;
        if (step % 2 == 0) {
            JSONObject output;
            try {
                // A disabled flag advances the counters and returns null.
                if (!FeatureFlag.featureFlagValues.isMobileSensor()) {
                    int step2 = flowCounterA + 5;
                    flowCounterB = step2 % 128;
                    int parity2 = step2 % 2;
                    return null;
                }
                long startProfilingTime = System.currentTimeMillis();
                SensorInfo mobileSensor = new SensorInfo(context);
                output = new JSONObject();
                int offset1 = 127 - TextUtils.getTrimmedLength("");
                Object[] result1 = new Object[1];
                decodeString(offset1, null, null, "", result1);
                String versionKey = ((String) result1[0]).intern();
                short addend1 = (short) (-16 - TextUtils.lastIndexOf("", '0'));
                int index1 = 1741393888 - (ViewConfiguration.getPressedStateDuration() >> 16);
                byte mask1 = (byte) Color.red(0);
                int seed1 = -1170514538 - KeyEvent.keyCodeFromString("");
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int length1 = -11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                Object[] result2 = new Object[1];
                decodeStringAlt(addend1, index1, mask1, seed1, length1, result2);
                output.put(versionKey, ((String) result2[0]).intern());

                // SensorInfo supplies the whole sensor array, which is stored as it is.
                JSONArray sensors = mobileSensor.getSensors();
                int offset2 = 127 - (KeyEvent.getMaxKeyCode() >> 16);
                Object[] result3 = new Object[1];
                decodeString(offset2, null, null, "", result3);
                output.put(((String) result3[0]).intern(), sensors);

                long stopProfilingTime = System.currentTimeMillis();
                int offset3 = Gravity.getAbsoluteGravity(0, 0) + 127;
                Object[] result4 = new Object[1];
                decodeString(offset3, null, null, "", result4);
                output.put(((String) result4[0]).intern(), stopProfilingTime - startProfilingTime);
            } catch (Exception e) {
                return null;
            }
            // After a successful build, flowCounterA = (flowCounterB + 99) % 128.
            int step2 = flowCounterB + 99;
            flowCounterA = step2 % 128;
            if (step2 % 2 != 0) {
                int trap = 86 / 0;
            }
            return output;
        }
        // Odd step: only the flag is read, and null is returned either way.
        try {
            FeatureFlag.featureFlagValues.isMobileSensor();
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_CONNECT"})
    public static JSONObject mobileState(Context context) {
        // flowCounterB = (flowCounterA + 111) % 128. With flowCounterA at 0 the step 111 is odd,
        // so the state report is built.
        int step = flowCounterA + 111;
        flowCounterB = step % 128;
        if (step % 2 != 0) {
            try {
                if (FeatureFlag.featureFlagValues.isMobileState()) {
                    long startProfilingTime = System.currentTimeMillis();
                    JSONObject output = new JSONObject();

                    // The three helper objects are created before any key is decoded, so a failing
                    // constructor returns null early.
                    CellularInfo cellular = new CellularInfo(context);
                    BluetoothInfo bluetooth = new BluetoothInfo(context);
                    GpsInfo gps = new GpsInfo(context);

                    int offset1 = (ViewConfiguration.getTapTimeout() >> 16) + 127;
                    Object[] result1 = new Object[1];
                    decodeString(offset1, null, null, "", result1);
                    String versionKey = ((String) result1[0]).intern();
                    short addend1 = (short) ((ViewConfiguration.getPressedStateDuration() >> 16) + 45);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int index1 = 1741393833 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    byte mask1 = (byte) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1);
                    float scrollFriction1 = ViewConfiguration.getScrollFriction();
                    int seed1 = (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) - 1170514539;
                    int length1 = -12 - TextUtils.getCapsMode("", 0, 0);
                    Object[] result2 = new Object[1];
                    decodeStringAlt(addend1, index1, mask1, seed1, length1, result2);
                    output.put(versionKey, ((String) result2[0]).intern());

                    JSONObject state = new JSONObject();
                    short addend2 = (short) (8 - KeyEvent.getDeadChar(0, 0));
                    int index2 = 1741393836 - TextUtils.getOffsetBefore("", 0);
                    float pointLength = PointF.length(0.0F, 0.0F);
                    byte mask2 = (byte) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                    int seed2 = -1170514507 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int length2 = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 5;
                    Object[] result3 = new Object[1];
                    decodeStringAlt(addend2, index2, mask2, seed2, length2, result3);
                    // The first state entry is fixed at 0.
                    state.put(((String) result3[0]).intern(), 0);
                    int offset2 = 127 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                    Object[] result4 = new Object[1];
                    decodeString(offset2, null, null, "", result4);
                    // Connectivity, network type, operator and country come from static helpers.
                    // The other entries come from the three helper objects.
                    state.put(((String) result4[0]).intern(), ConnectivityInfo.getConnectivity(context));
                    int offset3 = TextUtils.lastIndexOf("", '0', 0, 0) + 128;
                    Object[] result5 = new Object[1];
                    decodeString(offset3, null, null, "", result5);
                    state.put(((String) result5[0]).intern(), gps.getGpsState());
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    short addend3 = (short) ((convertQuartSecToDecDegrees > 0.0 ? 1
                            : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) - 45);
                    int index3 = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1741393856;
                    byte mask3 = (byte) ExpandableListView.getPackedPositionGroup(0L);
                    int seed3 = -1170514499 - View.resolveSizeAndState(0, 0, 0);
                    int length3 = TextUtils.lastIndexOf("", '0', 0) - 3;
                    Object[] result6 = new Object[1];
                    decodeStringAlt(addend3, index3, mask3, seed3, length3, result6);
                    state.put(((String) result6[0]).intern(), gps.getGpsProvider());
                    int offset4 = 127 - TextUtils.getCapsMode("", 0, 0);
                    Object[] result7 = new Object[1];
                    decodeString(offset4, null, null, "", result7);
                    state.put(((String) result7[0]).intern(), cellular.getCellularState());
                    int offset5 = Color.alpha(0) + 127;
                    Object[] result8 = new Object[1];
                    decodeString(offset5, null, null, "", result8);
                    state.put(((String) result8[0]).intern(), bluetooth.getBluetoothState());
                    int offset6 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 127;
                    Object[] result9 = new Object[1];
                    decodeString(offset6, null, null, "", result9);
                    state.put(((String) result9[0]).intern(), NetworkState.getNetworkType(context));
                    short addend4 = (short) (Color.red(0) - 112);
                    int index4 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 1741393867;
                    byte mask4 = (byte) (ViewConfiguration.getPressedStateDuration() >> 16);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int seed4 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1170514493;
                    int length4 = TextUtils.indexOf("", "", 0, 0) - 5;
                    Object[] result10 = new Object[1];
                    decodeStringAlt(addend4, index4, mask4, seed4, length4, result10);
                    state.put(((String) result10[0]).intern(), NetworkState.getNetworkOperator(context));
                    int offset7 = 127 - View.MeasureSpec.getMode(0);
                    Object[] result11 = new Object[1];
                    decodeString(offset7, null, null, "", result11);
                    state.put(((String) result11[0]).intern(), NetworkState.getNetworkCountry());
                    short addend5 = (short) (TextUtils.getTrimmedLength("") - 125);
                    int index5 = (android.os.Process.myPid() >> 22) + 1741393877;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    byte mask5 = (byte) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
                    int seed5 = -1170514491 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    int length5 = TextUtils.indexOf("", "", 0, 0) - 4;
                    Object[] result12 = new Object[1];
                    decodeStringAlt(addend5, index5, mask5, seed5, length5, result12);
                    state.put(((String) result12[0]).intern(), gps.getGpsStatus());
                    int offset8 = TextUtils.indexOf("", "", 0, 0) + 127;
                    Object[] result13 = new Object[1];
                    decodeString(offset8, null, null, "", result13);
                    // Every state value is nested under one decoded key, followed by the elapsed
                    // time.
                    output.put(((String) result13[0]).intern(), state);

                    long stopProfilerTime = System.currentTimeMillis();
                    int offset9 = 127 - (android.os.Process.myPid() >> 22);
                    Object[] result14 = new Object[1];
                    decodeString(offset9, null, null, "", result14);
                    output.put(((String) result14[0]).intern(), stopProfilerTime - startProfilingTime);
                    return output;
                }
            } catch (Exception e) {
                return null;
            }
            // Reached when the flag is off: the counters advance and control falls through to the
            // final return of null.
            int step2 = flowCounterB + 51;
            flowCounterA = step2 % 128;
            int parity2 = step2 % 2;
        } else {
            try {
                FeatureFlag.featureFlagValues.isMobileState();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static JSONObject screenSpec () {
        // Both updates start from the same base, so the second overwrites the first. With
        // flowCounterB at 111, flowCounterA ends as (111 + 63) % 128 = 46. The method returns
        // null.
        int base = flowCounterB;
        int step = base + 89;
        flowCounterA = step % 128;
        int parity = step % 2;
        int step2 = base + 63;
        flowCounterA = step2 % 128;
        int parity2 = step2 % 2;
        return null;
    }

    public static void setOverlay(String obscuredLabel) {
        // overlayInfo is replaced before it is filled. A JSONException part-way through leaves a
        // partially filled object as the current overlay.
        JSONObject overlay = overlayInfo = new JSONObject();
        try {
            short addend1 = (short) (View.resolveSizeAndState(0, 0, 0) - 91);
            int index1 = View.resolveSizeAndState(0, 0, 0) + 1741394138;
            byte mask1 = (byte) (ViewConfiguration.getEdgeSlop() >> 16);
            float maxVolume = AudioTrack.getMaxVolume();
            int seed1 = -1170514508 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
            int length1 = TextUtils.indexOf("", '0', 0) - 11;
            Object[] result1 = new Object[1];
            decodeStringAlt(addend1, index1, mask1, seed1, length1, result1);
            // A fixed numeric code stored under a decoded key.
            overlay.put(((String) result1[0]).intern(), 2043);
            JSONObject currentOverlay = overlayInfo;
            short addend2 = (short) ((android.os.Process.myTid() >> 22) + 127);
            int index2 = TextUtils.lastIndexOf("", '0', 0) + 1741394142;
            float pointLength = PointF.length(0.0F, 0.0F);
            byte mask2 = (byte) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            int seed2 = -1170514494 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            int length2 = View.resolveSizeAndState(0, 0, 0) - 10;
            Object[] result2 = new Object[1];
            decodeStringAlt(addend2, index2, mask2, seed2, length2, result2);
            // The caller's label is stored as given under a second decoded key;
            // clientThreatDetection later compares a stored value with its reference string.
            currentOverlay.put(((String) result2[0]).intern(), obscuredLabel);
        } catch (JSONException e) {
            return;
        }
        // flowCounterA = (flowCounterB + 51) % 128, but only when both puts succeed.
        int step = flowCounterB + 51;
        flowCounterA = step % 128;
        int parity = step % 2;
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"})
    public static void startUTPCollector(final Context context, final CallBack callBack) {

        // One LocationData is shared by the wifi thread, the location thread and the final
        // getERBInfo read.
        final LocationData locationData = new LocationData(context);

        Thread wifiThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                // The thread holds its Runnable's monitor while registering the callback. wait()
                // releases that monitor, letting the callback's synchronized block on the same
                // object acquire it and call notifyAll.
                synchronized (this) {
                    try {
                        final Runnable o = this;
                        locationData.getWifiInfo(new LocationData.CallBack() {
                            @Override
                            public void onGetInfo(JSONObject wifi) {
                                // The result goes to the static wifiInfo, which the collector
                                // thread reads after joining this thread.
                                wifiInfo = wifi;
                                synchronized (((Runnable)o)) {
                                    ((Runnable)o).notifyAll();
                                }
                            }
                        });

                        this.wait();
                    } catch (InterruptedException e) {
                        // Interruption ends the wait early and restores the interrupt flag.
                        // wifiInfo then still holds whatever an earlier run stored.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });

        // Runs GpsInfoRequest with the shared LocationData. The collector thread joins it before
        // reading locationInfo.
        Thread locationThread = new Thread(new GpsInfoRequest(locationData));

        new Thread(new Runnable() {

            // Counter pair for this Runnable, updated after each collection attempt.
            private static int resultCounter = 1;
            private static int finishCounter;

            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                collect: {
                    try {
                        JSONArray infoList = new JSONArray();
                        // Both lookups run in parallel. Joining both makes their writes visible to
                        // this thread before the array is built.
                        locationThread.start();
                        wifiThread.start();
                        wifiThread.join();
                        locationThread.join();

                        // Positions are fixed in this order: sensors, wifi, ERB info, location,
                        // hardware, camera. Consumers can rely on reading entries by index.
                        infoList.put(DeviceProfilingCollectors.mobileSensors(context));
                        infoList.put(wifiInfo);
                        infoList.put(locationData.getERBInfo());
                        infoList.put(locationInfo);
                        infoList.put( DeviceProfilingCollectors.hardware(context));
                        infoList.put( DeviceProfilingCollectors.camera(context));

                        // The callback runs on this background thread.
                        callBack.result(infoList);
                    } catch (InterruptedException | NullPointerException e) {
                        Thread.currentThread().interrupt();
                        break collect;
                    }
                    int previous = finishCounter;
                    int common = previous & 0x29;
                    int combined = -(-(previous | 0x29));
                    // Computes previous + 41 with bit operations, since (p | 41) + (p & 41) equals
                    // p + 41. From finishCounter = 0 the sum is 41, so resultCounter becomes 41.
                    int sum = ((common | combined) << 1) - (combined ^ common);
                    resultCounter = sum % 128;
                    int parity = sum % 2;
                }
                int current = resultCounter;
                // (c & 109) + (c | 109) equals c + 109. This runs after the labeled block whether
                // or not collection succeeded. From resultCounter = 41, next is 150, so
                // finishCounter becomes 22.
                int next = (current & 0x6d) + (current | 0x6d);
                finishCounter = next % 128;
                int parity2 = next % 2;
            }
        }).start();
        // The caller's thread returns right after starting the collector thread; results arrive
        // only through callBack.
        int step = flowCounterA + 5;
        flowCounterB = step % 128;
        int parity = step % 2;
    }

    static void initTables() {
        // Sets the decode flags, the keys and the tables that decodeString and decodeStringAlt
        // read. It is called from the static block, so all of these are set before any public
        // method runs.
        decodeForward = true;
        decodeKey = -1524776906;
        decodeReverse = true;
        charTable = new char[]{};
        cipherKeyA = -609821418;
        cipherKeyB = 1133686118;
        cipherKeyC = -1637711946;
        byteTable = new byte[]{};
    }

    /**
     * Generic rethrow. The cast to T is unchecked and erased, so the Throwable leaves as itself,
     * checked or not, with no throws clause needed at the call site. The declared RuntimeException
     * return lets callers write throw sneakyThrow(t), so the compiler treats that path as ending;
     * the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
