/*
 * Callbacks for a license flow: cancellation, and a load request carrying a context, the license
 * sources, a string value and a listener for the resulting license payload. It also has two status
 * overloads, one taking a localization code and one taking a capture status.
 */
package io.unico.sdk.capture;

import android.content.Context;

import io.unico.liveness.sdk.core.StatusListener;
import io.unico.liveness.sdk.core.model.OzLocalizationCode;
import io.unico.liveness.sdk.security.LicenseSource;
import io.unico.liveness.sdk.security.model.LicensePayload;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface LicenseCallback {
    void onCancel();

    void onLicenseLoad(@NotNull Context context, @NotNull List<? extends LicenseSource> sources, @NotNull String value, @NotNull StatusListener<LicensePayload> statusListener);

    void onStatus(@NotNull OzLocalizationCode status);

    void onStatus(@NotNull CaptureStatus status);
}
