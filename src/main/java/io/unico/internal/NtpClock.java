/*
 * Estimates the difference in milliseconds between the device clock and an SNTP server clock, and
 * keeps the last good value as a fallback. getTimeOffset picks one of four hosts at random and
 * calls requestOffset. requestOffset sends a 48-byte client packet over UDP port 123, converts the
 * reply's 64-bit timestamps to Unix milliseconds, validates the header with checkResponse and
 * averages the two one-way differences. Host names and error messages are built at run time by
 * decodeString from encodedChars and decodeKey, through helper methods looked up by reflection and
 * cached in ReflectionCache.values. Static counters branchSeed and branchState are shared by many
 * methods and advanced on each call, and their parity picks between code paths.
 */
package io.unico.internal;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

/**
 * All members are static; the private constructor and INSTANCE give one instance that carries no
 * state of its own.
 */
public final class NtpClock {
    /**
     * Increment table read by decodeName; initNameBytes fills it during class initialization.
     */
    private static byte[] nameBytes;
    private static int nameSeed;
    /**
     * Offset from the last request, returned again by getTimeOffset when a new request yields
     * null; it starts at 0, so a first failure returns 0.
     */
    private static long lastOffset;
    /**
     * Encoded character table that decodeString reads from a start offset; set together with
     * decodeKey by initDecodeTable.
     */
    private static char[] encodedChars;
    private static long decodeKey;
    /**
     * Counters advanced modulo 128 by decodeString on each character processed.
     */
    private static int decodeSeed;
    private static int decodeState;
    /**
     * Counters shared by the timestamp, check and request methods; each call adds a constant,
     * stores the sum modulo 128 and uses the sum's parity to choose a branch.
     */
    private static int branchSeed;
    private static int branchState;
    @NotNull
    public static final NtpClock INSTANCE;
    @NotNull
    private static final List<String> servers;

