package io.unico.internal

/** Told when a pending license activation went through at the license server (DelayedLicenseSubmission). */
internal class LicenseHandler(private val onActivated: () -> Unit) {
    companion object {
        fun handlePending(handler: LicenseHandler) = handler.onActivated()
    }
}
