package io.unico.sdk.capture

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.MACSigner

/**
 * Class responsible for signing data as a JWS
 */
abstract class JwsEncoder {
    companion object {
        /**
         * Method responsible for encoding data using the HS256 algorithm
         * @param pass Password to sign the key
         * @param data Object containing the data
         * @return Returns the encoded data, or null when encoding fails
         */
        @JvmStatic
        protected fun encode(pass: String, data: Map<String, Any?>): String? {
            return try {
                val header = JWSHeader(JWSAlgorithm.HS256)
                val payload = Payload(data)
                val jwsObject = JWSObject(header, payload)
                jwsObject.sign(MACSigner(pass))
                jwsObject.serialize()
            } catch (e: java.lang.Exception) {
                null
            }
        }
    }
}
