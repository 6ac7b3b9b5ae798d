/*
 * Declares a class with no members and no constructor parameters.
 */
package io.unico.sdk.capture

class TimeoutSettings
