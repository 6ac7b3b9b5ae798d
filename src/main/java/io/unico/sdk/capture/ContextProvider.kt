package io.unico.sdk.capture

/** Gives the base context RestrictedScope works in: the onboarding's provider of the host's context. */
internal typealias ContextProvider = com.privora.acessobio_android.onboarding.ContextProvider
