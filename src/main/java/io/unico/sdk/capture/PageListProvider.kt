/*
 * Returns the wrapped PageSource's pages, reading delegate.pages again on every call.
 */
package io.unico.sdk.capture

class PageListProvider(private val delegate: PageSource) {
    fun getPages(): List<Page> = delegate.pages
}
