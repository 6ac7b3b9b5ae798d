/*
 * Gson-mapped client info with appId, expiryDate and key under matching JSON names; equality and
 * hashing cover all three fields.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName

data class AcessoBioConfigJsonClientInfo(
    @SerializedName("appId")
    var appId: String,

    @SerializedName("expiryDate")
    var expiryDate: String,

    @SerializedName("key")
    var key: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AcessoBioConfigJsonClientInfo) return false
        return appId == other.appId && expiryDate == other.expiryDate && key == other.key
    }

    override fun hashCode(): Int {
        // Folds hashes as (appId*31 + expiryDate)*31 + key, so objects that are equal hash
        // equally.
        return (((appId.hashCode() * 31) + expiryDate.hashCode()) * 31) + key.hashCode()
    }
}
