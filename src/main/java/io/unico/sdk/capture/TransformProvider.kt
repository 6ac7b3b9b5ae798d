/*
 * Supplies a TransformService by calling TransformService.Factory.create() each time it is
 * invoked.
 */
package io.unico.sdk.capture

internal object TransformProvider : () -> TransformService {
    fun provideTransform(): TransformService {
        return TransformService.Factory.create()
    }

    override fun invoke(): TransformService {
        return provideTransform()
    }
}
