package io.unico.sdk.capture

/**
 * Finds the class configured for a component (ComponentResolver, which names it ComponentLookup:
 * that name is the object that builds the focus components).
 */
interface ComponentClassLookup {
    fun resolve(source: LookupConfig): LookupResult
}
