/*
 * Holds one nullable string set through onUserClosedCameraManually(String) and returns it from the
 * no-argument overload. That overload gives an empty string when nothing is stored or null was
 * set.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleTextHolder implements TextHolder {

    @Nullable
    private String AcessoBioListener;

    @Override // io.unico.sdk.capture.TextHolder
    public void onUserClosedCameraManually(@Nullable String value) {
        this.AcessoBioListener = value;
    }

    @Override // io.unico.sdk.capture.TextHolder
    @NotNull
    public String onUserClosedCameraManually() {
        String value = this.AcessoBioListener;
        return value == null ? "" : value;
    }
}
