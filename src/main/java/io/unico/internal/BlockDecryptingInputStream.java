/*
 * Decrypts 16-byte blocks from the wrapped stream one at a time with an AES-style equivalent
 * inverse cipher, whose per-row column selection comes from caller-supplied permutation tables.
 * The plaintext is handed out through the InputStream read methods. fill is the one place a new
 * block is pulled in. It keeps one byte of lookahead so it knows when a block is the last, then
 * trims that block's trailing padding. outBuffer, outPos and outLen are shared between fill and
 * the read, skip and available methods, and mark and reset do nothing.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts the input stream in independent 16-byte blocks
 * and provides this data through the InputStream
 * read methods.
 */
public class BlockDecryptingInputStream extends FilterInputStream {

    private static final byte[] invSbox = AesTables.invSbox;
    private static final int[] t0 = AesTables.t0;
    private static final int[] t1 = AesTables.t1;
    private static final int[] t2 = AesTables.t2;
    private static final int[] t3 = AesTables.t3;

    /**
     * Working state of four 32-bit columns, reused for every block.
     */
    private final int[] state = new int[4];

    private final int rounds;
    private final int[] roundKeys;

    /**
     * invTables[row][col] is the state column whose byte in that row feeds output column col; it
     * is the inverse of the tables passed to the constructor.
     */
    private final byte[][] invTables;

    /**
     * Within each cycle of rekeyLimit blocks, the first rekeyPeriod blocks are decrypted and the
     * rest are copied through unchanged; when the two are equal, every block is decrypted.
     */
    private final int rekeyPeriod;
    private final int rekeyLimit;
    private int counter = 1;

    /**
     * Integer.MAX_VALUE marks that no lookahead byte has been read yet; otherwise this holds the
     * next input byte, or -1 at end of input.
     */
    private int lookahead = Integer.MAX_VALUE;
    private final byte[] block = new byte[16];

    private final byte[] outBuffer = new byte[16];
    /**
     * Starting at 16 makes the first fill read a block.
     */
    private int outPos=16;
    private int outLen=16;

    public BlockDecryptingInputStream(InputStream in, int rounds, byte[] key, byte[][] invTables) {
        // Passing 100 for both makes them equal, so every block is decrypted.
        this(in, rounds, key, invTables, 100, 100);
    }

    private int fill() throws IOException {
        if(lookahead==Integer.MAX_VALUE)
            lookahead = in.read();
        if(outPos==16) {
            block[0] = (byte) lookahead;
            // Input that ends before the first byte of a new block throws here instead of
            // signalling end of stream, and that includes empty input.
            if(lookahead<0) {
                throw new IllegalStateException("unexpected block size");
            }
            int pos = 1;
            while (true) {
                // Loops because a single read may return fewer bytes than asked for; a short final
                // block is rejected below.
                int read = in.read(block, pos, block.length-pos);
                if (read <= 0)
                    break;
                pos += read;
                if (pos >= block.length)
                    break;
            }
            if(pos<block.length) {
                throw new IllegalStateException("unexpected block size");
            }
            if(rekeyPeriod==rekeyLimit) {
                processBlock(block, 0, outBuffer, 0);
            } else {
                // With period 2 and limit 3, counters 1 and 2 decrypt, counter 3 copies, and then
                // the counter wraps back to 1.
                if(counter<=rekeyPeriod) {
                    processBlock(block, 0, outBuffer, 0);
                } else {
                    System.arraycopy(block, 0, outBuffer, 0, block.length);
                }
                advanceCounter();
            }
            // Reading one byte ahead shows whether this block was the last before any of it is
            // returned.
            lookahead = in.read();
            // For a last block ending in 4, outLen becomes 12. Only a final byte of 1 to 16 ends
            // the stream cleanly; a 0 leaves outLen at 16, so the next fill tries a new block and
            // throws.
            outPos = 0;
            // the last block carries its padding length in its final byte
            outLen = lookahead>=0? 16 : 16-(outBuffer[15]&0xff);
        }
        return outLen;
    }

    /**
     * Each table row must hold distinct values from 0 to length-1; for example {1,2,3,0} inverts
     * to {3,0,1,2}.
     */
    private static byte[][] invertTables(byte[][] tables) {
        byte[][] invs = new byte[tables.length][];
        for(int t=0; t<tables.length; t++) {
            invs[t] = new byte[tables[t].length];
            for(int i=0; i<tables[t].length; i++)
                invs[t][tables[t][i]] = (byte) i;
        }
        return invs;
    }

