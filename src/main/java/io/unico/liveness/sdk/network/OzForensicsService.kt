package io.unico.liveness.sdk.network

import io.unico.internal.AuthToken
import io.unico.internal.ConnectionType
import io.unico.internal.ForensicsApi

import kotlin.jvm.internal.Ref

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

import io.unico.liveness.sdk.core.StatusListener

internal class OzForensicsService {
    private class IndexedCallback(
        private val callback: ((Int, Int) -> Unit)?,
        private val ref: Ref.IntRef
    ) : (Int) -> Unit {
        override fun invoke(progressPercent: Int) {
            callback?.invoke(ref.element, progressPercent)
        }
    }

    suspend fun authenticate(
        connection: OzConnection?, acceptHeader: ConnectionType, next: Boolean
    ): AuthToken? {
        var token: AuthToken? = null
        var api: ForensicsApi? = null
        var apiConnection: OzConnection? = null
        if (connection != null) {
            token = authInternal(connection, acceptHeader)
            apiConnection = OzConnection.fromToken(
                connection.baseUrl, token, connection.sslPins
            ).copy(username = connection.username)
            api = this.apiFactory.create(
                connection, token, acceptHeader, !next
            )
        }
        storeConnection(acceptHeader, apiConnection)
        when (acceptHeader) {
            ConnectionType.EVENTS -> {
                this.eventsConnection = connection
                this.eventsApi = api
            }
            ConnectionType.API -> {
                this.apiConnection = connection
                setCoreApi(api)
            }
            else -> {}
        }
        return token
    }

    // Delegates content type and body writing to the wrapped request body.
    class ForwardingRequestBody(private val body: RequestBody) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()
        override fun writeTo(sink: BufferedSink) = body.writeTo(sink)
    }

    internal class TokenCallback(private val listener: StatusListener<String>?) : (AuthToken?) -> Unit {
        override fun invoke(p: AuthToken?) {
            listener?.onSuccess(p?.getAccessToken())
        }
    }
}
