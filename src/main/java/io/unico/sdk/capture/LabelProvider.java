/*
 * Supplies optional labels for a LabeledItem and for a CaptureSurface, plus one label that must be
 * present. A null return means there is no label.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LabelProvider {
    @Nullable
    String primaryLabel(@NotNull LabeledItem item);

    @Nullable
    String secondaryLabel(@NotNull LabeledItem item);

    @NotNull
    String getLabel();

    @Nullable
    String labelFor(@NotNull CaptureSurface surface);
}
