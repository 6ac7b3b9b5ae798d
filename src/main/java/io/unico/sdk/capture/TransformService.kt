/*
 * The nested Factory builds a new TransformService on each create call.
 */
package io.unico.sdk.capture

class TransformService {
    object Factory {
        fun create(): TransformService = TransformService()
    }
}
