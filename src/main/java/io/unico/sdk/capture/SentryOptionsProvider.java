/*
 * Supplies SentryOptions to callers; the Default implementation returns a new default-constructed
 * SentryOptions instance on every call.
 */
package io.unico.sdk.capture;

import io.sentry.SentryOptions;

import org.jetbrains.annotations.NotNull;

public interface SentryOptionsProvider {

	@NotNull
	SentryOptions getOptions();

	final class Default implements SentryOptionsProvider {

		@Override
		@NotNull
		public SentryOptions getOptions() {
			return new SentryOptions();
		}
	}
}
