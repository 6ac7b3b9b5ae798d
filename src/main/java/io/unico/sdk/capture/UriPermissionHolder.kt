/*
 * Declares an Injectable that holds a StorageProvider in a private constructor field. It declares
 * no members of its own.
 */
package io.unico.sdk.capture

class UriPermissionHolder(private val storageProvider: StorageProvider) : Injectable
