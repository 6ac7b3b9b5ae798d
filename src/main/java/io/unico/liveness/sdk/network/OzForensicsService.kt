/*
 * Authenticates against forensics servers for each ConnectionType and keeps the resulting
 * connection data and ForensicsApi clients. authenticate is the core step: it turns an
 * OzConnection into an AuthToken and stores a token-based copy in the connections map. For API and
 * EVENTS it also keeps the caller's connection and a client, and connect runs it in a coroutine
 * and reports back on the main thread. createFolder, upload and analyze need an earlier API
 * authentication, and uploadEvents falls back to the API client when no events client exists.
 */
package io.unico.liveness.sdk.network

import io.unico.internal.AuthToken
import io.unico.internal.CertificateCleanerProvider
import io.unico.internal.SslPinningHostnameVerifier
import io.unico.internal.ConnectionType
import io.unico.internal.ForensicsApi
import io.unico.internal.LogEvent
import io.unico.internal.ThrowableToOzException
import io.unico.sdk.capture.GsonProvider

import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.Media
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

import io.unico.liveness.sdk.core.StatusListener

internal class OzForensicsService {
    private val apiFactory = ApiFactory()
    /**
     * Holds the token-based copy built in authenticate, not the connection the caller passed in. A
     * null value means that type was last authenticated with no connection.
     */
    private val connections = HashMap<ConnectionType, OzConnection?>()
    /**
     * The caller's connections and their clients for the events and API servers. They are replaced
     * on every authenticate of that type, including with null.
     */
    private var eventsConnection: OzConnection? = null
    private var eventsApi: ForensicsApi? = null
    private var apiConnection: OzConnection? = null
    private var coreApi: ForensicsApi? = null

    /** Makes the API for a connection, checking the server's certificates against the connection's SSL pins when it has any. */
    private class ApiFactory {
        private val client = OkHttpClient()

        /**
         * Without pins the shared client is used directly. Otherwise newBuilder derives a client
         * that shares its pool and settings but checks hostnames against the pins.
         */
        fun create(connection: OzConnection, token: AuthToken?, type: ConnectionType, reportPinning: Boolean): ForensicsApi =
            ForensicsApi(connection.baseUrl, token, if (connection.sslPins.isEmpty()) client else client.newBuilder()
                .hostnameVerifier(SslPinningHostnameVerifier(connection.sslPins, CertificateCleanerProvider())).build())
    }

    /**
     * TOKEN connections become an AuthToken from their stored fields, with no request. CREDENTIALS
     * connections log in over the network on the IO dispatcher, using a client that holds no
     * token.
     */
    private suspend fun authInternal(connection: OzConnection, type: ConnectionType): AuthToken =
        when (connection.type) {
            OzConnection.Type.TOKEN -> AuthToken(connection.accessToken, connection.refreshToken, connection.expireDate)
            OzConnection.Type.CREDENTIALS -> withContext(Dispatchers.IO) {
                apiFactory.create(connection, null, type, false).authorize(connection.username, connection.password)
            }
        }

    private fun storeConnection(type: ConnectionType, connection: OzConnection?) {
        connections[type] = connection
    }

    internal fun connection(type: ConnectionType): OzConnection? = connections[type]

    private fun setCoreApi(api: ForensicsApi?) {
        coreApi = api
    }

    /** Connects to the server of [type] and hands the access token to [listener] on the main thread; without one, errors are logged. */
    fun connect(scope: CoroutineScope, connection: OzConnection?, type: ConnectionType, listener: StatusListener<String>?) {
        val onError: (OzException) -> Unit =
            if (listener != null) OzForensicsServiceErrorForwarder(listener) else OzForensicsServiceErrorLogger.instance
        // Any failure inside authenticate is captured, and both outcomes are delivered on the main
        // dispatcher. Exceptions that are not OzException are wrapped through
        // ThrowableToOzException first.
        scope.launch {
            val outcome = runCatching { authenticate(connection, type, false) }
            withContext(Dispatchers.Main) {
                outcome.onSuccess(TokenCallback(listener))
                    .onFailure { onError(it as? OzException ?: ThrowableToOzException.INSTANCE(it)) }
            }
        }
    }

