/*
 * An empty class implementing BaseComponent, with no members of its own.
 */
package io.unico.sdk.capture

class DefaultComponent : BaseComponent
