/*
 * Builds the AES S-box, its inverse, four decryption lookup tables and the round constants once,
 * in the static initializer. It then uses them to expand a 16-byte key and to turn that encryption
 * schedule into the one an equivalent inverse cipher needs. buildSboxes must run before the table
 * loop, which reads sbox. initRcon must run before any key expansion. The S-box inverse and the
 * tables are package-visible so the block decryptor can read them directly.
 */
package io.unico.internal;

/**
 * A collection of arrays and matrixes used within
 * AES cipher block and key generation and ciphering algorithms.
 */
public class AesTables {

    private static byte[] sbox = new byte[256];
    final static byte[] invSbox = new byte[256];
    /**
     * t0 maps an S-box output x to the inverse MixColumns column of invSbox[x], so one lookup
     * applies both the inverse S-box and the column mix. t1..t3 hold the same word rotated right
     * by 8, 16 and 24 bits, one for each of the other rows.
     */
    final static int[] t0 = new int[256];
    final static int[] t1 = new int[256];
    final static int[] t2 = new int[256];
    final static int[] t3 = new int[256];

    /**
     * Round constants for key expansion, each kept in the top byte of a word; the ten entries
     * cover a ten-round schedule.
     */
    private static int[] rcon = new int[10];

    static {
        buildSboxes();

        for(int i=0; i<sbox.length; i++) {
            int u = sbox[i]&0xff;
            invSbox[u] = (byte) i;
            // Doubles i in GF(2^8). The OR expression is 0x11b, the AES polynomial
            // x^8+x^4+x^3+x+1, so a carry out of bit 7 is reduced; for example i=0x80 gives
            // i2=0x100^0x11b=0x1b.
            int i2 = i<<1; if(i2>=256) i2 = i2 ^ (0x100|1<<4|1<<3|1<<1|1<<0);
            int i4 = i2<<1; if(i4>=256) i4 = i4 ^ (0x100|1<<4|1<<3|1<<1|1<<0);
            int i8 = i4<<1; if(i8>=256) i8 = i8 ^ (0x100|1<<4|1<<3|1<<1|1<<0);
            // With addition as XOR: 9i = 8i+i, 11i = 9i+2i, 13i = 9i+4i and 14i = 2i+4i+8i.
            int i9 = i8 ^ i;
            int i11 = i9 ^ i2;
            int i13 = i9 ^ i4;
            int i14 = i2 ^ i4 ^ i8;
            // inverse MixColumns coefficients 14, 9, 13, 11 indexed by the S-box output
            int w = i14<<24 | i9<<16 | i13<<8 | i11;
            t0[u] = w;
            // The rotations put each coefficient under the row its table serves, so the round loop
            // can XOR lookups from t0..t3 without shifting.
            t1[u] = (w>>>8) | (w<<24);
            t2[u] = (w>>>16) | (w<<16);
            t3[u] = (w<<8) | (w>>>24);
        }

        initRcon(0x100|1<<4|1<<3|1<<1|1<<0);
    }

    /**
     * Rotates the low 8 bits of i left by rot, for rot from 1 to 7; bits pushed past bit 7 stay in
     * the int and are dropped by the caller's byte cast.
     */
    private static int rotate8(byte i, int rot) {
        int ii = i&0xff;
        return (ii>>8-rot)|(ii<<rot);
    }

    /**
     * Splits each byte of packed, lowest byte first, into four 2-bit fields, lowest bits first; a
     * low byte of 0xE4 gives {0, 1, 2, 3} in bits[0].
     */
    public static byte[][] unpackBits(int packed) {
        byte[][] bits = new byte[4][];
        for(int b=0; b<4; b++) {
            int v = packed>>>(b*8);
            bits[b] = new byte[] {
                    (byte) (v&3),
                    (byte) (v>>2&3),
                    (byte) (v>>4&3),
                    (byte) (v>>6&3)
            };
        }
        return bits;
    }

    // expands the 16-byte key into the encryption round keys
    private static int[] expandKey(byte[] key, int rounds) {
        if(key.length!=16)
            throw new IllegalArgumentException();
        int[] sched = new int[4*(rounds+1)];
        int b=0;
        for(int i=0; i<4; i++)
            sched[i]=(key[b++]<<24)|((key[b++]&0xff)<<16)|((key[b++]&0xff)<<8)|key[b++]&0xff;
        // ctr starts at 0, so the first derived word (i=4) gets the RotWord/SubWord step, and
        // every fourth word after it does too.
        int ctr = 0, rconIx = 0;
        for(int i=4; i<sched.length; i++) {
            int t = sched[i-1];
            if(ctr==0) {
                // Rotates the previous word left by one byte while substituting each byte through
                // the S-box.
                t = (sbox[(t>>>16)&0xff]<<24)|((sbox[(t>>>8)&0xff]&0xff)<<16)|((sbox[t&0xff]&0xff)<<8)|(sbox[t>>>24]&0xff);
                // Each use takes the next rcon entry. rounds=10 gives a 44-word schedule that uses
                // exactly ten, so rounds above 10 index past rcon's ten entries.
                t = t ^ rcon[rconIx++];
                ctr = 4;
            }
            sched[i] = t ^ sched[i-4];
            ctr--;
        }
        return sched;
    }

