/*
 * Declares a type with no members, so it sets no contract for implementations.
 */
package io.unico.sdk.capture

interface StorageProvider
