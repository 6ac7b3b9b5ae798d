package io.unico.sdk.capture

/**
 * The data types SessionTextCipher decrypts with a key of their own. Their key bytes are not in this
 * tree (as the IVs SessionTextCipher pairs them with), so they are empty here.
 */
enum class EncryptedDataType(private val key: ByteArray) {
    onSystemChangedTypeCameraTimeoutFaceInference(byteArrayOf()),
    AcessoBioListener(byteArrayOf());

    fun onUserClosedCameraManually(): ByteArray = key
}
