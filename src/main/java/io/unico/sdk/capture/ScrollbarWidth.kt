/*
 * A sealed hierarchy whose only case, Default, carries no data.
 */
package io.unico.sdk.capture

sealed class ScrollbarWidth {
    class Default : ScrollbarWidth()
}
