/*
 * Declares an interface with no members, so implementers take on no methods.
 */
package io.unico.sdk.capture

interface ProgressBarColors
