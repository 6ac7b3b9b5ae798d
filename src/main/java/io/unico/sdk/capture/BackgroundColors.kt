/*
 * Declares a class with no properties, methods, constructor parameters or supertype.
 */
package io.unico.sdk.capture

class BackgroundColors
