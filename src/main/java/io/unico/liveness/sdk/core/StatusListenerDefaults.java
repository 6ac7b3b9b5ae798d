/*
 * Offers a static form of StatusListener's default onStatusChanged, which ignores both the
 * listener and the message.
 */
package io.unico.liveness.sdk.core;

import kotlin.jvm.JvmDefault;

import org.jetbrains.annotations.Nullable;

public final class StatusListenerDefaults<T> {

    @JvmDefault
    public static void onStatusChanged(StatusListener statusListener,
                                       @Nullable String message) {

    }
}
