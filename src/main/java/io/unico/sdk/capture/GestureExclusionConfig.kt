/*
 * DetachHandler takes one as its GestureExclusionSource; the enabled flag is not kept.
 */
package io.unico.sdk.capture

class GestureExclusionConfig(enabled: Boolean)
