/*
 * Declares callbacks for each non-null capture event and for resets.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CaptureEventListener {
    void onReset();

    void onEvent(@NotNull CaptureEvent event);
}
