/*
 * Supplies the podium analyzer held by OzLivenessSDK as a no-argument function.
 */
package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK

internal object PodiumAnalyzerProvider : () -> PodiumAnalyzer {
    override operator fun invoke() = OzLivenessSDK.podiumAnalyzer
}
