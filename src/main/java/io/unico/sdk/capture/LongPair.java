/*
 * An immutable pair of long values with value equality, a combined hash and a text form. toString
 * joins both numbers with two labels that decodeString builds at run time. decodeString shifts
 * each character, sends it through a method found by reflection and cached in
 * ReflectionCache.values, and can then rotate and reverse the result. decodeBytes builds the
 * method names for those lookups from decodeTable, which the static initializer sets through
 * initTables before any call. The static counters are shared by every instance and are rewritten
 * by many methods.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LongPair {
    private final long valueA;
    private final long valueB;
    private static int recentIndex = 0;
    private static int recentCursor = (recentIndex + 1) % 128;
    private static int savedIndex = 0;
    private static int savedCursor = (savedIndex + 1) % 128;
    /**
     * Passed as the second int argument to the cached per-character transform, for every
     * character.
     */
    private static int sharedKey = -678669942;
    private static int decodeSeed;
    /**
     * Read by decodeBytes for its byte steps; assigned by initTables.
     */
    private static byte[] decodeTable;

    public LongPair(long valueA, long valueB) {
        this.valueA = valueA;
        this.valueB = valueB;
    }

    /**
     * The same reference is equal. Anything that is not a LongPair, including null, is unequal.
     * After that, valueA must match before valueB is compared.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(this != obj)) {
            int i = savedCursor + 49;
            savedIndex = (i) % 128;
            int i2 = i % 2;
            return true;
        }
        if (!(!(obj instanceof LongPair))) {
            int idx = savedIndex + 85;
            savedCursor = (idx) % 128;
            int i5 = idx % 2;
            int cur = savedCursor + 29;
            savedIndex = (cur) % 128;
            int i6 = cur % 2;
            return false;
        }
        LongPair cp = (LongPair) obj;
        // Fields are compared with ==, which is exact long equality.
        if (!(valueA == cp.valueA)) {
            return false;
        }
        if (!(valueB != cp.valueB)) {
            return true;
        }
        savedIndex = (savedCursor + 55) % 128;
        int i13 = savedCursor + 55;
        if (i13 % 2 == 0) {
            return false;
        }
        throw null;
    }

    @Override
    public int hashCode() {
        int i = savedCursor + 125;
        savedIndex = (i) % 128;
        int i3 = i % 2;
        // Uses the 31-multiplier combination: for valueA 1 and valueB 2, Long.hashCode gives 1 and
        // 2, so the hash is 1*31+2 = 33. Equal pairs therefore hash alike, as equals requires.
        int result = Long.hashCode(valueA) * 31 + Long.hashCode(valueB);
        int i4 = savedCursor + 11;
        savedIndex = (i4) % 128;
        int i6 = i4 % 2;
        return result;
    }

    /**
     * Returns valueA; the counter updates around the read only change the shared static counters.
     */
    public final long getValueA() {
        long result;
        savedCursor = (savedIndex + 21) % 128;
        int k = savedIndex + 21;
        int i = k % 2;
        result = valueA;
        savedIndex = (savedCursor + 55) % 128;
        int j = savedCursor + 55;
        int i5 = j % 2;
        return result;
    }

    /**
     * Returns valueB; as in getValueA, only the static counters change besides the read.
     */
    public final long getValueB() {
        long v = valueB;
        savedIndex = (savedCursor + 21) % 128;
        int k = savedCursor + 21;
        int i = k % 2;
        savedCursor = (savedIndex + 9) % 128;
        int j = savedIndex + 9;
        int i5 = j % 2;
        return v;
    }

    @Override
    @NotNull
    public String toString() {
        // The decodeString arguments come from sign tests on runtime values plus constants; with
        // positive CPU time, b is 1+16 = 17.
        long cpuTime = android.os.Process.getElapsedCpuTime();
        int b = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 16;
        int a = 22 - (ViewConfiguration.getTouchSlop() >> 8);
        int c = 196 - Gravity.getAbsoluteGravity(0, 0);
        Object[] tmp = new Object[1];
        decodeString(b, a, false, "", c, tmp);
        String prefix = ((String) tmp[0]).intern();
        long aVal = valueA;
        long threadTime = SystemClock.currentThreadTimeMillis();
        // The sign test here is against -1, so any thread time above -1 gives y = 19.
        int y = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 18;
        int x = 25 + (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        long uptime = SystemClock.uptimeMillis();
        // A positive uptime makes z = 190-1 = 189.
        int z = 190 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
        Object[] tmp2 = new Object[1];
        decodeString(y, x, true, "", z, tmp2);
        String sep1 = ((String) tmp2[0]).intern();
        long bVal = valueB;
        String separator = "";
        // The text is the first label, valueA, the second label and valueB; separator is empty, so
        // nothing follows valueB.
        String result = prefix + aVal + sep1 + bVal + separator;
        int i = savedCursor + 125;
        savedIndex = (i) % 128;
        int i3 = i % 2;
        return result;
    }

    /**
     * Called once from the static initializer, so decodeTable is set before any decodeBytes call.
     */
    static void initTables() {
        decodeTable = new byte[]{};
        decodeSeed = 0x95;
    }

    static {
        initTables();
    }

    /**
     * Builds the string in args[0] one byte per step. The first byte is 2*arg2+112, and each later
     * byte is the previous one minus the next decodeTable entry, starting at index 4+3*arg. The
     * output length is 1-4*length: with length 0 only the first byte is written and the table is
     * never read. A positive length gives a negative size, and new byte[] throws
     * NegativeArraySizeException.
     */
    private static void decodeBytes(byte arg, int length, byte arg2, Object[] args) {
        int tblI = 4 + 3 * arg;
        int len = 1 - 4 * length;
        byte[] tbl = decodeTable;
        int result = 2 * arg2 + 112;
        byte[] out = new byte[len];
        fill:
        {
            int step;
            int idx;
            if (tbl == null) {
                step = len;
                idx = 0;
                result = tblI;
            } else {
                idx = 0;
                out[idx++] = (byte) result;
                if (idx == len) {
                    break fill;
                }
                step = tbl[tblI];
            }
            // Each pass moves to the next table index, subtracts its step and writes the byte,
            // until len bytes are written.
            while (true) {
                tblI++;
                result += -step;
                out[idx++] = (byte) result;
                if (idx == len) {
                    break;
                }
                step = tbl[tblI];
            }
        }
        // The high-byte String constructor turns each byte into a char holding its unsigned value,
        // with a zero high byte.
        String decoded = new String(out, 0);
        args[0] = decoded;
    }

    /**
     * Puts the result in args[0]. Each char of arrStr gets charOffset added, then is replaced by
     * the Character that a cached two-int method returns for it and sharedKey. Any failure is
     * unwrapped and rethrown unchecked.
     */
    private static void decodeString(int rotateAmt, int length, boolean flagReverse, String arrStr, int charOffset, Object[] args) {
        try {
            Object chars;
            // A null arrStr leaves src null, so with any length above 0 the first character access
            // throws; the outer catch rethrows it.
            if (arrStr != null) {
                int n = recentCursor + 1;
                recentIndex = n % 128;
                int n2 = n % 2;
                chars = arrStr.toCharArray();
            } else {
                chars = arrStr;
            }
            char[] src = (char[]) chars;
            // helper.index drives both loops, which never increment it themselves. Each step
            // relies on the reflected call that receives helper to move the index forward.
            CipherState helper = new CipherState();
            char[] temp = new char[length];
            helper.index = 0;
            Throwable failure;
            decode:
            while (true) {
                int pos = helper.index;
                if (pos >= length) {
                    // Rotates left by rotateAmt: for length 5 and shift 2, abcde becomes cdeab. A
                    // shift larger than length makes arraycopy throw.
                    if (rotateAmt > 0) {
                        int r = recentIndex + 107;
                        recentCursor = r % 128;
                        int r2 = r % 2;
                        helper.shift = rotateAmt;
                        char[] buf = new char[length];
                        System.arraycopy(temp, 0, buf, 0, length);
                        System.arraycopy(buf, 0, temp, length - helper.shift, helper.shift);
                        System.arraycopy(buf, helper.shift, temp, 0, length - helper.shift);
                    }
                    // Writes temp backwards into rev, then uses rev as temp.
                    if (flagReverse) {
                        char[] rev = new char[length];
                        helper.index = 0;
                        while (true) {
                            int t = helper.index;
                            if (t >= length) {
                                temp = rev;
                                break;
                            }
                            rev[t] = temp[length - t - 1];
                            try {
                                Object[] pair = new Object[2];
                                pair[1] = helper;
                                pair[0] = helper;
                                Map values = ReflectionCache.values;
                                // Method lookups are cached in the shared ReflectionCache.values
                                // map under fixed integer keys, so loadClass and getMethod run
                                // only on a cache miss.
                                Object nums = values.get(2137376619);
                                if (nums == null) {
                                    int n2 = (ViewConfiguration.getPressedStateDuration() >> 16) + 2894;
                                    int n3 = Color.alpha(0) + 39;
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class k = (Class) ReflectionCache.loadClass(n2, n3,
                                            (char) (6952 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)));
                                    Object[] l = new Object[1];
                                    decodeBytes((byte) 0, 0, (byte) 0, l);
                                    nums = k.getMethod((String) l[0], Object.class, Object.class);
                                    values.put(2137376619, nums);
                                }
                                ((Method) nums).invoke(null, pair);
                            } catch (Throwable e1) {
                                failure = e1;
                                break decode;
                            }
                        }
                    }
                    // The result is whatever temp holds after the optional rotation and reversal.
                    args[0] = new String(temp);
                    return;
                }
                int a = recentCursor + 83;
                recentIndex = a % 128;
                int a2 = a % 2;
                // helper.current keeps the raw source char, while temp holds that char plus
                // charOffset.
                temp[pos] = (char) (charOffset + (helper.current = src[pos]));
                char c = temp[pos];
                int key = LongPair.sharedKey;
                Map values;
                char val;
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = key;
                    callArgs[0] = (int) c;
                    values = ReflectionCache.values;
                    Object v = values.get(-1726857978);
                    if (v == null) {
                        Class h = (Class) ReflectionCache.loadClass(-16775714 - Color.rgb(0, 0, 0),
                                61 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 12645));
                        Object[] m = new Object[1];
                        decodeBytes((byte) 0, 0, (byte) 1, m);
                        String name = (String) m[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        v = h.getMethod(name, types);
                        values.put(-1726857978, v);
                    }
                    // A return that is not a Character throws ClassCastException, which the catch
                    // below records as the failure.
                    val = (Character) ((Method) v).invoke(null, callArgs);
                } catch (Throwable e1) {
                    failure = e1;
                    break;
                }
                temp[pos] = val;
                try {
                    Object[] args20 = new Object[2];
                    args20[1] = helper;
                    args20[0] = helper;
                    Object m2 = values.get(2137376619);
                    if (m2 == null) {
                        int m3 = 2894 - TextUtils.getOffsetBefore("", 0);
                        long nanos = SystemClock.elapsedRealtimeNanos();
                        long nanos2 = SystemClock.elapsedRealtimeNanos();
                        Class q = (Class) ReflectionCache.loadClass(m3,
                                (nanos < 0L ? -1 : nanos == 0L ? 0 : 1) + 38,
                                (char) (6953 - (nanos2 < 0L ? -1 : nanos2 == 0L ? 0 : 1)));
                        Object[] r = new Object[1];
                        decodeBytes((byte) 0, 0, (byte) 0, r);
                        m2 = q.getMethod((String) r[0], Object.class, Object.class);
                        values.put(2137376619, m2);
                    }
                    ((Method) m2).invoke(null, args20);
                    // Restarts the loop at whatever index helper now holds.
                    continue;
                } catch (Throwable e1) {
                    failure = e1;
                }
                break;
            }
            // Reflection wraps errors from the invoked method in InvocationTargetException, so its
            // cause is thrown when present, surfacing the original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable th) {
            // Lets checked throwables leave without a throws clause.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T makes the compiler treat the throw as unchecked. The
        // RuntimeException return is never produced; it only lets callers write throw so the path
        // ends.
        throw (T) thrown;
    }
}
