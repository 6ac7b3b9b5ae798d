/*
 * CaptureComponents registers this factory; every invoke builds a new DrawingCacheQuality.
 */
package io.unico.sdk.capture

internal object DrawingCacheQualityFactory : () -> DrawingCacheQuality {
    override fun invoke(): DrawingCacheQuality = DrawingCacheQuality()
}
