package io.unico.liveness.sdk.network

import kotlin.jvm.internal.Ref

internal class OzForensicsService {
    private class IndexedCallback(
        private val callback: ((Int, Int) -> Unit)?,
        private val ref: Ref.IntRef
    ) : (Int) -> Unit {
        override fun invoke(progressPercent: Int) {
            callback?.invoke(ref.element, progressPercent)
        }
    }
}