    /**
     * Throws until authenticate has run for ConnectionType.API with a non-null connection, and
     * again after a run with null.
     */
    private fun api(): ForensicsApi = coreApi ?: throw OzException("No connection to the analysis server")

    /** Makes a folder on the analysis server holding [meta]; returns its id. */
    suspend fun createFolder(meta: Map<String, String>): String = withContext(Dispatchers.IO) { api().createFolder(meta) }

    /** Uploads [media] into the folder [folderId] and returns it as the server lists it. */
    suspend fun upload(folderId: String, media: OzAbstractMedia): Media = withContext(Dispatchers.IO) { api().upload(folderId, media) }

    /** Uploads [analysis]'s media into the folder [folderId], runs it there and returns its verdict. */
    suspend fun analyze(folderId: String, analysis: Analysis): AnalysisResult = withContext(Dispatchers.IO) {
        // Media items are uploaded one after another before the analysis request, and their ids
        // are passed in mediaList order. An empty list sends no uploads.
        val api = api()
        api.analyze(folderId, analysis, analysis.mediaList.map { api.upload(folderId, it).mediaId })
    }

    /** Sends logged [events] to the events server, or to the analysis server when no events server was connected. */
    fun uploadEvents(events: List<LogEvent>, listener: StatusListener<Unit>) {
        // The request runs on the calling thread, and the listener is called there too. Events are
        // serialised to JSON with the shared Gson instance first.
        val api = eventsApi ?: coreApi ?: return listener.onError(OzException("No connection to the events server"))
        runCatching { api.sendEvents(GsonProvider.gson().toJson(events)) }
            .onSuccess { listener.onSuccess(Unit) }
            .onFailure { listener.onError(it as? OzException ?: ThrowableToOzException.INSTANCE(it)) }
    }

    /**
     * Reports progress with the index read from ref at each call, so changing ref.element between
     * items changes the reported index. A null callback makes it do nothing.
     */
    private class IndexedCallback(
        private val callback: ((Int, Int) -> Unit)?,
        private val ref: Ref.IntRef
    ) : (Int) -> Unit {
        override fun invoke(progressPercent: Int) {
            callback?.invoke(ref.element, progressPercent)
        }
    }

    /**
     * Passing a null connection clears the stored connection and client for type and returns null.
     * next is inverted into the factory's reportPinning flag.
     */
    suspend fun authenticate(
        connection: OzConnection?, type: ConnectionType, next: Boolean
    ): AuthToken? {
        var token: AuthToken? = null
        var api: ForensicsApi? = null
        var apiConnection: OzConnection? = null
        if (connection != null) {
            token = authInternal(connection, type)
            // The stored copy is rebuilt from the base URL, the new token and the pins, with only
            // the username carried over from the original.
            apiConnection = OzConnection.fromToken(
                connection.baseUrl, token, connection.sslPins
            ).copy(username = connection.username)
            api = this.apiFactory.create(
                connection, token, type, !next
            )
        }
        // Stored before the type switch, so every type gets its map entry, including types with no
        // client field.
        storeConnection(type, apiConnection)
        when (type) {
            ConnectionType.EVENTS -> {
                this.eventsConnection = connection
                this.eventsApi = api
            }
            ConnectionType.API -> {
                // this.apiConnection keeps the caller's connection, while the local of the same
                // name is the one that went into the map.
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

    /**
     * Passes the access token to the listener, or null when authentication ran with no connection.
     */
    internal class TokenCallback(private val listener: StatusListener<String>?) : (AuthToken?) -> Unit {
        override fun invoke(p: AuthToken?) {
            listener?.onSuccess(p?.getAccessToken())
        }
    }
}
