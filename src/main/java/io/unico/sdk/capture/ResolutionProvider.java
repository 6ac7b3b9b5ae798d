/*
 * Supplies a non-null Resolution on demand through one resolve call.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface ResolutionProvider {

	@NotNull
	Resolution resolve();
}
