/*
 * A class with no constructor parameters, from which PopupErrorBridge is built.
 */
package io.unico.sdk.capture

class PopupErrorColors
