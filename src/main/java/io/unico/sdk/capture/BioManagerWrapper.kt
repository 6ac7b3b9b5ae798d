/*
 * Takes a CameraBioManagerHolder, keeps no property of it and implements nothing.
 */
package io.unico.sdk.capture

class BioManagerWrapper(holder: CameraBioManagerHolder)
