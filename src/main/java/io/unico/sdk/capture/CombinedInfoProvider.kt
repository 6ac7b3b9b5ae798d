/*
 * Loads capture info by running the text source and the pair source as two child coroutines, then
 * builds one CaptureInfo once both finish.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class CombinedInfoProvider(
    private val textSource: TextValueSource,
    private val pairSource: ValuePairSource
) : CaptureInfoProvider {
    // Fetches both values concurrently and combines them into a single result.
    override suspend fun load(): CaptureInfo = coroutineScope {
        val faceScan = async { textSource.fetch() }
        val video = async { pairSource.fetch() }

        // Both awaits must succeed; if either fetch throws, coroutineScope cancels the other child
        // and load rethrows.
        val faceScanResult = faceScan.await()
        val videoResult = video.await()

        CaptureInfo(
            ValuePair(
                videoResult.first(),
                videoResult.second()
            ),
            faceScanResult.value()
        )
    }
}
