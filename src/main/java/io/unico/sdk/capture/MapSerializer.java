/*
 * Fixes Operation's type arguments to a string-keyed map and String.
 */
package io.unico.sdk.capture;

import java.util.Map;

public interface MapSerializer extends Operation<Map<String, ? extends Object>, String> {
}
