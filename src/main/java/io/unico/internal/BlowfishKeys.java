package io.unico.internal;

/**
 * The four S-boxes that {@link BlowfishMath#roundFunction(int)} reads. They belong to the hidden
 * tables, which this build holds empty (all zero).
 */
public final class BlowfishKeys {
    public static BlowfishKeys current = new BlowfishKeys(new int[4][256]);

    public final int[][] sBoxes;

    public BlowfishKeys(int[][] sBoxes) {
        this.sBoxes = sBoxes;
    }
}
