/*
 * Implements the Contract interface, keeping the constructor-supplied Service as private state and
 * adding no body.
 */
package io.unico.sdk.capture

class ContentCaptureHelper(private val service: Service) : Contract
