/*
 * Implements PopupErrorContract and is built from a PopupErrorColors.
 */
package io.unico.sdk.capture

class PopupErrorBridge(colors: PopupErrorColors) : PopupErrorContract
