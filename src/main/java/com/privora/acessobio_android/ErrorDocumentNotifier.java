/*
 * Forwards an ErrorBio to a document listener by passing only its description to onErrorDocument.
 */
package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;

public final class ErrorDocumentNotifier {
    public static void notifyError(iAcessoBioDocument listener, ErrorBio errorBio) {
        String error = errorBio.getDescription();
        listener.onErrorDocument(error);
    }
}
