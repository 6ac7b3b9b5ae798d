/*
 * Resolves a file from a directory and a name, and writes string content to a file, which may
 * throw IOException.
 */
package io.unico.sdk.capture;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface FileResolver {
    @NotNull
    File resolve(@NotNull File dir, @NotNull String name);

    void write(@NotNull File file, @NotNull String content) throws IOException;
}
