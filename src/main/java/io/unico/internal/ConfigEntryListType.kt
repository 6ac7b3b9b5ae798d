/*
 * A Gson type token for List<ConfigEntry>, so deserialization keeps the element type.
 */
package io.unico.internal

import com.google.gson.reflect.TypeToken

class ConfigEntryListType internal constructor() : TypeToken<List<ConfigEntry>>()
