/*
 * Passes a camera failure to a listener as the description text of the ErrorBio. Neither argument
 * is null-checked, so a null listener or cause throws NullPointerException.
 */
package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.services.dto.ErrorBio;

public final class CameraErrorNotifier {

    public static void notifyCameraFailed(CameraListener listener, ErrorBio cause) {
        listener.onCameraFailed(cause.getDescription());
    }
}
