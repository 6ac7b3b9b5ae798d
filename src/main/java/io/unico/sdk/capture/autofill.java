/*
 * Fixes getAutofillId's type arguments to isFocused and Boolean, adding no members.
 */
package io.unico.sdk.capture;

public interface autofill extends getAutofillId <isFocused, Boolean> {
}
