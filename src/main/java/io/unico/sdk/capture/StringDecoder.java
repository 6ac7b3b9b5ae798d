/*
 * Decodes one string into another, possibly returning null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StringDecoder {

	@Nullable
	String decode(@NotNull String str);
}
