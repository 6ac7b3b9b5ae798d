/*
 * An open, empty base class, left open so SdkComponentImpl can extend it.
 */
package io.unico.sdk.capture

open class SdkComponent
