/*
 * A Gson type token for List<StoredLicense>, so deserialization keeps the element type.
 */
package io.unico.internal

import com.google.gson.reflect.TypeToken

class StoredLicenseListType internal constructor() : TypeToken<List<StoredLicense>>()
