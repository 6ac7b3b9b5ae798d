/*
 * A class with no members, built with no arguments.
 */
package io.unico.sdk.capture

class ExplicitStyle
