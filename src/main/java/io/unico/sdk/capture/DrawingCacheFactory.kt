/*
 * Hands out a new DrawingCache on every invoke or create call, through the shared INSTANCE.
 */
package io.unico.sdk.capture

internal class DrawingCacheFactory : () -> DrawingCache {

  override fun invoke(): DrawingCache = create()

  fun create(): DrawingCache = DrawingCache()

  companion object {
    @JvmField
    val INSTANCE = DrawingCacheFactory()
  }
}
