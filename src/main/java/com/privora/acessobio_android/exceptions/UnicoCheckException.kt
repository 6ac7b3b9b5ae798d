/*
 * Unchecked exception whose instances all compare equal and share one hash code, since equals and
 * hashCode look only at the runtime class.
 */
package com.privora.acessobio_android.exceptions

class UnicoCheckException(message: String?) : RuntimeException(message) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
