/*
 * Wraps one immutable boolean in a value type whose equals and hashCode depend only on that
 * boolean, and whose toString puts text decoded at runtime in front of it. toString hands an int
 * array to decode, which runs a 16-round block routine keyed by onErrorAcessoBio. The key mapping,
 * round function and position step it uses are methods found by reflection, named through
 * decodeName from nameTable, and cached in ReflectionCache.values under integer ids. Every
 * instance method also moves the static counters mod 128 and branches on their parity, so all
 * instances share mutable static state with no synchronization.
 */
package io.unico.sdk.capture;

import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class buildLayer {
    /**
     * Byte table that decodeName reads its per-byte deltas from; initNameTable assigns it during
     * static initialization, before any decode call can reach decodeName.
     */
    private static byte[] nameTable = null;
    private static int tableParameter = 0;

    // Counters that only feed the opaque branch predicates below.
    private static int firstBranchCounter;
    private static int secondBranchCounter;
    /**
     * equals, hashCode and toString each add a constant to one of these two, store the sum mod 128
     * in the other, and let the parity of that sum pick the path.
     */
    private static int onUserClosedCameraManually;
    private static int AcessoBioListener;

    /**
     * Key words for decode; each one is mapped through the reflective method cached under
     * -414434691 before use, and the block routine reads indices 0 to 17, so the mapped keys must
     * number at least 18.
     */
    private static int[] onErrorAcessoBio;

    /**
     * Sole value of an instance, fixed at construction; it is the only input to equals and
     * hashCode and supplies the suffix of toString.
     */
    private final boolean onSystemClosedCameraTimeoutSession;

    static {
        // Runs first so nameTable is set before decodeName can read it; each counter pair then
        // starts at 0 and 1.
        initNameTable();
        firstBranchCounter = 0;
        secondBranchCounter = 1;
        onUserClosedCameraManually = 0;
        AcessoBioListener = 1;
        onErrorAcessoBio = new int[]{};
    }

    public buildLayer(boolean onSystemClosedCameraTimeoutSession) {
        this.onSystemClosedCameraTimeoutSession = onSystemClosedCameraTimeoutSession;
    }

    // Decodes an obfuscated string block by block; the cipher helpers are looked up
    // reflectively and cached in ReflectionCache.values.
    private static void decode(int[] data, int length, Object[] result) {
        // The result comes back through result[0] rather than a return value. A failure in any
        // reflective call is stored in failure and leaves the labelled blocks early; the code
        // after them unwraps a cause if one exists, and the outer catch rethrows it unchecked
        // through rethrow.
        try {
            // state carries the block position in onSystemClosedCameraTimeoutSession and the two
            // 32-bit halves in onUserClosedCameraManually and AcessoBioListener; the same object
            // is handed to the reflective round and step methods.
            UnicoSecuritySDK12 state = new UnicoSecuritySDK12();
            char[] block = new char[4];
            // Each input int packs a high and a low 16-bit char, so data.length ints yield
            // data.length * 2 chars, of which only the first length are kept.
            char[] output = new char[data.length * 2];
            int[] keys = buildLayer.onErrorAcessoBio;
            Throwable failure;
            decoding: {
                // First pass: each key is mapped through the cached method. After the pass the
                // mapped array only supplies keyCount, because the keys actually used are mapped
                // again from the field below.
                if (keys != null) {
                    int keyCount = keys.length;
                    int[] resolvedKeys = new int[keyCount];
                    for (int index = 0; index < keyCount; index++) {
                        int key = keys[index];
                        int resolved;
                        try {
                            Object[] args = {key};
                            Map cache = ReflectionCache.values;
                            // The Method is resolved once per id: on a cache miss the class comes
                            // from ReflectionCache.loadClass and the method name from decodeName,
                            // and the result is stored so later calls skip both steps.
                            Object method = cache.get(-414434691);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(2211
                                        - (ViewConfiguration.getScrollBarSize() >> 8),
                                        35 - TextUtils.indexOf("", "", 0, 0),
                                        (char) (View.combineMeasuredStates(0, 0) + 6493));
                                byte seed = (byte) 0;
                                byte offset = (byte) seed;
                                Object[] name = new Object[1];
                                decodeName(seed, offset, (byte) offset, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(-414434691, method);
                            }
                            resolved = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable error) {
                            failure = error;
                            break decoding;
                        }
                        resolvedKeys[index] = resolved;
                    }
                    keys = resolvedKeys;
                }
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                int[] sourceKeys = buildLayer.onErrorAcessoBio;
                // Second pass over the same field; its mapped values are what gets copied into
                // roundKeys.
                if ((sourceKeys != null ? 1 : 0) != 0) {
                    int sourceCount = sourceKeys.length;
                    int[] decodedKeys = new int[sourceCount];
                    int index = 0;
                    while (index < sourceCount) {
                        // Both arms map sourceKeys[index] through the same cached method; they
                        // differ only in the platform expressions given to loadClass and in how
                        // index moves.
                        int flow = firstBranchCounter + 35;
                        secondBranchCounter = flow % 128;
                        if (flow % 2 == 0) {
                            int key = sourceKeys[index];
                            int resolved;
                            try {
                                Object[] args = {key};
                                Map cache = ReflectionCache.values;
                                Object method = cache.get(-414434691);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout()
                                            >> 16) + 2211, 35 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                            (char) (6493 - (ViewConfiguration.getKeyRepeatDelay() >> 16)));
                                    byte seed = (byte) 0;
                                    byte offset = (byte) seed;
                                    Object[] name = new Object[1];
                                    decodeName(seed, offset, (byte) offset, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(-414434691, method);
                                }
                                resolved = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable error) {
                                failure = error;
                                break decoding;
                            }
                            decodedKeys[index] = resolved;
                            index *= 0;
                        } else {
                            int key = sourceKeys[index];
                            int resolved;
                            try {
                                Object[] args = {key};
                                Map cache = ReflectionCache.values;
                                Object method = cache.get(-414434691);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("",
                                            '0', 0, 0) + 2212, 34 - ImageFormat.getBitsPerPixel(0),
                                            (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 6493));
                                    byte seed = (byte) 0;
                                    byte offset = (byte) seed;
                                    Object[] name = new Object[1];
                                    decodeName(seed, offset, (byte) offset, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(-414434691, method);
                                }
                                resolved = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable error) {
                                failure = error;
                                break decoding;
                            }
                            decodedKeys[index] = resolved;
                            index++;
                        }
                    }
                    int flow = firstBranchCounter + 3;
                    secondBranchCounter = flow % 128;
                    int parity = flow % 2;
                    sourceKeys = decodedKeys;
                }
                // Both passes map the same field, so keyCount equals sourceKeys.length and the
                // copy takes every mapped key.
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                // Position starts at 0. Within this method only the reflective step call after
                // each block can advance it, so the loop ends only through that advance or a
                // failure.
                state.onSystemClosedCameraTimeoutSession = 0;
                blocks: while (true) {
                    int position = state.onSystemClosedCameraTimeoutSession;
                    if (position < data.length) {
                        // Two ints form one 64-bit block: for example data[position] = 0x00010002
                        // gives block[0] = 1 and block[1] = 2, which rejoin into the left half as
                        // (1 << 16) + 2 = 0x00010002. data[position + 1] is read without a bounds
                        // check, so a full pair must exist at every position the loop visits.
                        block[0] = (char) (data[position] >> 16);
                        block[1] = (char) data[position];
                        block[2] = (char) (data[position + 1] >> 16);
                        position++;
                        block[3] = (char) data[position];
                        state.onUserClosedCameraManually = (block[0] << 16) + block[1];
                        state.AcessoBioListener = (block[2] << 16) + block[3];
                        UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys);
                        int round = 0;
                        // Runs while round < 16. Each round XORs the left half with
                        // roundKeys[round], transforms it, and passes the result with state to the
                        // cached four-argument method.
                        while ((round < 16 ? 79 : 46) != 46) {
                            int flow = secondBranchCounter + 103;
                            firstBranchCounter = flow % 128;
                            // Both arms do the same round work; they differ in the platform
                            // expressions used for the class lookup and in how round advances.
                            if ((flow % 2 != 0 ? 0 : 37) != 37) {
                                int mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.onUserClosedCameraManually ^= roundKeys[round]);
                                int next;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = state;
                                    args[2] = state;
                                    args[1] = mixed;
                                    args[0] = state;
                                    Map cache = ReflectionCache.values;
                                    Object method = cache.get(-264183923);
                                    if (method == null) {
                                        int lookupStart = 2337 - View.resolveSizeAndState(0, 0, 0);
                                        int lookupLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 38;
                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        Class owner = (Class) ReflectionCache.loadClass(lookupStart,
                                                lookupLength,
                                                (char) ((globalActionKeyTimeout < 0L ? -1
                                                : globalActionKeyTimeout == 0L ? 0 : 1) + 45424));
                                        byte seed = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeName(seed, (byte) (seed | 0x39), seed, name);
                                        method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                                Object.class);
                                        cache.put(-264183923, method);
                                    }
                                    next = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable error) {
                                    failure = error;
                                    break blocks;
                                }
                                // Halves rotate: the old right half becomes the new left, and the
                                // reflective result becomes the new right.
                                state.onUserClosedCameraManually = state.AcessoBioListener;
                                state.AcessoBioListener = next;
                                round += 100;
                                continue;
                            }
                            int mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.onUserClosedCameraManually ^= roundKeys[round]);
                            int next;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map cache = ReflectionCache.values;
                                Object method = cache.get(-264183923);
                                if (method == null) {
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class owner = (Class) ReflectionCache.loadClass((packedPositionForChild
                                            < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 2338,
                                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 37,
                                            (char) ((KeyEvent.getMaxKeyCode() >> 16) + 45425));
                                    byte seed = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeName(seed, (byte) (seed | 0x39), seed, name);
                                    method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    cache.put(-264183923, method);
                                }
                                next = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable error) {
                                failure = error;
                                break blocks;
                            }
                            state.onUserClosedCameraManually = state.AcessoBioListener;
                            state.AcessoBioListener = next;
                            round++;
                        }
                        // After the rounds the halves are swapped back, then the right is XORed
                        // with roundKeys[16] and the left with roundKeys[17]. For example, halves
                        // L = 5 and R = 9 end as left 9 ^ roundKeys[17] and right 5 ^
                        // roundKeys[16].
                        int left = state.onUserClosedCameraManually;
                        int right = state.onUserClosedCameraManually = state.AcessoBioListener;
                        state.AcessoBioListener = left;
                        int finalRight = left ^ roundKeys[16];
                        state.AcessoBioListener = finalRight;
                        int finalLeft = right ^ roundKeys[17];
                        state.onUserClosedCameraManually = finalLeft;
                        // Each half splits back into a high char (>>> 16) and a low char (cast).
                        // The chars for data[p] and data[p + 1] land at output[2p] through
                        // output[2p + 3].
                        block[0] = (char) (finalLeft >>> 16);
                        block[1] = (char) finalLeft;
                        block[2] = (char) (finalRight >>> 16);
                        block[3] = (char) finalRight;
                        UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys);
                        int outputIndex = state.onSystemClosedCameraTimeoutSession;
                        output[outputIndex * 2] = block[0];
                        output[outputIndex * 2 + 1] = block[1];
                        output[outputIndex * 2 + 2] = block[2];
                        output[outputIndex * 2 + 3] = block[3];
                        // The two-argument step method receives state twice, and the loop relies
                        // on it to move state.onSystemClosedCameraTimeoutSession on to the next
                        // pair. continue then starts the next block, and a failure here leaves the
                        // loop for the rethrow path.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(-1207453755);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class owner = (Class) ReflectionCache.loadClass(2755
                                        - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 45,
                                        (char) (-1 - TextUtils.indexOf("", '0')));
                                byte seed = (byte) 0;
                                byte offset = (byte) (seed + 2);
                                Object[] name = new Object[1];
                                decodeName(seed, offset, (byte) (offset - 2), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1207453755, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable error) {
                            failure = error;
                            break;
                        }
                    }
                    // Reached once the position passes data.length; new String keeps the first
                    // length chars and throws if length exceeds data.length * 2.
                    result[0] = new String(output, 0, length);
                    return;
                }
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is the target's own error; a failure without a cause is thrown as it
            // is.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The counter step runs on every call. On the comparing path, identity returns true, any
        // object that is not a buildLayer (null included) returns false, and otherwise only the
        // boolean fields decide.
        int flow = AcessoBioListener + 79;
        int next = flow % 128;
        onUserClosedCameraManually = next;
        if ((flow % 2 != 0 ? 0 : 1) == 1) {
            if (this == obj) {
                next += 115;
                AcessoBioListener = next % 128;
                int parity = next % 2;
                return true;
            }
            if (!(obj instanceof buildLayer)) {
                return false;
            }
            buildLayer layer = (buildLayer) obj;
            // The 93/45 ternary yields true exactly when both booleans match.
            return (onSystemClosedCameraTimeoutSession != layer.onSystemClosedCameraTimeoutSession ? 93 : 45) == 45;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, which is consistent with equals comparing only
        // that boolean; the branch for a non-zero hash only moves the counters and writes the same
        // value 1 again.
        int counter = AcessoBioListener;
        int flow = counter + 39;
        onUserClosedCameraManually = flow % 128;
        int parity = flow % 2;
        int hash = this.onSystemClosedCameraTimeoutSession ? 1 : 0;
        if ((hash != 0 ? 53 : 28) != 28) {
            counter += 23;
            int next = onUserClosedCameraManually = counter % 128;
            int nextParity = counter % 2;
            int after = next + 89;
            AcessoBioListener = after % 128;
            int afterParity = after % 2;
            hash = 1;
        }
        return hash;
    }

    @Override
    @NotNull
    public String toString() {
        // The prefix comes from decode over encoded, with a length of 20 shifted by the sign (−1,
        // 0 or +1) of CdmaCellLocation.convertQuartSecToDecDegrees(0). It is interned, and then
        // the boolean and a closing parenthesis are appended.
        int[] encoded = {};
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int length = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 20;
        Object[] result = new Object[1];
        decode(encoded, length, result);
        String s = ((String) result[0]).intern() + onSystemClosedCameraTimeoutSession + ")";
        // Counter parity decides whether s is returned.
        int flow = onUserClosedCameraManually + 27;
        AcessoBioListener = flow % 128;
        if ((flow % 2 == 0 ? 42 : 9) == 9) {
            return s;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a method name from nameTable for the reflective lookups in decode.
    private static void decodeName(int count, byte base, byte tableOffset, Object[] result) {
        // The output has count * 3 + 1 bytes. The first byte is base + 65, and each later byte is
        // the previous one minus table[tableIndex], where tableIndex starts at tableOffset * 3 + 4
        // and advances by one per byte. Every caller here passes count 0, so size is 1, the break
        // right after the first byte fires, and the table is never indexed.
        byte[] table = nameTable;
        int tableIndex = tableOffset * 3 + 4;
        int start = base + 65;
        int size = count * 3 + 1;
        byte[] out = new byte[size];
        int current = size - 1;
        decoding: {
            int lastIndex;
            int delta;
            int nextIndex;
            // With no table, the loop writes the first byte instead, starting from size - 1 and
            // subtracting the initial tableIndex.
            if (table == null) {
                lastIndex = current;
                delta = tableIndex;
                nextIndex = 0;
            } else {
                int index = 0;
                out[index] = (byte) start;
                nextIndex = index + 1;
                if (index == current) {
                    break decoding;
                }
                delta = table[tableIndex];
                lastIndex = current;
                current = start;
            }
            while (true) {
                tableIndex++;
                int index = nextIndex;
                current += -delta;
                out[index] = (byte) current;
                nextIndex = index + 1;
                if (index == lastIndex) {
                    break;
                }
                delta = table[tableIndex];
            }
        }
        // new String(byte[], int) sets each char's high byte to 0, so each byte becomes the char
        // of its unsigned value, 0 to 255.
        result[0] = new String(out, 0);
    }

    static void initNameTable() {
        // Called from the static initializer, so nameTable is non-null before the first decodeName
        // call.
        nameTable = new byte[]{};
        tableParameter = 18;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, because the cast to T is
     * unchecked and erased. At the call site T is inferred as RuntimeException. The method never
     * returns; its return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
