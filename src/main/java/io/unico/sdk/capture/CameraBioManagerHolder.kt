/*
 * Has no members; BioManagerBridge and BioManagerWrapper each take one when built.
 */
package io.unico.sdk.capture

class CameraBioManagerHolder
