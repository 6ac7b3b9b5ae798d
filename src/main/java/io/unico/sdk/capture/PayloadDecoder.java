package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PayloadDecoder {

	@Nullable
	String decode(@NotNull String str);

	@Nullable
	String decode(@NotNull byte[] bytes, @Nullable DecodeOptions options);
}
