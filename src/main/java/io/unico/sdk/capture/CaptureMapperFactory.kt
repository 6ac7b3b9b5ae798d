/*
 * Function object that builds a fresh CaptureMapper each time it is invoked.
 */
package io.unico.sdk.capture

internal object CaptureMapperFactory : () -> CaptureMapper {
    override fun invoke(): CaptureMapper = CaptureMapper()

}
