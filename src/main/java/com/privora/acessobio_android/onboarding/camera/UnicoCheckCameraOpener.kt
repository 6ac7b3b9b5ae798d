/*
 * Groups the three kinds of opener a prepared camera hands out. Camera and Selfie both report
 * through iAcessoBioSelfie. Document needs a DocumentType and reports through iAcessoBioDocument,
 * and its second form takes one more String.
 */
package com.privora.acessobio_android.onboarding.camera

import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import com.privora.acessobio_android.onboarding.types.DocumentType

/**
 * Opens a prepared camera; the result comes to the given callback.
 */
interface UnicoCheckCameraOpener {
    interface Camera {
        fun open(onEvent: iAcessoBioSelfie)
    }

    interface Selfie {
        fun open(acessoBioSelfie: iAcessoBioSelfie)
    }

    interface Document {
        fun open(documentType: DocumentType, acessoBioDocument: iAcessoBioDocument)

        fun open(documentType: DocumentType, s: String, acessoBioDocument: iAcessoBioDocument)
    }
}
