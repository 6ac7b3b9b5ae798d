/*
 * A class with no constructor parameters and no members.
 */
package io.unico.sdk.capture

class KeepScreenOn
