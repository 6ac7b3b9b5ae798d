/*
 * Subtype of getAutofillId that adds no members of its own.
 */
package io.unico.sdk.capture;

public interface announceForAccessibility extends getAutofillId {
}
