/*
 * A session's data, which SessionValidator.isValid checks names against; it has no members.
 */
package io.unico.sdk.capture

class SessionData
