/*
 * Declares a liveness capture flow as three nested interfaces. Screen receives UI callbacks such
 * as progress, hints, scan animation and the final result. Presenter is started with a context and
 * a list of OzAction values and can be restarted, paused or released. Controller prepares with
 * actions, starts with a CaptureListener, pauses, resumes, stops and releases capture, and reports
 * the content size.
 */
package io.unico.internal;

import android.content.Context;
import android.util.Size;

import androidx.lifecycle.LifecycleOwner;

import io.unico.liveness.sdk.core.model.OzAbstractMedia;
import io.unico.liveness.sdk.core.model.OzAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LivenessContract {

    /**
     * Extends LifecycleOwner, so every screen implementation must also expose a Lifecycle to
     * observers.
     */
    public interface Screen extends LifecycleOwner {
        public void onCancelled();

        public void setBusy(boolean busy);

        public void onFinished();

        public void onProgress(float progress);

        public void onStarted();

        public void setScale(float scale);

        /**
         * Both media and message are nullable, so an implementation must handle a result that
         * carries only its code.
         */
        public void onResult(int code, @Nullable List<? extends OzAbstractMedia> media, @Nullable String message);

        public void showHint(int hint, @Nullable io.unico.liveness.sdk.customization.Icon icon);

        @NotNull
        public Context getUiContext();

        public void setFaceValid(boolean valid);

        public void showActionHint(int title, @Nullable Integer subtitle);

        public void startScanAnimation();

        public void stopScanAnimation();

        public void showProcessing();

        public void onRetry();
    }

    public interface Presenter {
        public void start(@NotNull Context context, @NotNull List<OzAction> actions);

        public void restart();

        public void pause();

        public void release();
    }

    public interface Controller {
        public boolean isRunning();

        /**
         * Takes the action list as a wildcard type, so lists of any OzAction subtype are accepted.
         */
        public void prepare(@NotNull Context context, @NotNull List<? extends OzAction> actions);

        public void setPaused(boolean paused);

        public void resume();

        public void stop();

        public void release();

        public void start(@NotNull CaptureListener listener, @NotNull Context context);

        /**
         * Marked nullable, so callers must check for null before using the size.
         */
        @Nullable
        public Size getContentSize();
    }
}
