/*
 * Supplies the capture result by suspending on the wrapped data source's loadResult call.
 */
package io.unico.sdk.capture

internal class ParentSaveSource(private val source: CaptureResultDataSource) : CaptureResultProvider {
    override suspend fun provideResult() = source.loadResult()
}
