/*
 * Implements CaptureSource, holding the FocusProvider and NodeInfoFactory supplied at
 * construction.
 */
package io.unico.sdk.capture

class ContentCaptureSource(
    private val focusProvider: FocusProvider,
    private val nodeInfoFactory: NodeInfoFactory
) : CaptureSource
