package io.unico.sdk.capture

import com.google.gson.Gson

/**
 * Converter class
 */
class GsonMapConverter : MapConverter {
    /**
     * Function that converts from map to string
     * @param map Map to convert
     * @return JSON string of the parameter
     */
    override fun convert(map: Map<Any, Any>): String {
        return Gson().toJson(map)
    }
}
