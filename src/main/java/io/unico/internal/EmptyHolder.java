/*
 * Declares a final class with no fields or methods of its own.
 */
package io.unico.internal;

public final class EmptyHolder {
}
