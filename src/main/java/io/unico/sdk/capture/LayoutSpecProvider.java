/*
 * Supplies a LayoutSpec through a getter annotated as never returning null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface LayoutSpecProvider {
    @NotNull
    LayoutSpec getLayoutSpec();
}
