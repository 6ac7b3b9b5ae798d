package com.privora.acessobio_android

import com.privora.acessobio_android.services.dto.ResultCamera

/**
 * Receives the result of a document capture; an error comes as its description.
 */
interface iAcessoBioDocument {
    fun onSuccessDocument(result: ResultCamera)

    fun onErrorDocument(error: String)
}
