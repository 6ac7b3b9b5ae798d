/*
 * Declares an empty interface; implementers have nothing to provide or override.
 */
package io.unico.sdk.capture

interface BaseComponent
