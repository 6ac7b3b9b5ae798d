/*
 * Holds a single public mutable int field and declares no methods.
 */
package io.unico.sdk.capture;

public class create {

    public int onSystemClosedCameraTimeoutSession;
}
