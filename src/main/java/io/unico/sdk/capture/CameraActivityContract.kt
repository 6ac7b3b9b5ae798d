/*
 * Empty interface implemented by the internal CameraActivityBridge; declares no members
 * whatsoever.
 */
package io.unico.sdk.capture

interface CameraActivityContract
