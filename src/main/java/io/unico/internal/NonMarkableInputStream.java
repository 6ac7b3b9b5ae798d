/*
 * Buffers reads like BufferedInputStream but reports that mark and reset are unsupported, so
 * callers checking markSupported avoid them.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class NonMarkableInputStream extends BufferedInputStream {
    public NonMarkableInputStream(InputStream is) {
        super(is);
    }

    // Explicitly remove support for mark/reset.
    @Override
    public boolean markSupported() {
        return false;
    }
}
