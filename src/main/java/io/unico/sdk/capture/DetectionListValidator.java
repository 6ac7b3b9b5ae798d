/*
 * Fixes Operation's type arguments to a Detection list and Boolean.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface DetectionListValidator extends Operation<List<? extends Detection>, Boolean> {
}
