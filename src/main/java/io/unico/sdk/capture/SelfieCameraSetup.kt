/*
 * Declares an empty class with no members or constructor parameters.
 */
package io.unico.sdk.capture

class SelfieCameraSetup
