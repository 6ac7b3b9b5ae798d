/*
 * An interface with no members, which PopupErrorBridge implements.
 */
package io.unico.sdk.capture

interface PopupErrorContract
