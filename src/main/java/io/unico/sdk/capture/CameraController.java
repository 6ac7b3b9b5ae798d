package io.unico.sdk.capture;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CameraController {
    void apply(@NotNull RemoteConfig config);

    @Nullable
    Object loadState(@NotNull Continuation<? super ConfigRequest> continuation);

    void setListener(@NotNull CameraControllerListener listener);
    void start();
    void stop();

    @NotNull
    List<String> getErrors();

    void setFlag(boolean enabled);

    /** Whether the stored session may be used again (CachedSessionUrlLoader). */
    boolean shouldReuseSession();

    /** Takes the camera settings of a freshly fetched session (CachedSessionUrlLoader). */
    void configure(@NotNull CameraSettings settings);

    public final class Defaults {
        @NotNull
        public static List<String> emptyErrors(@NotNull CameraController stream) {
            return CollectionsKt.emptyList();
        }
    }
}
