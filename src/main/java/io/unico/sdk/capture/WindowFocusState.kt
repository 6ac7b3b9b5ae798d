/*
 * Declares an empty class with no members or behavior of its own.
 */
package io.unico.sdk.capture

class WindowFocusState
