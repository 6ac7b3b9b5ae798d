/*
 * Holds the SDK's process-wide state: the app context, a supervisor IO scope, the forensics
 * service, the license manager and the session id. init must run first, because requireContext
 * throws until it has. init starts the license check in the background and reports to its listener
 * on the main thread. setApiConnection and isLoggedIn go through the service's API connection.
 */
package io.unico.liveness.sdk.core

import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.internal.ConnectionType
import io.unico.internal.PodiumAnalyzer
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.OzForensicsService
import io.unico.liveness.sdk.security.LicenseManager
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Entry of the liveness SDK: its settings, its license and its connection to the analysis server. */
object OzLivenessSDK {
    /**
     * Intent extra keys shared with the liveness screen and its caller; only EXTRA_MEDIA_RESULT is
     * read here.
     */
    object Extra {
        const val EXTRA_ACTIONS = "io.unico.liveness.sdk.EXTRA_ACTIONS"
        const val EXTRA_MEDIA_RESULT = "io.unico.liveness.sdk.EXTRA_MEDIA_RESULT"
        const val REQUEST_CODE = "io.unico.liveness.sdk.REQUEST_CODE"
        const val EXTRA_RESULT_CODE = "io.unico.liveness.sdk.EXTRA_RESULT_CODE"
        const val EXTRA_ERROR_MESSAGE = "io.unico.liveness.sdk.EXTRA_ERROR_MESSAGE"
    }

    /** The media a liveness capture handed back in its result [intent], or null when it holds none. */
    fun getResultFromIntent(intent: Intent?): List<OzAbstractMedia>? = intent?.let {
        // Each element is cast to OzAbstractMedia; an intent lacking the extra gives null, not an
        // empty list.
        IntentCompat.getParcelableArrayExtra(it, Extra.EXTRA_MEDIA_RESULT, OzAbstractMedia::class.java)?.map { media -> media as OzAbstractMedia }
    }

    val config: OzConfig = OzConfig()

    internal var context: Context? = null

    internal val requireContext: Context
        get() = checkNotNull(context) { "OzLivenessSDK.init was not called" }

    /**
     * With a SupervisorJob, a child that fails does not cancel the scope or its other children.
     */
    internal val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val service: OzForensicsService = OzForensicsService()

    internal val licenseManager: LicenseManager = LicenseManager(coroutineScope)

    internal var eventSessionId: String? = null

    internal val podiumAnalyzer: PodiumAnalyzer by lazy { PodiumAnalyzer() }

    var currentLivenessCancelable: WeakReference<Cancelable>? = null

    /** Checks the license from [licenseSources]; [statusListener] gets the accepted license or the refusal. */
    fun init(
        context: Context,
        licenseSources: List<LicenseSource>,
        ozSessionId: String,
        statusListener: StatusListener<LicensePayload>?
    ) {
        // Keeping the application context stops the singleton from holding an activity; the
        // fallback covers a null applicationContext.
        this.context = context.applicationContext ?: context
        eventSessionId = ozSessionId
        coroutineScope.launch {
            // Any failure becomes a Result, and a non-license error is wrapped in LicenseException
            // with its message and cause.
            val result = runCatching {
                licenseManager.load(requireContext, licenseSources, ozSessionId, config.licenseServerUrl)
            }
            // Listener callbacks run on the main thread once the IO work is done.
            withContext(Dispatchers.Main) {
                result.onSuccess { statusListener?.onSuccess(it) }
                    .onFailure { statusListener?.onError(it as? LicenseException ?: LicenseException(it.message, it)) }
            }
        }
    }

    /** Connects to the analysis server; [statusListener] gets the access token or the error. */
    fun setApiConnection(connection: OzConnection?, statusListener: StatusListener<String>?) {
        service.connect(coroutineScope, connection, ConnectionType.API, statusListener)
    }

    val isLoggedIn: Boolean
        get() = service.connection(ConnectionType.API) != null

    fun clearActionVideos() {
        // Before init, or with an unreadable cache directory, nothing is deleted; delete results
        // are ignored.
        context?.cacheDir?.listFiles { file -> file.name.startsWith(VIDEO_PREFIX) }?.forEach { it.delete() }
    }

    internal const val VIDEO_PREFIX = "liveness_"
}
