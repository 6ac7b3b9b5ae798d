/*
 * Reads a stream of fixed-size blocks and XOR-decrypts each one with a 64-bit key word before
 * handing out its bytes. fill() is the only method that pulls from the wrapped stream. It keeps
 * one byte of lookahead in pending, so it can tell when the current block is the last one. The
 * last block's final byte then says how many trailing bytes to drop. read, skip and available all
 * go through fill, so every byte served has passed through the block logic.
 */
package io.unico.sdk.capture;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream {
    private final int blockSize;
    private final int rotationPeriod;
    private final int maxRotation;
    private byte[] buffer;
    private long[] keysA;
    private long[] keysB;
    private int position;
    private int limit;
    private short keyIndex;
    private int rotation = 1;
    /**
     * Marks that no lookahead byte has been read yet; in.read() yields only 0..255 or -1, so this
     * value cannot clash with real data.
     */
    private int pending = Integer.MAX_VALUE;

    /**
     * Sets rotationPeriod and maxRotation both to 100, so every block is decrypted.
     */
    public DecryptingInputStream(InputStream in, int k1A, int header, short blockHint, int k1B, int offset) {
        this(in, k1A, header, blockHint, k1B, offset, 100, 100);
    }

    @Override
    public int available() throws IOException {
        // Counts only the bytes left in the current block, and may block while fill reads ahead.
        return fill() - position;
    }

    @Override
    public int read() throws IOException {
        fill();
        if (position >= limit) {
            return -1;
        }
        return buffer[position++] & 0xFF;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped;
        // Skipping reads each byte, so the key index and rotation advance exactly as if the bytes
        // had been consumed.
        for (skipped = 0L; skipped < n && read() != -1; skipped++) {
        }
        return skipped;
    }

    private DecryptingInputStream(InputStream in, int k1A, int header, short blockHint, int k1B, int offset, int rotationPeriod, int maxRotation) {
        super(new BufferedInputStream(in, 4 * 1024));
        // The hint is clamped to 4..8, so each byte index fits inside a 64-bit key word; a hint of
        // 16 gives 8.
        this.blockSize = Math.min(Math.max(blockHint, 4), 8);
        this.buffer = new byte[blockSize];
        this.keysA = new long[4];
        this.keysB = new long[4];
        // Starting position and limit at blockSize makes the first fill load a block.
        this.position = blockSize;
        this.limit = blockSize;
        this.keysA = UnicoSecuritySDK.onSystemChangedTypeCameraTimeoutFaceInference(k1A ^ offset, blockSize ^ offset);
        this.keysB = UnicoSecuritySDK.onSystemChangedTypeCameraTimeoutFaceInference(header ^ offset, k1B ^ offset);
        this.rotationPeriod = rotationPeriod;
        this.maxRotation = maxRotation;
    }

    @Override
    public boolean markSupported() {
        // Key index and rotation only move forward, so a mark could not be rewound to.
        return false;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int i = off;
        int lim = off + len;
        while (i < lim) {
            fill();
            if (position >= limit)
                return i == off ? -1 : (len - (lim - i));
            b[i++] = buffer[position++];
        }
        return len;
    }

    private int fill() throws IOException {
        if (pending == Integer.MAX_VALUE) {
            pending = in.read();
        }
        // A new block is loaded only once a full block has been used up. If the stream ends
        // anywhere but on a block boundary, an IllegalStateException is thrown.
        if (position == blockSize) {
            int p = pending;
            buffer[0] = (byte) pending;
            if (p < 0)
                throw new IllegalStateException("unexpected block size");
            int r = 1;
            do {
                byte[] buf = buffer;
                int i = r;
                int len = blockSize - r;
                int read = in.read(buf, i, len);
                if (read <= 0) {
                    break;
                }
                r += read;
            } while (r < blockSize);
            if (r < blockSize) {
                throw new IllegalStateException("unexpected block size");
            }
            // When period and maximum are equal, every block is decrypted. Otherwise only blocks
            // whose rotation is at most rotationPeriod are decrypted, and the rotation still
            // advances on every block.
            if (rotationPeriod == maxRotation) {
                decryptBlock();
            } else {
                if (rotation <= rotationPeriod)
                    decryptBlock();
                advanceRotation();
            }
            int fill = in.read();
            pending = fill;
            position = 0;
            // At end of stream, the last byte gives the padding count: with blockSize 8 and a last
            // byte of 3, limit is 5, so 5 bytes are served.
            if (fill < 0) {
                int tam = blockSize;
                byte aux = this.buffer[blockSize - 1];
                limit = tam - (aux & 0xFF);
            } else {
                limit = this.blockSize;
            }
        }
        return limit;
    }

    private void advanceRotation() {
        // rotação segue 1..100 e volta para 1
        if (rotation < maxRotation) {
            rotation++;
        } else {
            rotation = 1;
        }
    }

    private void decryptBlock() {
        // This SDK call runs before each block, with the current key index, ahead of reading
        // keysA[keyIndex].
        UnicoSecuritySDK.onErrorAcessoBio(keysA, keysB, keyIndex);
        for (int i = 0; i < blockSize; i++) {
            long value = keysA[keyIndex];
            // Byte i is XORed with bits 8i to 8i+7 of the key word, lowest byte first.
            buffer[i] ^= (byte) ((value >> 8 * i) & 0xFF);
        }
        // Key words are used in turn 0, 1, 2, 3, 0, and so on.
        keyIndex = (short) ((keyIndex + 1) % 4);
    }
}