    static int[] decryptionKey(byte[] key, int rounds) {
        int[] expand = expandKey(key, rounds);
        return invertKey(key, expand, rounds);
    }

    /**
     * rc doubles at each step with reduction by poly, giving 0x01 up to 0x80, then 0x1b and 0x36.
     */
    private static void initRcon(int poly) {
        int rc = 1;
        for(int i=0; i<rcon.length; i++) {
            if(i>0) {
                rc <<= 1;
                if (rc >= 0x100) rc ^= poly;
            } else {
                rc = 1;
            }
            rcon[i] = rc<<24;
        }
    }

    /**
     * Walks p through all 255 nonzero field elements as powers of 3 while q tracks 1/p, so each
     * S-box entry is the affine transform of an inverse.
     */
    private static void buildSboxes() {
        byte p = 1, q = 1;
        /* loop invariant: p*q == 1 */
        do {
            /* multiply p by 3 */
            p = (byte) ((p&(byte)0x80)!=0? (p^(p<<1)) ^ 0x1b: (p^(p<<1)));

            /* divide q by 3 (equals multiplication by 0xf6) */
            q ^= (byte)(q << 1);
            q ^= (byte)(q << 2);
            q ^= (byte)(q << 4);
            q ^= (byte)((q&(byte)0x80)!=0 ? 0x09 : 0);

            /* compute the affine transformation */
            sbox[p&0xff] = (byte) (0x63^q
                    ^rotate8(q, 1)
                    ^rotate8(q, 2)
                    ^rotate8(q, 3)
                    ^rotate8(q, 4));
        } while (p!=1);

        /* 0 is a special case since it has no inverse */
        sbox[0] = (byte) 0x63;
    }

    /**
     * Lists the round keys last to first. The final encryption round key comes first and the
     * initial key last, both unchanged, while each middle round key gets inverse MixColumns so it
     * can be XORed after the table lookups.
     */
    private static int[] invertKey(byte[] key, int[] ekey, int rounds) {
        if(key.length!=16)
            throw new IllegalArgumentException();
        int[] dkey = new int[4*(rounds+1)];
        int j=4*rounds, k=0;
        dkey[k++] = ekey[j++];
        dkey[k++] = ekey[j++];
        dkey[k++] = ekey[j++];
        dkey[k++] = ekey[j++];
        // After the first copy, j sits 4 words past round rounds; stepping back 8 points at round
        // rounds-1. Each loop pass repeats this and ends at j=0 for the copy of round 0.
        j -= 8;
        for(int round=1; round<rounds; round++) {
            int s = ekey[j++];
            // Passing each byte through sbox cancels the inverse S-box built into t0..t3, leaving
            // only inverse MixColumns applied to the key word.
            int col0 = t0[sbox[s>>>24]&0xff] ^ t1[sbox[s>>>16&0xff]&0xff] ^ t2[sbox[s>>>8&0xff]&0xff] ^ t3[sbox[s&0xff]&0xff];
            dkey[k++] = col0;
            s = ekey[j++];
            int col1 = t0[sbox[s>>>24]&0xff] ^ t1[sbox[s>>>16&0xff]&0xff] ^ t2[sbox[s>>>8&0xff]&0xff] ^ t3[sbox[s&0xff]&0xff];
            dkey[k++] = col1;
            s = ekey[j++];
            int col2 = t0[sbox[s>>>24]&0xff] ^ t1[sbox[s>>>16&0xff]&0xff] ^ t2[sbox[s>>>8&0xff]&0xff] ^ t3[sbox[s&0xff]&0xff];
            dkey[k++] = col2;
            s = ekey[j++];
            int col3 = t0[sbox[s>>>24]&0xff] ^ t1[sbox[s>>>16&0xff]&0xff] ^ t2[sbox[s>>>8&0xff]&0xff] ^ t3[sbox[s&0xff]&0xff];
            dkey[k++] = col3;
            j -= 8;
        }
        dkey[k++] = ekey[j++];
        dkey[k++] = ekey[j++];
        dkey[k++] = ekey[j++];
        dkey[k++] = ekey[j++];
        return dkey;
    }
}
