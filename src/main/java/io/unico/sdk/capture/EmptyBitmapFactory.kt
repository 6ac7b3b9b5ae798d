/*
 * Produces a BitmapList over an empty list; invoke delegates to create.
 */
package io.unico.sdk.capture

internal object EmptyBitmapFactory : () -> BitmapList {
    override fun invoke(): BitmapList {
        return create()
    }

    fun create(): BitmapList {
        return BitmapList(emptyList())
    }
}
