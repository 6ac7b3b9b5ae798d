/*
 * Holds public int fields and two static helpers: one mixes a 32-bit word through the four S-box
 * tables in BlowfishKeys.current, and the other reverses an int array in place.
 */
package io.unico.sdk.capture;

import io.unico.internal.BlowfishKeys;

public class UnicoSecuritySDK12 {
    public int AcessoBioListener;
    public int onSystemClosedCameraTimeoutSession;
    public int onUserClosedCameraManually;
    public int index;
    public int position;
    public int sessionIndex;
    public int blockIndex;
    public int left;
    public int right;
    public int leftHalf;
    public int rightHalf;

    public static int onErrorAcessoBio(int word) {
        int[][] s = BlowfishKeys.current.sBoxes;
        // Each byte of the word, most significant first, picks an entry from its own table, and
        // the entries combine as add, xor, add, so the order of these steps changes the result.
        int hash = s[0][(word >>> 24) & 0xFF];
        hash += s[1][(word >>> 16) & 0xFF];
        hash ^= s[2][(word >>> 8) & 0xFF];
        hash += s[3][word & 0xFF];
        return hash;
    }

    public static void onSystemChangedTypeCameraTimeoutFaceInference(int[] array) {
        // Swaps pairs from both ends toward the middle; an odd length leaves the centre alone, so
        // {1,2,3} becomes {3,2,1}.
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}
