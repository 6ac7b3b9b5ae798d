/*
 * Holds no members; it takes a DocumentErrorHandler but keeps no property of it.
 */
package io.unico.sdk.capture

class DefaultStarter(errorHandler: DocumentErrorHandler)
