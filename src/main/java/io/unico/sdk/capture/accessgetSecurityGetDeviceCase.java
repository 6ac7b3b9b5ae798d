/*
 * Wraps an input stream and decrypts it in eight-byte blocks, handing out plain bytes through the
 * usual read, skip and available calls. Every such call first goes through refillBlock, which
 * loads a new block once the current one is used up and decrypts it with BlowfishBlock using the
 * tables of a getDeviceInfo. In mode 2 each block is chained with the previous ciphertext,
 * starting from the IV. One byte of lookahead shows which block is last, so its padding can be
 * dropped, and mark/reset is not supported.
 */
package io.unico.sdk.capture;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class accessgetSecurityGetDeviceCase extends FilterInputStream {
    private final int sequenceLimit;
    private final int rekeyInterval;
    private final int rounds;
    private int mode;
    private getDeviceInfo cipher;
    private byte[] feedback;
    /**
     * Counts blocks from 1 up to sequenceLimit and then wraps; it is consulted only when
     * rekeyInterval and sequenceLimit differ.
     */
    private int sequence = 1;
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet; otherwise this holds the next
     * raw byte, or -1 at end of stream.
     */
    private int pendingByte = Integer.MAX_VALUE;
    private byte[] block;
    private byte[] savedBlock;
    /**
     * A value of 8 means the block is used up; starting at 8 forces the first read to load one.
     */
    private int blockPos;
    private int blockLength;
    private int[] workWords;

    public accessgetSecurityGetDeviceCase(InputStream stream, int[] key, byte[] iv, int roundCount, boolean flag, int mode) {
        // Passes 100 for both limits, so refillBlock decrypts every block.
        this(stream, key, iv, roundCount, flag, mode, 100, 100);
    }

    private void decryptBlock() {
        if (mode == 2) {
            // Keeps the ciphertext before decryption overwrites block, because it becomes the
            // feedback for the next block.
            System.arraycopy(block, 0, savedBlock, 0, block.length);
        }
        // Packs the bytes big-endian, with masks removing the sign extension each byte gets when
        // widened to int.
        int left = block[0] << 24 & -(1 << 24) | (block[1] << 16) & (0xff << 16) | (block[2] << 8) & (0xff << 8) | block[3] & 0xff;
        int right = block[4] << 24 & -(1 << 24) | (block[5] << 16) & (0xff << 16) | (block[6] << 8) & (0xff << 8) | block[7] & 0xff;
        BlowfishBlock.onSystemChangedTypeCameraTimeoutFaceInference(left, right, false, rounds, cipher.onUserClosedCameraManually, cipher.AcessoBioListener, workWords);
        int outLeft = workWords[0];
        right = workWords[1];
        block[0] = (byte) (outLeft >> 24);
        block[1] = (byte) (outLeft >> 16);
        block[2] = (byte) (outLeft >> 8);
        block[3] = (byte) outLeft;
        block[4] = (byte) (right >> 24);
        block[5] = (byte) (right >> 16);
        block[6] = (byte) (right >> 8);
        block[7] = (byte) right;
        if (mode == 2) {
            // Chained mode: xor with previous ciphertext, then keep the current ciphertext
            xorWithFeedback();
            System.arraycopy(savedBlock, 0, feedback, 0, savedBlock.length);
        }
    }

    private void xorWithFeedback() {
        for (int index = 0; index < 8; index++) {
            block[index] = (byte) (block[index] ^ feedback[index]);
        }
    }

    private int refillBlock() throws IOException {
        if (pendingByte == Integer.MAX_VALUE) {
            pendingByte = in.read();
        }
        if (blockPos == 8) {
            // The lookahead byte becomes the block's first byte; an empty underlying stream
            // arrives here with -1 and throws.
            block[0] = (byte) pendingByte;
            if (pendingByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int filled = 1;
            do {
                // Loops because read may return fewer bytes than asked; a block still short of
                // eight bytes at end of stream throws.
                int count = in.read(block, filled, 8 - filled);
                if (count <= 0) break;
                filled += count;
            } while (filled < 8);
            if (filled < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            // When the limits are equal, every block is decrypted; otherwise only blocks numbered
            // up to rekeyInterval are decrypted, and the rest pass through unchanged.
            if (rekeyInterval == sequenceLimit) {
                decryptBlock();
            } else {
                if (sequence <= rekeyInterval) {
                    decryptBlock();
                }
                advanceSequence();
            }
            // Reading one byte ahead tells whether this block is the last: at -1 its final byte,
            // say 3, trims the usable length to 5.
            pendingByte = in.read();
            blockPos = 0;
            // The last block's final byte holds the padding length
            blockLength = pendingByte < 0 ? 8 - (block[7] & 0xff) : 8;
        }
        return blockLength;
    }

    /**
     * Wraps from sequenceLimit back to 1, so with a limit of 100 the value after 100 is 1.
     */
    private void advanceSequence() {
        if (sequence < sequenceLimit) {
            sequence++;
        } else {
            sequence = 1;
        }
    }

    @Override
    public int available() throws IOException {
        refillBlock();
        // Counts only the bytes left in the current decrypted block, not the rest of the stream.
        return blockLength - blockPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        refillBlock();
        // Masking to 0..255 keeps a byte of 0xFF from looking like the -1 end marker.
        return blockPos >= blockLength ? -1 : block[blockPos++] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            refillBlock();
            if (blockPos >= blockLength) {
                // Returns -1 only if nothing was copied; otherwise it returns the count copied so
                // far, so offset 0, length 10 stopping at index 6 gives 6.
                return index == offset ? -1 : length - (end - index);
            }
            buffer[index] = block[blockPos++];
        }
        return length;
    }

    @Override
    public long skip(long count) throws IOException {
        long skipped;
        // Skips by reading bytes one at a time, so skipped blocks are still decrypted and the
        // chaining stays in step.
        for (skipped = 0; skipped < count && read() != -1; skipped++) {
        }
        return skipped;
    }

    private accessgetSecurityGetDeviceCase(InputStream stream, int[] key, byte[] iv, int roundCount, boolean flag, int mode, int rekeyInterval, int sequenceLimit) {
        super(new BufferedInputStream(stream, 4096));
        // Clamps the round count to 3..16, so 20 becomes 16 and 1 becomes 3.
        rounds = Math.min(Math.max(roundCount, 3), 16);
        block = new byte[8];
        feedback = new byte[8];
        savedBlock = new byte[8];
        workWords = new int[2];
        blockPos = 8;
        blockLength = 8;
        this.mode = mode;
        if (mode == 2) {
            // Mode 2 needs an IV of at least eight bytes, and only its first eight are used.
            System.arraycopy(iv, 0, feedback, 0, 8);
        }
        cipher = new getDeviceInfo(key, rounds, true, flag);
        this.rekeyInterval = rekeyInterval;
        this.sequenceLimit = sequenceLimit;
    }
}
