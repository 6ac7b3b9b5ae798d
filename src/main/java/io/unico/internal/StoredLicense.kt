package io.unico.internal

import com.google.gson.annotations.SerializedName

/**
 * A license kept on the device (a list of them is stored as JSON, StoredLicenseListType): its id and
 * whether its activation still waits for the license server's answer.
 */
data class StoredLicense(
    @SerializedName("id") private val id: String,
    @SerializedName("status") private val status: Status
) {
    enum class Status { PENDING, ACTIVE }

    fun identifier(): String = id

    fun status(): Status = status
}
