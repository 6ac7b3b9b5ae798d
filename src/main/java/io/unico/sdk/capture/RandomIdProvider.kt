/*
 * Gives each instance one random UUID string, created on the first getOrCreateId call and returned
 * unchanged on every later call.
 */
package io.unico.sdk.capture

import java.util.UUID

class RandomIdProvider {
    /**
     * Uma string gerada randomicamente.
     */
    private var generatedId: String? = null


    fun getOrCreateId(): String? {
        var generatedString = generatedId
        if (generatedString == null) {
            generatedString = UUID.randomUUID().toString()
        }
        generatedId = generatedString
        return generatedId
    }
}
