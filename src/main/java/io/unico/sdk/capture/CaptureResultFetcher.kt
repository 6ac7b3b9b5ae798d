/*
 * Suspends until its CaptureResultProvider yields the stored result flag.
 */
package io.unico.sdk.capture

class CaptureResultFetcher(private val source: CaptureResultProvider) {


    suspend fun fetchResult() = source.provideResult()
}
