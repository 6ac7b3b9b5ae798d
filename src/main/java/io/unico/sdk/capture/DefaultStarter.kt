package io.unico.sdk.capture

class DefaultStarter(private val errorHandler: DocumentErrorHandler)
