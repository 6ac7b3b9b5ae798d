/*
 * Defines a generic mapping from an input P to an output R through two nullable-input entry
 * points, and nests a static Decoder helper. Decoder.applyDefault forwards to apply, replacing the
 * argument with null when bit 0 of a flag is set; otherwise it builds a message with decryptChars
 * and throws. decryptChars resolves four static methods by reflection and keeps them in
 * ReflectionCache.values. It uses buildKey over keyBytes for the method names, and mixes char
 * arrays one index at a time. Private static counters shared by these methods gate each call by
 * parity.
 */
package io.unico.sdk.capture;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Generic transformation contract mapping an input of type {@code P} to an output
 * of type {@code R}.
 *
 * @param <P> Input type
 * @param <R> Output type
 */
public interface Transformer<P, R> {

    /**
     * Executes the transformation.
     *
     * @param input Input value, may be null
     * @return Output value produced by this transformer
     */
    R apply(@Nullable P input);

    /**
     * Unlike apply, the result here is annotated nullable, so callers must handle a null output.
     */
    @Nullable
    R transform(@Nullable P p);

    /**
     * Default-argument helper for {@link Transformer} and the string decoding it relies on.
     */
    final class Decoder {

        /**
         * Source bytes for buildKey; they are assigned only by initKeyBytes and only read by
         * buildKey.
         */
        private static byte[] keyBytes = null;
        /**
         * decryptChars derives buildKey seeds from this value as keyOffset - 5 and keyOffset - 3.
         */
        private static int keyOffset;
        /**
         * stateA and stateB are parity counters that only decryptChars updates; each update
         * reduces them modulo 128.
         */
        private static int stateA;
        private static int stateB;
        /**
         * indexA and indexB are the matching counters for applyDefault.
         */
        private static int indexA;
        private static int indexB;
        /**
         * mask, salt and xorChar are each XORed with the same fixed long constant and folded into
         * every output char of decryptChars.
         */
        private static long mask;
        private static int salt;
        private static char xorChar;

        static {
            // initKeyBytes on the next line overwrites this with 10, so keyOffset ends at 10;
            // placing this assignment after the call would change every derived seed.
            keyOffset = 0;
            initKeyBytes();
            // stateA starts even and stateB odd, and decryptChars preserves that pairing. For
            // example, the first call yields 0 + 53 = 53, stored in stateB, then 53 + 89 = 142,
            // giving stateA 14. Both parity checks therefore pass.
            stateA = 0;
            stateB = 1;
            // indexB starts odd, which lets applyDefault's first check pass.
            indexA = 0;
            indexB = 1;
            mask = 6839738066101246680L;
            salt = 1521392344;
            xorChar = '\u180f';
        }

