/*
 * Implements BioManagerContract; takes a CameraBioManagerHolder but keeps it in no property.
 */
package io.unico.sdk.capture

class BioManagerBridge(holder: CameraBioManagerHolder) : BioManagerContract
