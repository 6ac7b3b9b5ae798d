/*
 * Declares an empty class with no members, state or constructor parameters.
 */
package io.unico.sdk.capture

class ProductionKeyMobile
