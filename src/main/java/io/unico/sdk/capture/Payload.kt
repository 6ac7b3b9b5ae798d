/*
 * Built from a content String, and PayloadProcessor.process takes it as its input.
 */
package io.unico.sdk.capture

class Payload(content: String)
