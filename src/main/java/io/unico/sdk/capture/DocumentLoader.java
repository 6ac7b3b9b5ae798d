/*
 * Declares a Kotlin suspend-style loader: given a key, it completes its Continuation with an
 * Outcome of iAcessoBioDocument.
 */
package io.unico.sdk.capture;

import com.privora.acessobio_android.iAcessoBioDocument;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DocumentLoader {
    @Nullable
    Object load(@NotNull String key, @NotNull Continuation<? super Outcome<iAcessoBioDocument>> continuation);
}
