/*
 * Fixes the two type arguments of Operation to Attribute and Boolean.
 */
package io.unico.sdk.capture;

public interface AttributeValidator extends Operation<Attribute, Boolean> {
}
