/*
 * Empty interface that serves as one of the argument types of dismissDialog's overloads.
 */
package io.unico.sdk.capture;

public interface finish {
}
