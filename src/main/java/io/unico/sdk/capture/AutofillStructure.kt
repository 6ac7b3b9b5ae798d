package io.unico.sdk.capture

/** One of the parts ComponentLookup finds in the service locator for the focus components. */
interface AutofillStructure
