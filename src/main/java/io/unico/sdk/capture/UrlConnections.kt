/*
 * Opens a connection for a URL and casts it to HttpURLConnection, so a connection of another type
 * makes the cast throw.
 */
package io.unico.sdk.capture

import java.net.HttpURLConnection
import java.net.URL

object UrlConnections {

    @JvmStatic
    fun open(url: URL): HttpURLConnection? {
        return (url.openConnection() as HttpURLConnection?)
    }
}
