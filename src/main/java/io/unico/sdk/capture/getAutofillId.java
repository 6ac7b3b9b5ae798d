package io.unico.sdk.capture;

/** A use case from P to R that announceForAccessibility and autofill extend; none of its members is called in the tree. */
public interface getAutofillId<P, R> {
}
