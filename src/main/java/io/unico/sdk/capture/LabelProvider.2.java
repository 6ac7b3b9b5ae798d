package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface LabelProvider {
    @NotNull
    String getLabel();
}
