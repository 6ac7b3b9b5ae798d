package io.unico.internal

import java.io.ByteArrayInputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BlockDecryptionTest {
    // The stream MediaFiles opens its encrypted assets through: AES blocks (row shifts given as tables),
    // the last block's final byte telling its padding; a stream cut inside a block is refused.
    @Test
    fun decryptsAesBlocksDropsThePaddingAndRefusesACutBlock() {
        val key = ByteArray(16) { it.toByte() }
        val plain = "model weights, block two".toByteArray()
        val padded = plain + ByteArray(32 - plain.size) { (32 - plain.size).toByte() }
        val sealed = Cipher.getInstance("AES/ECB/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES")) }.doFinal(padded)
        val shifts = Array(4) { row -> ByteArray(4) { ((it + row) % 4).toByte() } }
        fun open(bytes: ByteArray) = BlockDecryptingInputStream(ByteArrayInputStream(bytes), 10, key, shifts)

        assertEquals(String(plain), String(open(sealed).readBytes()))
        assertThrows(IllegalStateException::class.java) { open(sealed.copyOf(20)).readBytes() }
    }
}
