package io.unico.internal;

/**
 * 基于 4 个 S 盒的 Feistel 分组加密
 */
public class BlockCipher {

    /**
     * 对由两个 32 位半块组成的分组进行加密或解密
     *
     * @param ml 左半块
     * @param mr 右半块
     * @param encrypt true 为加密, false 为解密 (此时轮密钥倒序使用)
     * @param block_len 加密或解密的轮数
     * @param key 轮密钥
     * @param Sbox 4 个 S 盒
     * @param res 输出, res[0] 为右半块, res[1] 为左半块
     */
    public static void processBlocks(int ml, int mr, boolean encrypt, int block_len, int[] key, int[][] Sbox, int[] res) {
        if (!encrypt) {
            reverseArray(key);
        }
        int ctr;
        for (ctr = 0; ctr < block_len; ctr++) {
            int t = ml ^ key[ctr];
            ml = mr ^ mix(t, Sbox);
            mr = t;
        }
        ml ^= key[key.length - 2];
        mr ^= key[key.length - 1];
        if (!encrypt) {
            reverseArray(key);
        }
        res[0] = mr;
        res[1] = ml;
    }

    //将一个数组反转
    private static void reverseArray(int arr[])  {
        for (int i = 0; i < arr.length / 2; i++) {
            int tmp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = tmp;
        }
    }


    private static int mix(int val, int[][] sbox) {
        //经过 4 表替代
        return (sbox[0][(val >>> 24) & 0xFF] + sbox[1][(val >>> 16) & 0xFF]
                ^ sbox[2][(val >>> 8)  & 0xFF]) + sbox[3][val & 0xFF];
    }
}
