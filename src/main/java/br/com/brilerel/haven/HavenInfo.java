/*
 * Exposes device-integrity checks for one context: each check asks a helper class about enabled
 * packages, emulator or test builds, sideloading, ADB or suspicious mappings and stack traces,
 * then returns that boolean. Every check and clone advances shared static counters modulo 128. The
 * static helpers find their targets at run time through a shared reflection cache keyed by fixed
 * integers, build method names with decodeName, and store each resolved Method for reuse on later
 * calls. The static initializer must run before these helpers, because it sets the key table, the
 * seed and the lookup key they read.
 */
package br.com.brilerel.haven;

import io.unico.sdk.capture.CipherState;
import HS.DeviceIntegrityChecker;
import HS.EnabledPackageCollector;
import HS.EnvironmentChecks;
import io.unico.sdk.capture.ReflectionCache;
import HS.TamperChecks;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HavenInfo {

    /**
     * Counters advanced inside decodeString; every update reduces a sum modulo 128, so each stays
     * in 0 to 127.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Passed to every context-based helper check; set once in the constructor.
     */
    private Context context;

    /**
     * Counters shared by the public checks and clone; like stateA and stateB, each update is a sum
     * taken modulo 128.
     */
    private static int indexA;
    private static int indexB;
    /**
     * Passed as the second int to the per-character transform in decodeString.
     */
    private static int lookupKey;
    /**
     * Table that decodeName subtracts from when it builds names longer than one byte; installed by
     * initKeyBytes.
     */
    private static byte[] keyBytes;
    /**
     * Masked with 0xb in decodeChar to form the first decodeName argument.
     */
    private static int seed;

    protected HavenInfo( Context context ) {
        this.context = context;
    }

    /**
     * Reports whether the enabled-package collector flags an app for this context; the counter
     * steps around the call only move indexA.
     */
    public boolean chPoRoAp() {
        int counter = indexB + 3;
        indexA = counter % 128;
        boolean result = EnabledPackageCollector.hasMaliciousApp( context );
        counter = indexB + 67;
        indexA = counter % 128;
        if (counter % 2 == 0) {
            return result;
        }
        int trap = 24 / 0;
        return result;
    }

    /**
     * Maps one decoded key to TRUE and reports true only when collecting enabled entries against
     * that map gives a non-empty result.
     */
    public boolean isDeRo() {
        HashMap<String, Boolean> condition = new HashMap<>();
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // The sign of the zoom controls timeout adds -1, 0 or 1 to 8, so with a positive timeout
        // the length is 9.
        int length = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 8;
        // Shifting the fling velocity right by 16 gives 0 for any value below 65536, leaving an
        // offset of 145.
        int offset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 145;
        long uptimeMillis = SystemClock.uptimeMillis();
        // When uptime is positive the sign term is 1, so the rotation is 3 - 1 = 2.
        int rotation = 3 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        Object[] buffer = new Object[1];
        decodeString( "", length, offset, rotation, true, buffer );
        String key  = ( String ) buffer[0]; condition.put( key.intern(), Boolean.TRUE );
        if (EnabledPackageCollector.collectEnabledEntries( context, condition ).length() > 0) {
            int counter = indexA + 39;
            indexB = counter % 128;
            counter = indexB + 45;
            indexA = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            return true;
        }
        return false;
    }

    /**
     * Reports the emulator or test-build check; only indexB is updated beforehand.
     */
    public boolean isSmlt() {
        int counter = indexA + 31;
        indexB = counter % 128;
        if (counter % 2 != 0) {
            return DeviceIntegrityChecker.isEmulatorOrTestBuild();
        }
        DeviceIntegrityChecker.isEmulatorOrTestBuild();
        throw null;
    }

    /**
     * Reports whether the tamper checks consider the app sideloaded for this context.
     */
    public boolean isAppPla() {
        int counter = indexA + 75;
        indexB = counter % 128;
        boolean result = TamperChecks.isSideloaded( context );
        counter = indexA + 123;
        indexB = counter % 128;
        if (counter % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Reports whether ADB is enabled according to the environment checks.
     */
    public boolean debDet() {
        int counter = indexA + 47;
        indexB = counter % 128;
        boolean result = EnvironmentChecks.isAdbEnabled( context );
        counter = indexB + 13;
        indexA = counter % 128;
        if (counter % 2 == 0) {
            return result;
        }
        int trap = 71 / 0;
        return result;
    }

    public boolean posHoCh() {
        int counter = indexA + 35;
        indexB = counter % 128;
        // The || short-circuits, so the stack trace is examined only when no suspicious mapping is
        // found.
        boolean result = ( TamperChecks.hasSuspiciousMapping() || TamperChecks.isStackTraceSuspicious() );
        counter = indexA + 101;
        indexB = counter % 128;
        if (counter % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Invokes a static one-argument method, resolved by reflection, with reference and unboxes its
     * Integer result; the Method is looked up only while the cache has no entry for its key.
     */
    public static int computeCode(Object reference) {
        try {
            try {
                Object[] args = { reference };
                Map cache = ReflectionCache.methodCache;
                Object method = cache.get(1813134826);
                if (method == null) {
                    int classId = TextUtils.indexOf("", "", 0) + 11;
                    char classKey = (char) (Color.rgb(0, 0, 0) + 16794235);
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    Class type = (Class) ReflectionCache.resolve(classId, classKey,
                            1775 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
                    // decodeName(1, 0, 0) has size 0*2+1, so it builds a one-byte name without
                    // reading the table.
                    byte first = (byte) 1;
                    byte second = (byte) (first - 1);
                    Object[] name = new Object[1];
                    decodeName(first, second, (byte) second, name);
                    method = type.getMethod((String) name[0], Object.class);
                    cache.put(1813134826, method);
                }
                return (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                // Reflection wraps an error raised by the invoked method, with the real error as
                // its cause; throwing the cause hands the caller that error instead of the
                // wrapper.
                Throwable cause = t.getCause();
                if (cause != null) throw cause;
                throw t;
            }
        } catch (Throwable thrown) {
            // rethrow itself throws, so this outer throw is never reached and only gives the
            // method a terminating statement.
            throw rethrow(thrown);
        }
    }

    /**
     * Calls a static (int, int) method, resolved by reflection, with arg1 and shift, and unboxes
     * its Character result.
     */
    public static char decodeChar(int arg1, int shift) {
        try {
            try {
                Object[] args = new Object[2];
                args[1] = shift;
                args[0] = arg1;
                Map cache = ReflectionCache.methodCache;
                Object method = cache.get(-890846590);
                if (method == null) {
                    Class type = (Class) ReflectionCache.resolve((ViewConfiguration.getEdgeSlop() >> 16) + 11,
                            (char) ((android.os.Process.myTid() >> 22) + 16491),
                            (ViewConfiguration.getWindowTouchSlop() >> 8) + 1873);
                    // After initialization seed is 246, so 246 & 0xb is 2 and second is 0, giving
                    // decodeName(2, 0, 0) and a one-byte name.
                    byte first = (byte) (seed & 0xb);
                    byte second = (byte) (first - 2);
                    Object[] name = new Object[1];
                    decodeName(first, second, (byte) second, name);
                    Class[] parameterTypes = new Class[2];
                    parameterTypes[1] = parameterTypes[0] = int.class;
                    method = type.getMethod((String) name[0], parameterTypes);
                    cache.put(-890846590, method);
                }
                return (Character) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) throw cause;
                throw t;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected Object clone() {
        // Delegates to Object.clone; any Throwable leaves unchecked through rethrow.
        try {
            int counter = indexB + 27;
            indexA = counter % 128;
            if (counter % 2 == 0) {
                Object copy = super.clone();
                counter = indexB + 15;
                indexA = counter % 128;
                return copy;
            }
            super.clone();
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes a string: shifts and transforms each char, then rotates and optionally reverses the result
    private static void decodeString(String encoded, int length, int charOffset, int rotation, boolean reverse, Object[] out) {
        try {
            Object source;
            if (encoded != null) {
                int counter = stateB + 37;
                stateA = counter % 128;
                if (counter % 2 != 0) {
                    encoded.toCharArray();
                    throw null;
                }
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            // Each position below length reads chars, so the source must hold at least length
            // characters.
            char[] chars = (char[]) source;
            CipherState state = new CipherState();
            char[] output = new char[length];
            state.index = 0;
            int counter = stateB + 51;
            stateA = counter % 128;
            Throwable failure;
            decodeLoop:
            while (true) {
                // The loop never increments state.index itself; progress depends on the reflected
                // call that receives state.
                int position = state.index;
                if (position >= length) {
                    // Left-rotates output by state.shift: for length 9 and rotation 2, copy[0..1]
                    // lands in output[7..8] and copy[2..8] in output[0..6].
                    if (rotation > 0) {
                        state.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(output, 0, copy, 0, length);
                        System.arraycopy(copy, 0, output, length - state.shift, state.shift);
                        System.arraycopy(copy, state.shift, output, 0, length - state.shift);
                    }
                    // Fills temp back to front, so temp[0] is output[length-1]; the same reflected
                    // step on state advances the index.
                    if (reverse) {
                        counter = stateB + 53;
                        stateA = counter % 128;
                        char[] temp = new char[length];
                        state.index = 0;
                        while (true) {
                            int reverseIndex = state.index;
                            if (reverseIndex >= length) {
                                counter = stateA + 123;
                                stateB = counter % 128;
                                output = temp;
                                break;
                            }
                            temp[reverseIndex] = output[length - reverseIndex - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(-25434093);
                                if (method == null) {
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class type = (Class) ReflectionCache.resolve(12
                                            - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                            (char) (KeyEvent.getMaxKeyCode() >> 16),
                                            1487 - ExpandableListView.getPackedPositionGroup(0L));
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    decodeName(zero, zero, (byte) zero, name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-25434093, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decodeLoop;
                            }
                        }
                    }
                    // The result holds the transformed chars after the rotation and, when
                    // requested, the reversal.
                    out[0] = new String( output );
                    return;
                }
                counter = stateA + 3;
                stateB = counter % 128;
                // Each char starts as the source char plus charOffset, cut to 16 bits by the cast;
                // for a source of 65 and an offset of 145 that gives 210. The source char is also
                // kept in state.current.
                output[position] = ( char ) ( charOffset + ( state.current = chars[position] ) );
                char current = output[position];
                // That char is then replaced by the reflected transform of (char, lookupKey).
                int key = lookupKey;
                Map cache;
                char transformed;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) current;
                    cache = ReflectionCache.methodCache;
                    Object method = cache.get(-1863705128);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.resolve((ViewConfiguration.getMinimumFlingVelocity()
                                >> 16) + 11, (char) (KeyEvent.getMaxKeyCode() >> 16),
                                (android.os.Process.myPid() >> 22) + 2362);
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod("", parameterTypes);
                        cache.put(-1863705128, method);
                    }
                    transformed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break;
                }
                output[position] = transformed;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(-25434093);
                    if (method == null) {
                        int classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 11;
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class type = (Class) ReflectionCache.resolve(classId,
                                (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1),
                                TextUtils.indexOf("", '0', 0) + 1488);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeName(zero, zero, (byte) zero, name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-25434093, method);
                    }
                    ((Method) method).invoke(null, args);
                    // Moves to the next position once the state step succeeds; a failure in either
                    // reflected call leaves the loop with failure set.
                    continue;
                } catch (Throwable t) {
                    failure = t;
                }
                break;
            }
            // As in computeCode, a reflective wrapper is unwrapped so its cause reaches the
            // caller.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a name from the key table, starting at a value and index derived from the arguments
    private static void decodeName(int valueSeed, short offsetSeed, short lengthSeed, Object[] out) {
        final byte[] table = keyBytes;

        // value starts at valueSeed*4+99, size is lengthSeed*2+1 and reading begins at index
        // offsetSeed*3+4; for (2, 0, 0) that is 107, 1 and 4.
        int value = ( valueSeed * 4 + 99 );
        int size = ( lengthSeed * 2 + 1 );
        int sourceIndex = ( offsetSeed * 3 + 4 );

        byte[] bytes = new byte[ size ];
        int last = size - 1;
        int index = 0;
        // A null table moves the start: value drops by sourceIndex and reading begins one index
        // later.
        if ( null == table ) {
            value += -sourceIndex;
            sourceIndex++;
        }
        // Each byte after the first is the previous value minus table[sourceIndex]; with size 1
        // the method returns after the first byte without touching the table.
        while ( true ) {
            bytes[ index ] = ( byte ) value;
            if ( index == last ) {
                // String(byte[], int hibyte) with hibyte 0 turns each byte into a char of b &
                // 0xff, so every char lies in 0 to 255.
                out[0] = new String( bytes, 0 );
                return;
            }
            index++;
            value += -table[ sourceIndex ];
            sourceIndex++;
        }
    }

    static {
        // initKeyBytes runs right after seed is zeroed and sets seed to 246, so the earlier 0
        // never reaches a caller.
        seed = 0;
        initKeyBytes();
        stateA = 0;
        stateB = 1;
        indexA = 0;
        indexB = 1;
        // Fixed key that decodeString passes with every character it transforms.
        lookupKey = 33978865;
    }

    /**
     * Installs an empty key table and sets seed to 246; with an empty table, decodeName can only
     * build one-byte names, since any later byte reads the table.
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        seed = 246;
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable, checked or not, propagates
        // unchanged; callers write throw rethrow(...) so their code paths end in a throw.
        throw (T) thrown;
    }
}
