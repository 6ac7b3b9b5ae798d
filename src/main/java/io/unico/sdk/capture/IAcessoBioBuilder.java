/*
 * Callback contract for a capture session: it carries a session id, boolean readiness checks for
 * drawable, host key and lock-task state, theme setters, and lifecycle notifications.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface IAcessoBioBuilder {
    void setSessionId(@NotNull String sessionId);

    boolean isDrawableReady(@NotNull DrawableState drawable);

    boolean isHostKeyValid(@NotNull HostKey hostKey);

    boolean isLockTaskReady(@NotNull LockTaskState lockTask);

    void onTimeout(long timeout);

    void onStatus(long create, long read, long write);

    void setColor(@NotNull ColorTheme theme);

    void setStyle(@NotNull StyleAttributes style);

    void onClose();

    void onCode(int code);

    void onMessage(@NotNull String message);

    void onFinish();
}
