/*
 * Declares an empty interface with no members for implementers to provide.
 */
package io.unico.sdk.capture

interface AuxiliaryDependency
