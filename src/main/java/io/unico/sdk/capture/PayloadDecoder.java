package io.unico.sdk.capture;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PayloadDecoder {

	@Nullable
	String decode(@NotNull String str);

	@Nullable
	String decode(@NotNull byte[] bytes, @Nullable DecodeOptions options);

	/** Decodes an encoded answer into the request's type (SecureRequestExecutor). */
	@NotNull
	<T> ApiResult<T> decode(@NotNull SecurePayload payload, @NotNull Type type);
}