    static {
        // Must run before any decodeName call, because decodeName reads nameBytes during the
        // reflective lookups in decodeString.
        initNameBytes();
        decodeSeed = 0;
        int one = 1;
        decodeState = 1;
        branchSeed = 0;
        branchState = 1;
        // Fills encodedChars and decodeKey; the host decoding below reads both, so this call has
        // to come first.
        initDecodeTable();
        INSTANCE = new NtpClock();
        String[] hosts = new String[4];
        char key0 = (char) View.combineMeasuredStates(0, 0);
        int start0 = 73 - Color.argb(0, 0, 0, 0);
        int length0 = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 14;
        Object[] out0 = new Object[1];
        // Each host is decoded from a key, a start offset into encodedChars and a length, then
        // interned so equal strings share one instance.
        decodeString(key0, start0, length0, out0);
        hosts[0] = ((String) out0[0]).intern();
        char key1 = (char) (-1 - TextUtils.lastIndexOf("", '0'));
        int start1 = MotionEvent.axisFromString("") + 88;
        int length1 = 14 - (ViewConfiguration.getPressedStateDuration() >> 16);
        Object[] out1 = new Object[1];
        decodeString(key1, start1, length1, out1);
        hosts[1] = ((String) out1[0]).intern();
        char key2 = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
        int start2 = 101 - (ViewConfiguration.getLongPressTimeout() >> 16);
        int length2 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 14;
        Object[] out2 = new Object[1];
        decodeString(key2, start2, length2, out2);
        hosts[2] = ((String) out2[0]).intern();
        char key3 = (char) (21132 - (ViewConfiguration.getEdgeSlop() >> 16));
        int start3 = (android.os.Process.myTid() >> 22) + 115;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int length3 = 15 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
        Object[] out3 = new Object[1];
        decodeString(key3, start3, length3, out3);
        hosts[3] = ((String) out3[0]).intern();
        // Wraps the four decoded hosts in a fixed-size list that never changes after
        // initialization.
        servers = CollectionsKt.listOf(hosts);
        int next = branchState + 125;
        branchSeed = next % 128;
        if ((next % 2 != 0 ? 0 : one) == 0) {
            try {
                int unused = 98 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private NtpClock() {
    }

    // Decodes an encoded string from the character table into out[0].
    private static void decodeString(char key, int offset, int length, Object[] out) {
        // Works in two passes over length positions: the first fills values with decoded numbers,
        // the second narrows each number to a char and builds the result string.
        try {
            CipherState state = new CipherState();
            long[] values = new long[length];
            // Both passes start at index 0; with length 0 each loop exits at once and out[0]
            // becomes an empty string.
            state.index = 0;
            Throwable failure;
            // First pass: each step reads one table character, transforms it through a
            // one-argument reflective method, then combines the result with the position,
            // decodeKey and key through a four-argument method.
            while (true) {
                int index = state.index;
                if ((index < length ? 78 : 49) == 49) {
                    char[] chars = new char[length];
                    state.index = 0;
                    while (true) {
                        int charIndex = state.index;
                        // Ends once every position is copied; the loop moves forward only because
                        // the reflective call below changes state.index.
                        if ((charIndex < length ? 0 : 1) == 1) {
                            out[0] = new String(chars);
                            return;
                        }
                        // The casts keep only the low 16 bits of each decoded number.
                        chars[charIndex] = (char) (int) values[charIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            // Method objects are cached under fixed integer keys, so the class
                            // load and getMethod lookup run only on a cache miss.
                            Map cache = ReflectionCache.values;
                            Object method = cache.get(-1538419533);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(166 - View.MeasureSpec.getSize(0),
                                        (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                        34 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(-1538419533, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Any failure leaves both loops; the error is unwrapped and rethrown
                            // after them.
                            failure = e;
                            break;
                        }
                        int next = decodeState + 27;
                        decodeSeed = next % 128;
                        int parity = next % 2;
                    }
                    break;
                }
                int next = decodeSeed + 3;
                decodeState = next % 128;
                int parity = next % 2;
                // Reads position offset + index, so the table must hold at least offset + length
                // entries.
                char encoded = encodedChars[offset + index];
                Map cache;
                long mixed;
                try {
                    Object[] args = {(int) encoded};
                    cache = ReflectionCache.values;
                    Object method = cache.get(1590371688);
                    if (method == null) {
                        int classId = 1075 - MotionEvent.axisFromString("");
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class owner = (Class) ReflectionCache.loadClass(classId,
                                (char) (28930 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                52 - TextUtils.indexOf("", ""));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        // With size 0, decodeName returns a one-character method name determined
                        // by its base argument.
                        decodeName(zero, zeroCopy, (byte) zeroCopy, name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(1590371688, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                long position = state.index;
                long tableKey = NtpClock.decodeKey;
                long decoded;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = tableKey;
                    args[1] = position;
                    args[0] = mixed;
                    Object method = cache.get(1287902093);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(KeyEvent.getDeadChar(0, 0) + 500,
                                (char) (35549 - KeyEvent.normalizeMetaState(0)),
                                32 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        // A base one higher than in the lookup above gives a different
                        // one-character name for the four-argument method.
                        decodeName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[4];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        types[3] = int.class;
                        method = owner.getMethod(methodName, types);
                        cache.put(1287902093, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // Stores the full decoded number; narrowing happens only in the second pass.
                values[index] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(-1538419533);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 166,
                                (char) TextUtils.getCapsMode("", 0, 0),
                                34 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)))
                                .getMethod("", Object.class, Object.class);
                        cache.put(-1538419533, method);
                    }
                    ((Method) method).invoke(null, args);
                    // The first pass continues only when this step succeeds; an exception falls
                    // through to the break below.
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Reflective calls wrap thrown errors in InvocationTargetException, so the underlying
            // cause is thrown whenever there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable e) {
            // rethrow lets checked throwables leave this method without a throws clause.
            throw rethrow(e);
        }
    }

    /**
     * Sets the key and table that decodeString reads; the static initializer calls it before any
     * string is decoded.
     */
    static void initDecodeTable() {
        decodeKey = -1134289820349959511L;
        encodedChars = new char[]{};
    }

    /**
     * Passes args straight to storeUInt32; key, check and offset are never read.
     */
    public static Object writeUInt32Packed(Object[] args, int key, int check, int offset) {
        return storeUInt32(args);
    }

    /**
     * Reads four bytes at pos as a big-endian unsigned 32-bit value; pos through pos + 3 must be
     * inside the array.
     */
    private static long readUInt32(byte[] array, int pos) {
        int next = branchSeed + 75;
        int state = branchState = next % 128;
        int parity = next % 2;
        // Only the top byte is widened to long before shifting, so bytes FF 00 00 00 give
        // 4278190080 rather than a negative int; the lower terms stay below 2^24 and fit in int.
        long value = ((long) (array[pos] & 0xff) << 24) + ((array[pos + 1] & 0xff) << 16) + ((array[pos + 2] & 0xff) << 8)
                + (array[pos + 3] & 0xff);
        int check = state + 41;
        branchSeed = check % 128;
        if ((check % 2 != 0 ? 90 : 21) == 21) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Reads a 64-bit NTP timestamp and converts it to Unix milliseconds.
    private static long readTimestamp(byte[] array, int pos) {
        int next = branchState + 9;
        branchSeed = next % 128;
        int parity = next % 2;
        // An NTP timestamp is 32 bits of whole seconds followed by 32 bits of binary fraction.
        long seconds = readUInt32(array, pos);
        long fraction = readUInt32(array, pos + 4);
        long time = 0L;
        // A zero seconds field marks an unset timestamp; on the even-parity path a zero fraction
        // then returns 0 instead of a time in 1900.
        if (seconds == 0L) {
            int state = branchState;
            int check = state + 65;
            branchSeed = check % 128;
            int marker = check % 2 != 0 ? 70 : 42;
            int zero = 0;
            if (marker != 70 ? (fraction == 0L ? 1 : zero) == 1 : (fraction != 1L ? 1 : zero) != 1) {
                state += 55;
                branchSeed = state % 128;
                int stateParity = state % 2;
                return time;
            }
        }
        // 2208988800 seconds lie between the NTP epoch (1900) and the Unix epoch (1970)
        time = (seconds - 2208988800L) * 1000 + fraction * 1000L / 4294967296L;
        return time;
    }

    /**
     * Packs array, position and value into the Object[] layout that storeUInt32 expects.
     */
    private static void writeUInt32(byte[] array, int pos, long value) {
        writeUInt32Packed(new Object[]{array, Integer.valueOf(pos), Long.valueOf(value)}, -1122239927, 1122239927, pos);
    }

    /**
     * Returns normally only when leap, mode, stratum and transmitTime all pass; every other case
     * throws an Exception whose message comes from decodeString.
     */
    private static void checkResponse(int leap, int mode, int stratum, long transmitTime) throws Exception {
        int state = branchState;
        int next = state + 85;
        branchSeed = next % 128;
        // The rejected leap value is 3 or 5 depending on counter parity; a rejected value skips
        // straight to the last exception in this method.
        if (next % 2 != 0 ? leap != 5 : leap != 3) {
            // Only modes 4 and 5 are accepted; any other mode throws with the mode number appended
            // to the message.
            if ((mode != 4 ? 0 : 1) != 1 && mode != 5) {
                char key = (char) (TextUtils.indexOf("", "", 0, 0) + 9011);
                int start = TextUtils.indexOf("", "", 0) + 21;
                int length = View.resolveSize(0, 0) + 16;
                Object[] out = new Object[1];
                decodeString(key, start, length, out);
                String message = ((String) out[0]).intern() + mode;
                throw new Exception(message);
            }
            // A zero stratum skips the checks below and reaches the stratum exception.
            if (stratum != 0) {
                state += 69;
                branchSeed = state % 128;
                // The upper stratum bound is 15 on the even-parity path and 105 on the odd one; a
                // larger stratum also reaches the stratum exception.
                if ((state % 2 != 0 ? 77 : 26) != 26 ? stratum <= 105 : stratum <= 15) {
                    // A zero transmit timestamp is rejected with its own message.
                    if (transmitTime != 0L) {
                        return;
                    }
                    char key = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    int start = 56 - Color.argb(0, 0, 0, 0);
                    int length = ExpandableListView.getPackedPositionType(0L) + 17;
                    Object[] out = new Object[1];
                    decodeString(key, start, length, out);
                    String message = ((String) out[0]).intern();
                    throw new Exception(message);
                }
            }
            // Reached for a zero or out-of-range stratum; the stratum value is appended to the
            // message.
            long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char key = (char) ((packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 57867);
            int start = 37 - ExpandableListView.getPackedPositionGroup(0L);
            long threadTime = SystemClock.currentThreadTimeMillis();
            int length = 20 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
            Object[] out = new Object[1];
            decodeString(key, start, length, out);
            String message = ((String) out[0]).intern() + stratum;
            throw new Exception(message);
        }
        // Reached only when the leap value is rejected.
        long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
        char key = (char) (18797 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1));
        int start = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
        int length = -16777195 - Color.rgb(0, 0, 0);
        Object[] out = new Object[1];
        decodeString(key, start, length, out);
        String message = ((String) out[0]).intern();
        throw new Exception(message);
    }

    /**
     * Encodes Unix milliseconds as an 8-byte NTP timestamp at pos; a time of 0 writes eight zero
     * bytes instead.
     */
    private static void writeTimestamp(byte[] array, int pos, long time) {
        if ((time == 0L ? 32 : 76) != 76) {
            int next = branchState + 101;
            branchSeed = next % 128;
            int parity = next % 2;
            Arrays.fill(array, pos, pos + 8, (byte) 0);
            int after = branchSeed + 73;
            branchState = after % 128;
            int afterParity = after % 2;
        } else {
            // Example: time 1500 gives seconds 1, written as 2208988801; the 500 ms remainder
            // becomes 500 * 2^32 / 1000 = 2147483648 in the fraction word.
            long seconds = time / 1000L;
            writeUInt32Packed(new Object[]{array, Integer.valueOf(pos), Long.valueOf(seconds + 2208988800L)}, -1122239927,
                    1122239927, pos);
            // Keeps the top 24 bits of the scaled remainder and fills the low 8 bits with a random
            // value from 0 to 254, because Math.random() * 255 is truncated toward zero.
            long fraction = (time - seconds * 1000L) * 4294967296L / 1000L & 0xffffff00L | (long) (Math.random() * 255.0) & 0xffL;
            int fractionPos = pos + 4;
            writeUInt32Packed(new Object[]{array, Integer.valueOf(fractionPos), Long.valueOf(fraction)}, -1122239927, 1122239927, fractionPos);
        }
    }

    /**
     * Writes the low 32 bits of args[2] big-endian into the byte array args[0] at index args[1];
     * both numbers may be any Number subtype.
     */
    private static Object storeUInt32(Object[] args) {
        int zero = 0;
        byte[] array = (byte[]) args[0];
        int pos = ((Number) args[1]).intValue();
        long value = ((Number) args[2]).longValue();
        int state = branchState;
        int next = state + 107;
        branchSeed = next % 128;
        int parity = next % 2;
        // The byte casts drop higher bits, so value 256 writes 00 00 01 00 and bits above 32 are
        // lost.
        array[pos] = (byte) (int) (value >> 24);
        array[pos + 1] = (byte) (int) (value >> 16);
        array[pos + 2] = (byte) (int) (value >> 8);
        array[pos + 3] = (byte) (int) value;
        int check = state + 39;
        branchSeed = check % 128;
        if ((check % 2 == 0 ? 1 : zero) == 1) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Queries one randomly chosen host and returns its offset, or the stored offset when the
     * request returns null.
     */
    public static long getTimeOffset() {
        int next = branchSeed + 77;
        branchState = next % 128;
        int parity = next % 2;
        Long l = requestOffset((String) CollectionsKt.random(servers, Random.Default));
        long offset;
        if ((l != null ? 0 : 1) != 1) {
            offset = l;
        } else {
            offset = lastOffset;
        }
        // Storing the fallback as well keeps lastOffset equal to the value most recently returned.
        lastOffset = offset;
        int check = branchState + 67;
        branchSeed = check % 128;
        if ((check % 2 != 0 ? 0 : 1) != 1) {
            try {
                int unused = 6 / 0;
                return offset;
            } catch (Throwable e) {
                throw e;
            }
        }
        return offset;
    }

    // Queries the NTP server at host and returns the clock offset in milliseconds, or null on failure.
    private static Long requestOffset(String host) {
        // Any Exception, including timeouts, socket errors and checkResponse failures, is printed
        // and turned into null; Errors are not caught and propagate.
        try {
            DatagramSocket socket = new DatagramSocket();
            Throwable failure = null;

            Long offset;
            try {
                InetSocketAddress address = new InetSocketAddress(host, 123);
                socket.connect(address);
                // receive blocks for at most 15 seconds before throwing SocketTimeoutException.
                socket.setSoTimeout(15000);
                // 48 bytes is the SNTP header size; the same buffer is reused to receive the
                // reply.
                byte[] buffer = new byte[48];
                DatagramPacket req = new DatagramPacket(buffer, buffer.length, address);
                // 27 is binary 00011011: leap 0, version 3, mode 3, which marks a client request.
                buffer[0] = 27;
                long ntpStartMs = System.currentTimeMillis();
                // elapsedRealtime is monotonic and counts milliseconds, so the round-trip time is
                // not affected by wall-clock changes during the exchange.
                long ntpStartNs = SystemClock.elapsedRealtime();
                // Transmit timestamp of the request; SNTP servers echo it back as the originate
                // timestamp at offset 24.
                writeTimestamp(buffer, 40, ntpStartMs);
                socket.send(req);
                DatagramPacket resp = new DatagramPacket(buffer, buffer.length);
                socket.receive(resp);
                // Local arrival time, computed as the start wall time plus the monotonic time
                // elapsed.
                long ntpEndMs = ntpStartMs + (SystemClock.elapsedRealtime() - ntpStartNs);
                // The top two bits of byte 0 are the leap indicator, its low three bits the mode,
                // and byte 1 the stratum.
                int lvn = buffer[0] >> 6 & 3;
                int mode = buffer[0] & 7;
                int stratum = buffer[1] & 255;
                // In the SNTP layout, offsets 24, 32 and 40 hold the originate, receive and
                // transmit timestamps.
                long client = readTimestamp(buffer, 24);
                long server = readTimestamp(buffer, 32);
                long ntpSrvReceiveTime = readTimestamp(buffer, 40);
                checkResponse(lvn, mode, stratum, ntpSrvReceiveTime);
                // Averages receive minus originate and transmit minus local arrival; originate
                // 1000, receive 1100, transmit 1110 and arrival 1020 give (100 + 90) / 2 = 95 ms.
                offset = (server - client + (ntpSrvReceiveTime - ntpEndMs)) / 2;
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the socket on every path; when a failure is already pending, a close
                // error is attached to it as suppressed.
                CloseableKt.closeFinally(socket, failure);
            }

            int next = branchState + 121;
            int state = branchSeed = next % 128;
            int parity = next % 2;
            int after = state + 11;
            branchState = after % 128;
            int afterParity = after % 2;
            return offset;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Builds a method name from nameBytes into out[0].
    private static void decodeName(short seed, byte size, short base, Object[] out) {
        int value = base * 2 + 108;
        int length = size * 4 + 1;
        int position = 4 - seed * 4;
        byte[] source = nameBytes;
        byte[] result = new byte[length];
        int index = -1;
        int last = length - 1;
        if (source == null) {
            int previous = position;
            position++;
            value = last + previous;
        }
        while (true) {
            index++;
            result[index] = (byte) value;
            if (index == last) {
                // This String constructor uses 0 as the high byte, so each byte becomes one char
                // with a code from 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            byte step = source[position];
            position++;
            value += step;
        }
    }

    /**
     * Sets the increment table read by decodeName; the static initializer calls it first.
     */
    static void initNameBytes() {
        nameBytes = new byte[]{};
        nameSeed = 219;
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown unchanged;
     * the return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
