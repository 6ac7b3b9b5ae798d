/*
 * Builds and advances a four-slot long state: one method seeds slot 0 from two ints and fills each
 * later slot from the one before it, and another updates one slot from a multiply, an added carry
 * and a modulus. The step indexes up to slot 3 of both arrays, so the state and the carry array
 * each need at least four elements.
 */
package io.unico.sdk.capture;

public class UnicoSecuritySDK {
    // Multiply-with-carry step on one slot of the four-word state
    static void onErrorAcessoBio(long[] state, long[] carry, int index) {
        long product = state[index % 4] * 2147483085L;
        int next = (index + 2) % 4;
        long value = (product + carry[next]) % 2147483647L;
        int last = (index + 3) % 4;
        carry[last] = (state[last] * 2147483085L + carry[next]) / 2147483647L;
        state[last] = value;
    }

    static long[] onSystemChangedTypeCameraTimeoutFaceInference(int high, int low) {
        long[] state = new long[4];
        // Masking each int to 32 bits stops sign extension, so high 0 and low -1 give
        // 0x00000000FFFFFFFF rather than -1.
        state[0] = (long) low & 4294967295L | ((long) high & 4294967295L) << 32;
        for (int index = 1; index < state.length; index++) {
            state[index] = initNext(state[index - 1], index);
        }
        return state;
    }

    private static long initNext(long previous, int index) {
        return seedStep(previous, 1812433253L, 30, index);
    }

    private static long seedStep(long value, long multiplier, int shift, int increment) {
        return multiplier * (value ^ (value >> shift)) + increment;
    }
}