    private void processBlock(final byte[] in, final int iptr, final byte[] out, final int optr) {
        int k = Integer.BYTES * 0;
        int[]
                s = state,
                buf = roundKeys
        ;
        // Loads the bytes big-endian into four column words and adds the first decryption round
        // key, which is the last encryption round key.
        s[0] = (in[iptr]<<24 | (in[iptr+1] & 0xff)<<16 | (in[iptr+2] & 0xff)<<8 | in[iptr+3] & 0xff) ^ buf[k++];
        s[1] = (in[iptr+4]<<24 | (in[iptr+5] & 0xff)<<16 | (in[iptr+6] & 0xff)<<8 | in[iptr+7] & 0xff) ^ buf[k++];
        s[2] = (in[iptr+8]<<24 | (in[iptr+9] & 0xff)<<16 | (in[iptr+10] & 0xff)<<8 | in[iptr+11] & 0xff) ^ buf[k++];
        s[3] = (in[iptr+12]<<24 | (in[iptr+13] & 0xff)<<16 | (in[iptr+14] & 0xff)<<8 | in[iptr+15] & 0xff) ^ buf[k++];
        for(int r=1; r<rounds; ++r) {
            // Four table lookups per column combine the inverse S-box, inverse MixColumns and the
            // round key; invTables picks the source column for each row, taking the place of
            // inverse ShiftRows.
            int t = buf[k++] ^ t0[s[invTables[0][0]]>>>24] ^ t1[s[invTables[1][0]]>>>16&0xff] ^ t2[s[invTables[2][0]]>>>8&0xff] ^ t3[s[invTables[3][0]]&0xff];
            int u = buf[k++] ^ t0[s[invTables[0][1]]>>>24] ^ t1[s[invTables[1][1]]>>>16&0xff] ^ t2[s[invTables[2][1]]>>>8&0xff] ^ t3[s[invTables[3][1]]&0xff];
            int v = buf[k++] ^ t0[s[invTables[0][2]]>>>24] ^ t1[s[invTables[1][2]]>>>16&0xff] ^ t2[s[invTables[2][2]]>>>8&0xff] ^ t3[s[invTables[3][2]]&0xff];
            int w = buf[k++] ^ t0[s[invTables[0][3]]>>>24] ^ t1[s[invTables[1][3]]>>>16&0xff] ^ t2[s[invTables[2][3]]>>>8&0xff] ^ t3[s[invTables[3][3]]&0xff];
            s[0] = t; s[1] = u; s[2] = v; s[3] = w;
        }
        // The last round has no MixColumns, so it uses invSbox directly and XORs each byte with
        // the matching byte of the final round key; k advances only after the fourth byte of each
        // word.
        out[optr] = (byte) (invSbox[s[invTables[0][0]]>>>24] ^ (buf[k]>>>24));
        out[optr+1] = (byte) (invSbox[s[invTables[1][0]]>>>16&0xff] ^ (buf[k]>>>16));
        out[optr+2] = (byte) (invSbox[s[invTables[2][0]]>>>8&0xff] ^ (buf[k]>>>8));
        out[optr+3] = (byte) (buf[k++] ^ invSbox[s[invTables[3][0]]&0xff]);
        out[optr+4] = (byte) (invSbox[s[invTables[0][1]]>>>24] ^ (buf[k]>>>24));
        out[optr+5] = (byte) (invSbox[s[invTables[1][1]]>>>16&0xff] ^ (buf[k]>>>16));
        out[optr+6] = (byte) (invSbox[s[invTables[2][1]]>>>8&0xff] ^ (buf[k]>>>8));
        out[optr+7] = (byte) (buf[k++] ^ invSbox[s[invTables[3][1]]&0xff]);
        out[optr+8] = (byte) (invSbox[s[invTables[0][2]]>>>24] ^ (buf[k]>>>24));
        out[optr+9] = (byte) (invSbox[s[invTables[1][2]]>>>16&0xff] ^ (buf[k]>>>16));
        out[optr+10] = (byte) (invSbox[s[invTables[2][2]]>>>8&0xff] ^ (buf[k]>>>8));
        out[optr+11] = (byte) (buf[k++] ^ invSbox[s[invTables[3][2]]&0xff]);
        out[optr+12] = (byte) (invSbox[s[invTables[0][3]]>>>24] ^ (buf[k]>>>24));
        out[optr+13] = (byte) (invSbox[s[invTables[1][3]]>>>16&0xff] ^ (buf[k]>>>16));
        out[optr+14] = (byte) (invSbox[s[invTables[2][3]]>>>8&0xff] ^ (buf[k]>>>8));
        out[optr+15] = (byte) (buf[k] ^ invSbox[s[invTables[3][3]]&0xff]);
    }

    @Override
    public int available() throws IOException {
        // May read a whole block; reports only the bytes left in the current block and can throw
        // the same exceptions as read.
        fill();
        return outLen-outPos;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        // nothing
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        fill();
        // outPos reaches outLen below 16 only on the last block, where fill leaves the buffer
        // alone and this returns -1.
        if(outPos>=outLen)
            return -1;
        return outBuffer[outPos++]&0xff;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int pos=off, end = off + len;
        while(pos<end) {
            fill();
            if(outPos>=outLen)
                return pos==off? -1 : len-(end-pos);
            b[pos++]=outBuffer[outPos++];
        }
        return len;
    }

    @Override
    public synchronized void reset() {
        // nothing
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped;
        // Skips through read one byte at a time, so every skipped block is still decrypted; n of 0
        // or less returns 0.
        for(skipped=0; skipped<n; ++skipped) {
            if(read()==-1)
                return skipped;
        }
        return skipped;
    }

    private BlockDecryptingInputStream(InputStream in, int rounds, byte[] key, byte[][] tables, int rekeyPeriod, int rekeyLimit) {
        // Buffered because fill reads the lookahead one byte at a time.
        super(new BufferedInputStream(in, 4096));
        this.rounds = rounds;
        // Throws IllegalArgumentException unless key is 16 bytes long.
        roundKeys = AesTables.decryptionKey(key, rounds);
        invTables = invertTables(tables);
        this.rekeyPeriod = rekeyPeriod;
        this.rekeyLimit = rekeyLimit;
    }

    private void advanceCounter() {
        // counter runs from 1 to rekeyLimit and then wraps back to 1.
        if(counter<rekeyLimit)
            ++counter;
        else
            counter = 1;
    }
}
