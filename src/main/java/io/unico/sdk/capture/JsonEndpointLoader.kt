/*
 * Fetches the content at the config's endpoint URL through the loader, then parses it as JSON with
 * Gson into an object of the given class.
 */
package io.unico.sdk.capture

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonEndpointLoader(private val loader: UnicoCheckLoader) {

    fun <T> parse(config: Config, type: Class<T>): T {
        val request = LoadRequest(Type.DEFAULT, config.endpoint().url())
        val content = loader.send(request)
        return Gson().fromJson<T>(content, TypeToken.getParameterized(type).type)
    }
}
