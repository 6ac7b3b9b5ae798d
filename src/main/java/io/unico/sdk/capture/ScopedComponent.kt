package io.unico.sdk.capture

/** A component that lives in a scope of its own (RestrictedScope). */
interface ScopedComponent
