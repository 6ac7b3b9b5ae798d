/*
 * Declares two callback contracts. CommandHandler takes finish and visibility commands
 * synchronously and dispatches a dismiss command with two strings as a Kotlin suspend function.
 * MessageSender sends three strings as a suspend function.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BridgeCallbacks {

    public interface CommandHandler {
        void handle(@NotNull FinishCommand command);

        void handle(@NotNull VisibilityCommand command);

        /**
         * As with any Kotlin suspend function, the Object result is either the finished value or
         * the suspension marker, and completion then arrives through the continuation.
         */
        @Nullable
        Object dispatch(@NotNull String first, @NotNull String second, @NotNull DismissCommand command, @NotNull Continuation<? super Unit> continuation);
    }

    public interface MessageSender {
        @Nullable
        Object send(@NotNull String first, @NotNull String second, @NotNull String third, @NotNull Continuation<? super Unit> continuation);
    }
}
