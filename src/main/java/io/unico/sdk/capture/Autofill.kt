package io.unico.sdk.capture

/** The part ComponentLookup finds in the service locator for the focus components: [autofill], which showContextMenu registers. */
typealias Autofill = autofill
