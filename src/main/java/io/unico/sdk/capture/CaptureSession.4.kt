package io.unico.sdk.capture

class CaptureSession(private val source: CaptureResultProvider) {


    suspend fun fetchResult() = source.provideResult()
}
