/*
 * Decrypts a stream of 8-byte blocks on the fly and hands out the plaintext a byte at a time.
 * Every read path calls refill, which loads the next full block when the current one is used up.
 * It passes the block to processBlock, which runs the keyed transform and, in mode 2, chains it
 * with the previous input block. One byte of lookahead marks the final block, whose last byte sets
 * how many of its bytes are returned. A counter can leave some blocks untransformed in a repeating
 * cycle.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockCipherInputStream extends FilterInputStream {
    /**
     * Cycles from 1 to maxCounter, moving one step per block only when interval differs from
     * maxCounter.
     */
    private int counter = 1;
    /**
     * Integer.MAX_VALUE means no byte has been read ahead yet; otherwise it holds the first byte
     * of the next block, or -1 at end of input.
     */
    private int lookahead = Integer.MAX_VALUE;
    private final int rounds;
    private byte[] block;
    private byte[] feedback;
    /**
     * Copy of the untransformed input block, kept because the transform overwrites block in place.
     */
    private byte[] savedBlock;
    private int[] cipherWords;
    /**
     * Both start at 8, so the first read finds the block used up and calls refill.
     */
    private int blockPos = 8;
    private int blockLen = 8;
    private int mode;
    private cancel keySchedule;
    private final int interval;
    private final int maxCounter;

    public BlockCipherInputStream(InputStream input, int[] key, byte[] initVector, int rounds, boolean ctr8Bytes, int mode) {
        this(input, key, initVector, rounds, ctr8Bytes, mode, 100, 100);
    }

    /**
     * With maxCounter 4 the counter runs 1, 2, 3, 4, 1, ...
     */
    private void advanceCounter() {
        if (this.counter < this.maxCounter) {
            this.counter++;
        } else {
            this.counter = 1;
        }
    }

    private void processBlock() {
        // mode 2 chains each block with the previous input block
        if (this.mode == 2) {
            // Must run before the transform overwrites block, because this input block becomes the
            // next block's feedback.
            byte[] bArr = this.block;
            System.arraycopy(bArr, 0, this.savedBlock, 0, bArr.length);
        }
        // Packs bytes 0-3 big-endian, and the masks drop sign extension, so bytes 01 02 03 04 give
        // 0x01020304.
        int v0 = ((this.block[0] << 24) & -16777216) + ((this.block[1] << 16) & 16711680) + ((this.block[2] << 8) & 65280) + (this.block[3] & 255);
        int v1 = ((this.block[4] << 24) & -16777216) + ((this.block[5] << 16) & 16711680) + ((this.block[6] << 8) & 65280) + (this.block[7] & 255);
        OzAttemptsSettings.dispatchDisplayHint(v0, v1, false, this.rounds, this.keySchedule.cancel, this.keySchedule.setX, this.cipherWords);
        int[] iArr = this.cipherWords;
        int v0a = iArr[0];
        int v1a = iArr[1];
        byte[] bArr2 = this.block;
        bArr2[0] = (byte) (v0a >> 24);
        bArr2[1] = (byte) (v0a >> 16);
        bArr2[2] = (byte) (v0a >> 8);
        bArr2[3] = (byte) (v0a >> 0);
        bArr2[4] = (byte) (v1a >> 24);
        bArr2[5] = (byte) (v1a >> 16);
        bArr2[6] = (byte) (v1a >> 8);
        bArr2[7] = (byte) (v1a >> 0);
        // XOR with the previous input block (the IV for the first block), then store this block's
        // input as the next feedback.
        if (this.mode == 2) {
            xorWithFeedback();
            byte[] bArr3 = this.savedBlock;
            System.arraycopy(bArr3, 0, this.feedback, 0, bArr3.length);
        }
    }

    private void xorWithFeedback() {
        for (int i = 0; i < 8; i++) {
            byte[] bArr = this.block;
            bArr[i] = (byte)(bArr[i] ^ this.feedback[i]);
        }
    }

    private int refill() throws IOException {
        int bytesToRead;
        byte[] bArr;
        if (this.lookahead == Integer.MAX_VALUE) {
            this.lookahead = this.in.read();
        }
        if (this.blockPos == 8) {
            this.block[0] = (byte)this.lookahead;
            // An empty input, or end of input at a block boundary, throws here.
            if (this.lookahead < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int off = 1;
            // A single read may return fewer bytes, so this loops until the block is full or input
            // ends.
            do {
                bArr = this.block;
                bytesToRead = 8 - off;
                int read = this.in.read(bArr, off, bytesToRead);
                if (read <= 0) {
                    break;
                }
                off += read;
            } while (off < 8);
            if (off < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            int i = this.interval;
            int i2 = this.maxCounter;
            // With interval 2 and maxCounter 4, blocks 1 and 2 of each group of four are
            // transformed and blocks 3 and 4 pass through unchanged.
            if (i == i2) {
                processBlock();
            } else {
                int i3 = this.counter;
                if (i3 <= i) {
                    processBlock();
                }
                advanceCounter();
            }
            // A -1 here marks the block just loaded as the last; if its final byte is 3, only its
            // first 5 bytes are returned.
            this.lookahead = this.in.read();
            this.blockPos = 0;
            // the last block carries its padding length in its final byte
            this.blockLen = this.lookahead >= 0 ? 8 : 8 - (bArr[7] & 255);
        }
        return this.blockLen;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        refill();
        // Returns only the bytes left in the current block, not the bytes left in the whole
        // stream.
        return this.blockLen - this.blockPos;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        refill();
        int i = this.blockPos;
        if (i >= this.blockLen) {
            return -1;
        }
        byte[] bArr = this.block;
        this.blockPos = i + 1;
        return bArr[i] & 255;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long n) throws IOException {
        long i = 0;
        while (i < n && read() != -1) {
            i++;
        }
        return i;
    }

    private BlockCipherInputStream(InputStream input, int[] key, byte[] initVector, int rounds, boolean ctr8Bytes, int mode, int interval, int maxCounter) {
        // The buffer absorbs the single-byte lookahead reads made for each block.
        super(new BufferedInputStream(input, 4096));
        // Clamps rounds to 3..16, so 1 becomes 3 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.block = new byte[8];
        this.feedback = new byte[8];
        this.savedBlock = new byte[8];
        this.cipherWords = new int[2];
        this.blockPos = 8;
        this.blockLen = 8;
        this.mode = mode;
        if (mode == 2) {
            System.arraycopy(initVector, 0, this.feedback, 0, 8);
        }
        this.keySchedule = new cancel(key, this.rounds, true, ctr8Bytes);
        this.interval = interval;
        this.maxCounter = maxCounter;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] dest, int off, int len) throws IOException {
        // Returns -1 only if no byte could be copied; otherwise returns the count copied, which is
        // 0 when len is 0.
        int endPos = off + len;
        int i = off;
        while (i < endPos) {
            refill();
            int i2 = this.blockPos;
            int i3 = this.blockLen;
            if (i2 >= i3) {
                if (i == off) {
                    return -1;
                }
                return len - (endPos - i);
            }
            byte[] bArr = this.block;
            this.blockPos = 1 + i2;
            dest[i] = bArr[i2];
            i++;
        }
        return len;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        return false;
    }
}
