/*
 * Contract for a capture flow: start and stop notifications, a result that may be null, and a
 * non-null message getter. It also includes a dialog request taking a context, title, message and
 * primary label, plus two Kotlin no-argument functions as the primary and secondary actions.
 */
package io.unico.sdk.capture;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaptureActions {
    void onStart();

    void onStop();

    void onResult(@Nullable CaptureResult result);

    @NotNull
    String getMessage();

    void showDialog(
        @NotNull Context context,
        @NotNull String title,
        @NotNull String message,
        @NotNull String primary,
        @NotNull Function0<Unit> primaryAction,
        @NotNull Function0<Unit> secondaryAction
    );
}
