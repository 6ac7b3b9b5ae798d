/*
 * A class with no constructor parameters and no members, which MappingSource.map takes.
 */
package io.unico.sdk.capture

class MappingInput
