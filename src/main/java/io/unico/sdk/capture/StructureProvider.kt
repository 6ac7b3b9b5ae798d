package io.unico.sdk.capture

/** Gives the capture's structure (AutofillStructureProvider is one; ContentCaptureHolder holds one). */
interface StructureProvider {
    suspend fun provideStructure(): CapturedStructure
}