        /**
         * Decrypts char arrays using an XOR cipher whose mixing steps are resolved reflectively.
         *
         * @param modValue     Value added to the third char of the mixing state
         * @param keyChar      XOR key character applied to the first key char
         * @param constAValue  Mixing state characters
         * @param constBValue  Encrypted characters
         * @param constCValue  Key characters
         * @param result       Output array where decrypted string is placed
         */
        private static void decryptChars(
                final int modValue,
                final char keyChar,
                final String constAValue,
                final String constBValue,
                final String constCValue,
                final Object[] result) {
            // constCValue and constAValue must be non-null. constAValue needs at least three chars
            // because arrayB[2] is adjusted, and constCValue needs four once the output reaches
            // four chars, because of index % 4.
            try {
                char[] constC;
                if (constCValue == null) {
                    constC = null;
                } else {
                    int next = stateA + 53;
                    stateB = next % 128;
                    if (next % 2 == 0) {
                        constCValue.toCharArray();
                        throw null;
                    }
                    constC = constCValue.toCharArray();
                }
                // The length of constB sets how many chars are produced.
                char[] constB = constBValue != null ? constBValue.toCharArray() : null;
                char[] constA;
                if (constAValue != null) {
                    int next = stateB + 89;
                    stateA = next % 128;
                    if (next % 2 != 0) {
                        constAValue.toCharArray();
                        throw null;
                    }
                    constA = constAValue.toCharArray();
                } else {
                    constA = null;
                }
                // ctx.index tracks the loop position, and ctx.carry is read back after the
                // reflective calls that receive ctx.
                CipherState ctx = new CipherState();
                int lengthA = constC.length;
                char[] arrayA = new char[lengthA];
                int lengthB = constA.length;
                char[] arrayB = new char[lengthB];
                // The mixing below works on these copies, so constC and constA stay unchanged.
                System.arraycopy(constC, 0, arrayA, 0, lengthA);
                System.arraycopy(constA, 0, arrayB, 0, lengthB);
                // This seeds the state: the first key char is XORed with keyChar and the third
                // mixing char is shifted by modValue, so modValue 0 leaves it as is.
                arrayA[0] ^= keyChar;
                arrayB[2] += (char) modValue;
                int outputLength = constB.length;
                char[] outputChars = new char[outputLength];
                ctx.index = 0;
                // Each method is looked up only on first use and stored in ReflectionCache.values
                // under a fixed int key. Later iterations and later calls then reuse the Method.
                while (ctx.index < outputLength) {
                    try {
                        Map values = ReflectionCache.values;
                        Object firstMethod = values.get(-1733323225);
                        if (firstMethod == null) {
                            Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getPressedStateDuration()
                                    >> 16) + 1767, 52 - View.resolveSizeAndState(0, 0, 0),
                                    (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte seed = (byte) 0;
                            byte stride = (byte) seed;
                            Object[] name = new Object[1];
                            buildKey(seed, stride, (byte) stride, name);
                            firstMethod = type.getMethod((String) name[0], Object.class);
                            values.put(-1733323225, firstMethod);
                        }
                        // posB indexes arrayB, and posA later indexes both arrays, so both
                        // returned positions must stay within those lengths.
                        int posB = (Integer) ((Method) firstMethod).invoke(null, ctx);
                        Object secondMethod = values.get(351683580);
                        if (secondMethod == null) {
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class type = (Class) ReflectionCache.loadClass(1977
                                    - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                    (KeyEvent.getMaxKeyCode() >> 16) + 35,
                                    (char) (View.resolveSizeAndState(0, 0, 0) + 58425));
                            byte seed = (byte) (keyOffset - 5);
                            byte stride = (byte) (seed - 5);
                            Object[] name = new Object[1];
                            buildKey(seed, stride, (byte) stride, name);
                            secondMethod = type.getMethod((String) name[0], Object.class);
                            values.put(351683580, secondMethod);
                        }
                        int posA = (Integer) ((Method) secondMethod).invoke(null, ctx);
                        // index % 4 cycles through the first four key chars; for example, index 6
                        // reads arrayA[2].
                        int product = arrayA[ctx.index % 4] * 32718;
                        char current = arrayB[posB];
                        Object thirdMethod = values.get(1203819248);
                        if (thirdMethod == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            long nanos = SystemClock.elapsedRealtimeNanos();
                            Class type = (Class) ReflectionCache.loadClass((degrees
                                    > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 1726,
                                    42 - (nanos < 0L ? -1 : nanos == 0L ? 0 : 1),
                                    (char) (27416 - (android.os.Process.myTid() >> 22)));
                            byte seed = (byte) (keyOffset - 3);
                            byte stride = (byte) 0;
                            Object[] name = new Object[1];
                            buildKey(seed, stride, (byte) stride, name);
                            thirdMethod = type.getMethod((String) name[0], Object.class, int.class, int.class);
                            values.put(1203819248, thirdMethod);
                        }
                        ((Method) thirdMethod).invoke(null, ctx, product, (int) current);
                        // The fourth method combines productB with arrayB[posB] into the new
                        // arrayB[posA], and ctx.carry then replaces arrayA[posA].
                        int productB = arrayA[posA] * 32718;
                        char currentB = arrayB[posB];
                        Object fourthMethod = values.get(-439014654);
                        if (fourthMethod == null) {
                            Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity()
                                    >> 16) + 175, (KeyEvent.getMaxKeyCode() >> 16) + 36,
                                    (char) View.MeasureSpec.makeMeasureSpec(0, 0));
                            fourthMethod = type.getMethod("", int.class, int.class);
                            values.put(-439014654, fourthMethod);
                        }
                        char mixed = (Character) ((Method) fourthMethod).invoke(null, productB, (int) currentB);
                        arrayB[posA] = mixed;
                        arrayA[posA] = (char) ctx.carry;
                        int index = ctx.index;
                        char encrypted = constB[index];
                        // The output char is the updated key char XORed with the input char and
                        // three constant-derived terms; the char cast keeps only the low 16 bits.
                        outputChars[index] = (char) (int) (arrayA[posA] ^ encrypted ^ (mask ^ 0x5eeba1885aae9ad8L)
                                ^ (int) (salt ^ 0x5eeba1885aae9ad8L)
                                ^ (char) (int) (xorChar ^ 0x5eeba1885aae9ad8L));
                        ctx.index = index + 1;
                    } catch (Throwable e) {
                        // Reflective failures surface their underlying cause
                        Throwable cause = e.getCause();
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException, so throwing the cause surfaces the original
                        // error; a failure without a cause is rethrown as is.
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                String intermediate = new String(outputChars);
                // stateA is even here, so stateB is left odd for the next call.
                int next = stateA + 53;
                stateB = next % 128;
                int parity = next % 2;
                // result serves as an out parameter, and callers read the string from result[0].
                result[0] = intermediate;

            } catch (Throwable undeclared) {
                // rethrow lets checked throwables escape without a throws clause.
                throw rethrow(undeclared);
            }
        }

        /**
         * Calls {@link Transformer#apply} with a null argument when bit 0 of {@code flag} is set.
         * A non-null {@code wrapper} is rejected with an {@link UnsupportedOperationException}.
         */
        public static Object applyDefault(Transformer transformer, Object arg, int flag, Object wrapper) {
            // indexB stays odd, so next is even. For example, indexB 1 gives 106, and with bit 0
            // set indexB becomes (106 + 47) % 128 = 25, so the next call computes 130.
            int next = indexB + 105;
            int parity = next % 128;
            indexA = parity;
            if (next % 2 == 0) {
                if (wrapper == null) {
                    if ((flag & 1) != 0) {
                        parity += 47;
                        indexB = parity % 128;
                        int unusedParity = parity % 2;
                        arg = null;
                    }
                    // With bit 0 clear, arg passes through unchanged: flag 3 replaces it with
                    // null, while flag 2 does not.
                    return transformer.apply(arg);
                }
                int group = ExpandableListView.getPackedPositionGroup(0L);
                char key = (char) (View.MeasureSpec.getMode(0) + 54567);
                Object[] message = new Object[1];
                decryptChars(group, key, "\0\0\0\0",
                        "",
                        "", message);
                // intern returns the pooled canonical instance of the built message.
                String text = ((String) message[0]).intern();
                throw new UnsupportedOperationException(text);
            }
            throw null;
        }

        /**
         * Builds a string from the key bytes.
         *
         * @param seed       Initial byte value
         * @param stride     Determines the output length
         * @param iterations Determines the start offset into the key bytes
         * @param result     Output array where resulting String is placed
         */
        private static void buildKey(
                final byte seed, final short stride, final short iterations, final Object[] result) {
            // The output length is stride * 2 + 1, the start value is seed + 113, and reading
            // begins at iterations * 3 + 4. For example, stride 2 and iterations 1 give five bytes
            // built from buffer[7] through buffer[10].
            int offset = stride * 2 + 1;
            int accumulator = seed + 113;
            int index = iterations * 3 + 4;

            byte[] buffer = keyBytes;
            byte[] output = new byte[offset];
            int last = offset - 1;
            int pos;

            // With no key bytes, the start value drops by last and the read position moves one
            // step later.
            if (buffer == null) {
                accumulator += -last;
                pos = 0;
                index++;
            } else {
                pos = 0;
            }
            // Each next byte is the previous one minus the current key byte, and the byte cast
            // wraps the running int to 8 bits.
            while (true) {
                output[pos] = (byte) accumulator;
                if (pos == last) {
                    // This hibyte constructor maps each byte b to the char b & 0xff, so every char
                    // stays between 0 and 255.
                    result[0] = new String(output, 0);
                    return;
                }
                pos++;
                accumulator += -buffer[index];
                index++;
            }
        }

        /**
         * The static block calls this before the counters are set, and it also sets keyOffset to
         * 10.
         */
        static void initKeyBytes() {
            keyBytes = new byte[]{};
            keyOffset = 10;
        }

        /**
         * At the call site T is inferred as an unchecked type, so any Throwable leaves unwrapped.
         * The RuntimeException return type lets callers write throw rethrow(e) as a terminating
         * statement.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
