/*
 * Supplies a device profile: a non-null HavenHSE and an optional, nullable string.
 */
package io.unico.sdk.capture;

import br.com.brilerel.haven.HavenHSE;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceProfiler {
    @NotNull
    HavenHSE onErrorAcessoBio();

    @Nullable
    String AcessoBioListener();
}
