package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Repository holding a list of {@link CaptureRecord} entries.
 */

public interface ListRepository {
    void save(@NotNull CaptureRecord record);
    @NotNull List<CaptureRecord> getAll();
    void remove(@NotNull String docId);

}
