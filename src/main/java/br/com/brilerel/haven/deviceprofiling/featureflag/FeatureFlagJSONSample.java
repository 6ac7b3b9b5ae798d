/*
 * Builds a JSON object of feature flags from strings produced by decode, which turns a char array
 * into plain chars two at a time through sixteen rounds per pair. Each round calls a static method
 * looked up by reflection and kept in ReflectionCache.cache under an integer key, so later rounds
 * skip the class and method lookup. The four key fields are read in every round, so initKeys must
 * run before any decode call, and the static block calls it first. byModulesJSONObject maps one
 * decoded key to a decoded string, then six decoded keys to the caller's boolean.
 */
package br.com.brilerel.haven.deviceprofiling.featureflag;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlagJSONSample {
    /**
     * These counters are updated with modular arithmetic during decode and the JSON build, but
     * none of their values reaches a decoded string or the JSON content.
     */
    private static int innerCounter;
    private static int outerCounter = 1;
    private static int flowCounter;
    /**
     * Set by initKeys. key0 and key2 go into the mixing term for the right and left halves of each
     * round, and key1 and key3 are passed to the reflected round method.
     */
    private static char key3;
    private static char key0;
    private static char key2;
    private static char key1;
    private static final String tag;
    private static int flowSeed;

    static {
        flowSeed = 1;
        initKeys();
        // For any thread priority from -20 to 19, adding 20 gives 0 to 39, and shifting right by 6
        // gives 0, so length is 21.
        int length = 21 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        Object[] result = new Object[1];
        decode("",
                length, result);
        // Interned so that equal decoded strings share one instance.
        tag = ((String) result[0]).intern();
        int next = flowCounter + 81;
        flowSeed = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            try {
                int trap = 78 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes an obfuscated string by running 16 cipher rounds over each pair of chars.
    private static void decode(String encoded, int length, Object[] result) {
        // Any Throwable from the reflective calls, checked or not, leaves through
        // rethrowUnchecked, so the method declares no exceptions.
        try {
            int counter = outerCounter + 109;
            innerCounter = counter % 128;
            int counterParity = counter % 2;
            // A null input stays null through the cast, and the next line then throws
            // NullPointerException on input.length.
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            // state.position is the only read cursor, and this loop never advances it itself, so
            // progress depends on the method invoked with state after each pair.
            CipherState state = new CipherState();
            // Output matches the input length, but only the first length chars are kept, so a
            // length above input.length makes new String throw.
            char[] output = new char[input.length];
            state.position = 0;
            char[] block = new char[2];
            int loopCounter = innerCounter + 65;
            outer: while (true) {
                outerCounter = loopCounter % 128;
                int loopParity = loopCounter % 2;
                int position = state.position;
                // Each pass reads a pair, and position+1 must exist, so an odd-length input throws
                // ArrayIndexOutOfBoundsException on the last char.
                if ((position < input.length ? 1 : 0) != 0) {
                    block[0] = input[position];
                    position++;
                    block[1] = input[position];
                    // sum starts at 58224 and drops by 40503 each round as an int: 17721 after
                    // round one, then -22782 after round two.
                    int sum = 58224;
                    int round = 0;
                    while (true) {
                        // After 16 rounds the finished pair is written at state.position, and the
                        // two-argument method is called with state before the outer loop reads
                        // again.
                        if ((round < 16 ? 0 : 1) != 0) {
                            int index = state.position;
                            output[index] = block[0];
                            output[index + 1] = block[1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map<Object, Object> cache = ReflectionCache.cache;
                                Object method = cache.get(-12933241);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(518 - View.resolveSize(0, 0),
                                            (char) Drawable.resolveOpacity(0, 0), Color.alpha(0) + 23))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(-12933241, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                // Reflection wraps the callee's exception, so its cause is
                                // rethrown. If there is no cause, the reflection error itself
                                // propagates.
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            loopCounter = innerCounter + 119;
                            continue outer;
                        }
                        char right = block[1];
                        // + binds tighter than ^, so this is (block[0]+sum) XOR ((block[0]<<4) +
                        // low 16 bits of key0 XOR the constant). The char cast drops the upper
                        // bits.
                        int mixed = block[0] + sum ^ (block[0] << 4) + (char) (int) (key0 ^ 0xfb9a332f0d63d97bL);
                        int shifted = block[0] >>> 5;
                        char roundKey = key1;
                        Map<Object, Object> cache;
                        char decodedRight;
                        try {
                            // Arguments are the right half, the mixed term, the shifted left half
                            // and key1, in that order, matching the four int parameters looked up
                            // below.
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) right;
                            cache = ReflectionCache.cache;
                            Object method = cache.get(-104109052);
                            if (method == null) {
                                char classKey = (char) (53999 - (ViewConfiguration.getTapTimeout() >> 16));
                                int classIndex = 564 - Color.alpha(0);
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                // Group position 0 packs to 0L, so the signum term is 0 and the
                                // last loadClass argument is 23.
                                Class roundClass = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 23);
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = roundClass.getMethod("", parameterTypes);
                                cache.put(-104109052, method);
                            }
                            // The result is cast to Character, so a method returning anything
                            // other than a boxed char makes this throw ClassCastException.
                            decodedRight = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        block[1] = decodedRight;
                        char left = block[0];
                        // Same mixing as the right half, but using the new right half and key2, so
                        // the left half depends on this round's updated right half.
                        int mixedLeft = block[1] + sum ^ (block[1] << 4) + (char) (int) (key2 ^ 0xfb9a332f0d63d97bL);
                        int shiftedLeft = block[1] >>> 5;
                        char roundKeyLeft = key3;
                        char decodedLeft;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKeyLeft;
                            args[2] = shiftedLeft;
                            args[1] = mixedLeft;
                            args[0] = (int) left;
                            // This reuses the cache key from the right half, so both half-rounds
                            // normally share one Method, and this lookup runs only on a cache
                            // miss.
                            Object method = cache.get(-104109052);
                            if (method == null) {
                                Class roundClass = (Class) ReflectionCache.loadClass(564 - TextUtils.getCapsMode("", 0, 0),
                                        (char) (Color.red(0) + 53999), 23 - View.getDefaultSize(0, 0));
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = roundClass.getMethod("", parameterTypes);
                                cache.put(-104109052, method);
                            }
                            decodedLeft = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        block[0] = decodedLeft;
                        sum -= 40503;
                        round++;
                    }
                }
                // Reached once position is no longer below input.length. An empty input gives an
                // empty output array, so length must be 0 or new String throws.
                result[0] = new String(output, 0, length);
                return;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    public static JSONObject byModulesJSONObject(boolean enabled) {
        JSONObject object = new JSONObject();
        int zero;
        try {
            zero = 0;
            // indexOf on an empty string finds nothing and returns -1, so the first key is 4
            // chars.
            int keyLength = TextUtils.indexOf("", '0', 0) + 5;
            Object[] keyResult = new Object[1];
            decode("", keyLength, keyResult);
            String key = ((String) keyResult[0]).intern();
            int valueLength = 7 - android.os.Process.getGidForName("");
            Object[] valueResult = new Object[1];
            decode("", valueLength, valueResult);
            // JSONObject.put replaces an existing key, so a decoded key that repeats an earlier
            // one overwrites its value.
            object.put(key, ((String) valueResult[0]).intern());
            // An empty string trims to length 0, so this key is 3 chars.
            int secondLength = 3 - TextUtils.getTrimmedLength("");
            Object[] secondResult = new Object[1];
            decode("", secondLength, secondResult);
            object.put(((String) secondResult[0]).intern(), enabled);
            int thirdLength = 14 - View.MeasureSpec.getMode(0);
            Object[] thirdResult = new Object[1];
            decode("", thirdLength, thirdResult);
            object.put(((String) thirdResult[0]).intern(), enabled);
            int fourthLength = 12 - (android.os.Process.myTid() >> 22);
            Object[] fourthResult = new Object[1];
            decode("", fourthLength, fourthResult);
            object.put(((String) fourthResult[0]).intern(), enabled);
            // A complex value of 0 converts to 0.0, so the signum term is 0 and the length is 8.
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int fifthLength = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 8;
            Object[] fifthResult = new Object[1];
            decode("", fifthLength, fifthResult);
            object.put(((String) fifthResult[0]).intern(), enabled);
            int sixthLength = Color.red(0) + 6;
            Object[] sixthResult = new Object[1];
            decode("", sixthLength, sixthResult);
            object.put(((String) sixthResult[0]).intern(), enabled);
            // A packed child position has its top type bit set and is negative, so the length is
            // -1 + 23 = 22.
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            int seventhLength = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 23;
            Object[] seventhResult = new Object[1];
            decode("",
                    seventhLength, seventhResult);
            object.put(((String) seventhResult[0]).intern(), enabled);
        } catch (JSONException e) {
            // Wrapped as unchecked so the method declares no checked exception.
            throw new RuntimeException(e);
        }
        int seed = flowSeed;
        int next = seed + 39;
        flowCounter = next % 128;
        int nextParity = next % 2;
        int following = seed + 97;
        flowCounter = following % 128;
        if ((following % 2 != 0 ? 1 : zero) == 0) {
            return object;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * All four fields are read by every decode round, so this must run before the first decode.
     * Calling it again sets the same values.
     */
    static void initKeys() {
        key2 = '\uf5c4';
        key1 = '\u7d86';
        key0 = '\u7bb8';
        key3 = '\uc4c7';
    }

    /**
     * The cast to T is unchecked because of erasure, so any Throwable is thrown unchanged. The
     * return type lets callers write throw rethrowUnchecked(e) in methods that must end in a
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
