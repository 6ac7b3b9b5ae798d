package io.unico.sdk.capture

/** The session SessionTextCipher takes its key and IV strings from; StateHolderFactory resolves it for the [StateHolder]. */
interface CipherKeySource {
    fun onUserClosedCameraManually(): Keys

    /** The key and the IV, as text. */
    interface Keys {
        fun AcessoBioListener(): String

        fun onUserClosedCameraManually(): String
    }
}
