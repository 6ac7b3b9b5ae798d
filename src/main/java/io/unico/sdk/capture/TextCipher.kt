package io.unico.sdk.capture

/** Encrypts a text and decrypts bytes of a data type to text; SessionTextCipher is the AES one. */
interface TextCipher {
    fun onSystemChangedTypeCameraTimeoutFaceInference(plainText: String): String?

    fun onSystemChangedTypeCameraTimeoutFaceInference(encryptedBytes: ByteArray, dataType: EncryptedDataType?): String?
}
