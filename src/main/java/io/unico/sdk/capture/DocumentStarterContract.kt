/*
 * A marker interface with no members, which DocumentStarterBridge implements.
 */
package io.unico.sdk.capture

interface DocumentStarterContract
