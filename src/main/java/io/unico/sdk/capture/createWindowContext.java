/*
 * Generic single-method interface mapping an argument of type P to a result R.
 */
package io.unico.sdk.capture;

public interface createWindowContext<P, R> {
    R onSystemClosedCameraTimeoutSession(P p);
}
