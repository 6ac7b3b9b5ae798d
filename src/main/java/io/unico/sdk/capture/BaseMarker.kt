/*
 * Declares an abstract class with no members, usable only as a shared supertype.
 */
package io.unico.sdk.capture

abstract class BaseMarker
