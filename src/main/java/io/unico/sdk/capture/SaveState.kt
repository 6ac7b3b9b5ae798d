/*
 * An empty class; SaveStateKey aliases it, so the type itself is the registration key.
 */
package io.unico.sdk.capture

class SaveState
