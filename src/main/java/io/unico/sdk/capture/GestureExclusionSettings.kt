/*
 * Built with an enabled flag that it keeps no property of; it has no members.
 */
package io.unico.sdk.capture

class GestureExclusionSettings(enabled: Boolean)
