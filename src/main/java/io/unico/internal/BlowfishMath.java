package io.unico.internal;

public class BlowfishMath {
    public int right;
    public int round;
    public int left;

    /**
     * Reverses the order of the elements in values
     * @param values the array of ints
     */
    public static void reverse(int[] values) {
        for (int i=0; i < values.length/2; i++) {
            int temp = values[i];
            values[i] = values[values.length-i-1];
            values[values.length-i-1] = temp;
        }
    }

    public static int roundFunction(int x) {
        int[][] sBoxes = BlowfishKeys.current.sBoxes;
        return (((sBoxes[0][(x >>> 24) & 0xFF] +
                sBoxes[1][(x >>> 16) & 0xFF]) ^
                sBoxes[2][(x >>>  8) & 0xFF]) +
                sBoxes[3][(x >>>  0) & 0xFF]);
    }
}
