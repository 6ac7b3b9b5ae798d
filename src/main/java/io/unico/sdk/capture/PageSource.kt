/*
 * Exposes a list of Page objects through its pages property.
 */
package io.unico.sdk.capture

interface PageSource {

    val pages: List<Page>
}
