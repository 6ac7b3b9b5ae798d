/*
 * Request body of UnicoApi.authorize: Gson writes the email and password nested under a
 * credentials key.
 */
package io.unico.internal

import com.google.gson.annotations.SerializedName

/** What UnicoApi.authorize sends: the connection's credentials. */
internal class AuthRequest(
    @SerializedName("credentials") private val credentials: Credentials
) {
    class Credentials(
        @SerializedName("email") private val email: String?,
        @SerializedName("password") private val password: String?
    )
}
