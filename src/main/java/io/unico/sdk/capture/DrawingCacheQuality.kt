/*
 * DefaultFocusComponents takes one; the class itself has no members.
 */
package io.unico.sdk.capture

class DrawingCacheQuality
