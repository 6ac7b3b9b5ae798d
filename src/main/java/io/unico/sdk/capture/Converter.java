/*
 * Generic one-way conversion from a value of type P to a result of type R.
 */
package io.unico.sdk.capture;

public interface Converter<P, R> {
    R convert(P p);
}
