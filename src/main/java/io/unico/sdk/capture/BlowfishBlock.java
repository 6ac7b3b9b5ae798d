/*
 * Runs a 64-bit block, given as two int halves, through `rounds` Feistel rounds. Each round's
 * mixing adds and XORs four 256-entry S-box lookups, one per byte. The two result halves are
 * written to output. With mode false, the same rounds run with subKeys reversed in place, and the
 * array is reversed back before returning.
 */
package io.unico.sdk.capture;

public class BlowfishBlock {

    public static void transformBlock(int left, int right, boolean mode, int rounds, int[] subKeys, int[][] sBoxes, int[] output) {
        if (!mode) reverseArray(subKeys);
        for (int i = 0; i < rounds; ++i) {
            int temp = left ^ subKeys[i];
            int mixed = right ^ sBoxMix(temp, sBoxes);
            right = temp;
            left = mixed;
        }
        // The halves are swapped back here, and each output half takes the other register XORed
        // with one of the last two subkeys.
        int outLeft = right ^ subKeys[subKeys.length - 1];
        int outRight = left ^ subKeys[subKeys.length - 2];
        if (!mode) reverseArray(subKeys);
        output[0] = outLeft;
        output[1] = outRight;
    }

    private static int sBoxMix(int x, int[][] sBoxes) {
        int result = sBoxes[0][(x >>> 24) & 0xFF]
                + sBoxes[1][(x >>> 16) & 0xFF];
        result = result ^ sBoxes[2][(x >>> 8) & 0xFF];
        result = result + sBoxes[3][x & 0xFF];
        return result;
    }

    private static void reverseArray(int[] array) {
        for (int i = 0; i < (array.length / 2); ++i) {
            int tmp = array[i];
            array[i] = array[(array.length - (i + 1))];
            array[(array.length - (i + 1))] = tmp;
        }
    }
}
