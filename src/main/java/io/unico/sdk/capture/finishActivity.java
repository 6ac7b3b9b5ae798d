package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface finishActivity {

    void onErrorAcessoBio(@NotNull getKeyDispatcherState state);

    void AcessoBioListener();
}
