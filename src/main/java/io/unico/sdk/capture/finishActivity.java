/*
 * Callback pair: one method receives a non-null CallFailure, and the other takes no arguments.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface finishActivity {

    void onErrorAcessoBio(@NotNull CallFailure failure);

    void AcessoBioListener();
}
