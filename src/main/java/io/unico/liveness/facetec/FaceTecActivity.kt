/*
 * Runs a face-capture session and reports its outcome to callbacks supplied by the host. The
 * static start() stores the callbacks and helper objects in companion fields, then launches the
 * activity with the session settings carried as intent extras. On creation the activity colours
 * its loading screen and reads the session token. It then builds exactly one processor:
 * integrations, plain liveness, or liveness with predict, chosen by the liveness flag and predict
 * mode extras. Each processor reports back through lambdas that end in
 * callbacks.onCaptureFinished, which finishes the activity. Extra keys and reflective method names
 * are built at runtime by the companion's text builders, and several calls pass through the packed
 * dispatch router.
 */
package io.unico.liveness.facetec

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity

import com.privora.acessobio_android.R
import com.facetec.sdk.FaceTecSessionResult

import io.unico.sdk.capture.CaptureError
import io.unico.sdk.capture.CaptureResult
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.DeviceInfoResult
import io.unico.sdk.capture.FaceTecCallbacks
import io.unico.sdk.capture.FaceScanPayloadMapper as FaceTecResultMapper
import io.unico.sdk.capture.FaceScanSessionLauncher as IntegrationsProcessor
import io.unico.sdk.capture.SessionInfo as LivenessData
import io.unico.sdk.capture.LivenessPredictProcessor
import io.unico.sdk.capture.FaceScanSessionProcessor as LivenessProcessor
import io.unico.sdk.capture.PredictPayloadListener
import io.unico.sdk.capture.FaceScanPayload as PredictPayloadRequest
import io.unico.sdk.capture.PredictPayloadResult
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.RetryFlowUseCase
import io.unico.sdk.capture.SessionConfig
import io.unico.sdk.capture.SessionResultMapper
import io.unico.sdk.capture.ErrorSource as StackTraceOrigin
import io.unico.sdk.capture.ErrorDetails as StackTraceReport
import io.unico.sdk.capture.StackTraceReporter as UnicoStackTrace

import java.lang.reflect.Method

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Any instance depends on start() having filled the companion fields first, because onCreate and
 * startProcessor read them directly.
 */
internal class FaceTecActivity : AppCompatActivity() {

    /**
     * At most one of these three fields is assigned per activity, by startProcessor. The liveness
     * and predict fields are cleared again when a capture ends.
     */
    private var integrationsProcessor: IntegrationsProcessor? = null
    private var predictProcessor: LivenessPredictProcessor? = null
    private var livenessProcessor: LivenessProcessor? = null

    /**
     * The request and result codes are ignored. Whichever liveness-side processor is still set
     * re-reports its current session result. Because the success path clears both fields through
     * dispatch, the predict block is skipped whenever the liveness block has just run, and nothing
     * happens after a capture has already ended.
     */
    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        this.livenessProcessor?.run {
            // Plain liveness has no data of its own here, so the session info comes from the
            // processor class's createSessionInfo factory instead of the instance.
            onCaptureLivenessSuccess(sessionResult(), LivenessProcessor.createSessionInfo())
        }
        this.predictProcessor?.run {
            onCaptureLivenessSuccess(sessionResult(), livenessData())
        }
    }

    /**
     * The order matters. The layout must exist before applyColors looks up its views, and the
     * processor is only built once the token check has passed.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_facetec)
        applyColors()
        // A missing or empty token makes sessionToken report failure 11, finish the activity and
        // return null, so no processor is started.
        sessionToken()?.run {
            startProcessor(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callbacks live in the companion and outlive this instance, so the host is told every
        // time an instance is torn down, whatever the capture outcome.
        callbacks?.onActivityDestroyed()
    }

    /**
     * Both views must be present in activity_facetec, since the non-null assertions throw
     * otherwise. Each colour comes from an extra, with a colour resource used as the fallback.
     */
    private fun applyColors() {
        findViewById<RelativeLayout>(R.id.unico_loading_capture)!!.setBackgroundColor(readColor(EXTRA_BACKGROUND_COLOR, R.color.facetecColorBackground))
        findViewById<ProgressBar>(R.id.unico_progressBar_capture)!!.indeterminateTintList = ColorStateList.valueOf(readColor(EXTRA_PROGRESS_COLOR, R.color.facetecColorProgressBarCapture))
    }

    /**
     * Both liveness-side fields are cleared before reporting, so a later onActivityResult finds
     * nothing to re-report. The activity finishes only when the callbacks run the completion
     * lambda, and it stays open if no callbacks are set.
     */
    private fun onCaptureLivenessError(error: CaptureError) {
        this.livenessProcessor = null
        this.predictProcessor = null
        callbacks?.onCaptureFinished(CaptureResult.Failure(error.code()), null) {
            finish()
        }
    }

    /**
     * Unlike the liveness paths, this one leaves the processor fields alone and passes null as the
     * session data.
     */
    private fun onCaptureIntegrationsSuccess(faceTecSessionResult: FaceTecSessionResult) {
        callbacks?.let {
            SessionResultMapper()
            it.onCaptureFinished(SessionResultMapper.toCaptureDataResult(faceTecSessionResult), null) {
                finish()
            }
        }
    }

    /**
     * Falls back to the given resource id both when the key is missing and when the intent has no
     * extras at all.
     */
    private fun readColor(str: String, @ColorRes i: Int): Int = intent.extras?.getInt(str, i) ?: i

    /**
     * The token is checked once and then read again from the extras. On the failure branch
     * finish() is called directly instead of waiting on the callbacks, so the activity closes even
     * when no callbacks are set.
     */
    private fun sessionToken(): String? {
        val extras = intent.extras
        var str: String? = null
        val token = extras?.getString(EXTRA_SESSION_TOKEN)
        if (token.isNullOrEmpty()) {
            val d = callbacks
            if (d != null) {
                d.onCaptureFinished(CaptureResult.Failure(11), null)
            }
            finish()
        } else {
            str = intent.extras?.getString(EXTRA_SESSION_TOKEN)
        }
        return str
    }

    /**
     * Yields 0 both when the extras are absent and when the key is missing, and 0 selects the
     * non-predict path in startProcessor.
     */
    private fun predictMode(): Int = intent.extras?.getInt(EXTRA_PREDICT_MODE) ?: 0

    /**
     * Goes through dispatch, whose readLivenessFlag branch returns the boolean extra. The cast
     * needs that branch, because the other two branches return null.
     */
    private fun isLivenessEnabled(): Boolean =
        dispatch(arrayOf<Any?>(this), 1340030947, -1340030947, System.identityHashCode(this)) as Boolean

    /**
     * Setup failures all map to code 39, distinct from the code 11 used for a missing token or an
     * integrations error.
     */
    private fun onSetupError() {
        callbacks?.onCaptureFinished(CaptureResult.Failure(39), null) {
            finish()
        }
    }

    /**
     * The processor is chosen like this. With liveness off, integrations is used whatever the
     * predict mode. With liveness on and mode 0 or below, LivenessProcessor is used. With liveness
     * on and mode 2, for example, LivenessPredictProcessor is used. The token is passed as qConfig
     * to all three, and the config extra becomes an empty string when it is absent.
     */
    private fun startProcessor(qConfig: String) {
        val config = intent.getStringExtra(EXTRA_PROCESSOR_CONFIG) ?: ""
        val predictMode = predictMode()
        try {
            // Integrations reports only a session result or a bare error, so its lambdas feed
            // onCaptureIntegrationsSuccess and onCaptureIntegrationsError.
            if (!isLivenessEnabled()) {
                this.integrationsProcessor = IntegrationsProcessor(
                    qConfig,
                    this,
                    { result -> onCaptureIntegrationsSuccess(result) },
                    { onCaptureIntegrationsError() }
                )
                return
            }
            // isPredictEnabled accepts only positive modes, so negative values also fall through
            // to LivenessProcessor.
            if (!isPredictEnabled(predictMode)) {
                this.livenessProcessor = LivenessProcessor(
                    qConfig,
                    this,
                    { error -> onCaptureLivenessError(error) },
                    { result, data -> onCaptureLivenessSuccess(result, data) }
                )
                return
            }
            // Only this branch reads retryFlowUseCase and faceTecResultMapper. If start() never
            // ran, their lateinit access throws here and ends in the catch blocks as failure 39.
            this.predictProcessor = LivenessPredictProcessor(
                qConfig,
                this,
                predictMode,
                { payload: PredictPayloadRequest -> predictPayloadCallback(payload) },
                { error -> onCaptureLivenessError(error) },
                { isValid -> onPredictCallback(isValid) },
                { result, data -> onCaptureLivenessSuccess(result, data) },
                config,
                retryFlowUseCase,
                faceTecResultMapper
            )
        } catch (e: Exception) {
            // Exceptions are caught before Throwable, so each failure is reported once, through
            // the matching parameter of reportError.
            reportError(e, null)
            onSetupError()
        } catch (e: Throwable) {
            // Non-Exception throwables, such as errors raised while constructing a processor,
            // still end the session with code 39 instead of escaping onCreate.
            reportError(null, e)
            onSetupError()
        }
    }

    /**
     * Uses the same failure code 11 as a missing session token.
     */
    private fun onCaptureIntegrationsError() {
        callbacks?.onCaptureFinished(CaptureResult.Failure(11), null) {
            finish()
        }
    }

    /**
     * Routed through dispatch's liveness-success branch, which clears both liveness-side fields
     * before reporting the result together with its data.
     */
    private fun onCaptureLivenessSuccess(sessionResult: FaceTecSessionResult?, livenessData: LivenessData) {
        dispatch(arrayOf<Any?>(this, sessionResult, livenessData), -1152580279, 1152580281, System.identityHashCode(this))
    }

    // Suspends until the callbacks deliver the predict payload; never resumes when no callbacks are set.
    private suspend fun predictPayloadCallback(payload: PredictPayloadRequest): PredictPayloadResult =
        suspendCancellableCoroutine { continuation ->
            callbacks?.requestPredictPayload(payload, object : PredictPayloadListener {
                // Resumes the suspended processor call with the payload that the host supplied.
                override fun onPayload(result: PredictPayloadResult) {
                    continuation.resume(result)
                }
            })
        }

    /**
     * Holds the state shared by every instance: the host objects stored by start(), the tables
     * read by the text builders, and string constants built once at class initialisation.
     */
    companion object {
        // 0xbf18f3c8c733225a
        private const val DECODE_MASK = -0x40e70c3738ccdda6L

        /**
         * stringBytes feeds decodeBytes, charTable and charSeed feed decodeString, and textTable
         * feeds decodeText. All four are declared above the constants below because companion
         * properties initialise in textual order.
         */
        private var stringBytes: ByteArray? = byteArrayOf()
        private var charTable: CharArray = charArrayOf()
        private var charSeed = -6963655012432852642L
        private var textTable: CharArray? = charArrayOf()

        /**
         * Each constant is built once when the class initialises and is then interned by
         * decodedText, so later reads cost nothing.
         */
        private val REPORT_MESSAGE: String = decodedText { decodeText("", false, intArrayOf(), it) }
        /**
         * Every argument is a platform call on zero or empty input plus a constant, so it gives
         * the same value on every run. For example, View.resolveSizeAndState(0, 0, 0) returns 0
         * and getPackedPositionForGroup(0) returns 0, giving a length of 15 read from charTable
         * offset 6.
         */
        private val REPORT_TAG: String = decodedText {
            decodeString(
                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                6 - signum(ExpandableListView.getPackedPositionForGroup(0)),
                15 - View.resolveSizeAndState(0, 0, 0),
                it
            )
        }
        /**
         * This key is read back in startProcessor as a string extra. It must equal the key start()
         * uses for the same value, or the config falls back to an empty string.
         */
        private val EXTRA_PROCESSOR_CONFIG: String = decodedText {
            decodeString(
                (9744 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                TextUtils.lastIndexOf("", '0') + 1,
                Color.green(0) + 6,
                it
            )
        }
        /**
         * Read by readLivenessFlag as a boolean. It must match the key start() uses when it stores
         * livenessEnabled, or every session takes the integrations path.
         */
        private val EXTRA_LIVENESS_ENABLED: String = decodedText {
            decodeString(
                (signum(AudioTrack.getMinVolume()) + 55895).toChar(),
                signum(TypedValue.complexToFloat(0)) + 37,
                View.getDefaultSize(0, 0) + 10,
                it
            )
        }
        /**
         * Color.alpha(0) is 0, so the character argument is the constant itself, and
         * PointF.length(0, 0) is 0.0, giving offset 47.
         */
        private val EXTRA_PREDICT_MODE: String = decodedText {
            decodeString(
                (Color.alpha(0) + 63832).toChar(),
                signum(PointF.length(0.0f, 0.0f)) + 47,
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 11,
                it
            )
        }
        /**
         * TypedValue.complexToFloat(0) is 0.0, so signum yields 0 and the character argument is
         * code 0.
         */
        private val EXTRA_PROGRESS_COLOR: String = decodedText {
            decodeString(
                signum(TypedValue.complexToFloat(0)).toChar(),
                22 - signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                View.resolveSizeAndState(0, 0, 0) + 16,
                it
            )
        }
        private val EXTRA_BACKGROUND_COLOR: String = decodedText { decodeText("", false, intArrayOf(), it) }
        /**
         * Differs from EXTRA_BACKGROUND_COLOR only in the reverse flag, so decodeText flips its
         * characters before applying the shift.
         */
        private val EXTRA_SESSION_TOKEN: String = decodedText { decodeText("", true, intArrayOf(), it) }

        /**
         * These tables are declared after the constants, so they are not yet set during those
         * initialisers. They are read only by decodeStringKey, decodeByteKey and decodeTextValue,
         * which start() calls later.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var shortTable: ShortArray? = null
        private var keyTable: CharArray? = charArrayOf()
        /**
         * tableOffset and valueMask are xored with DECODE_MASK before use as an index offset or a
         * length adjustment. builderSeed is passed unchanged to the reflective builder step.
         */
        private var tableOffset = 1514202348
        private var valueMask = -952950188
        private var builderSeed = 1536186673
        private var byteTable: ByteArray? = byteArrayOf()

        /**
         * One static slot for every instance, replaced on each start(). Activities still running
         * from an earlier start() will report to the newest callbacks.
         */
        private var callbacks: FaceTecCallbacks? = null
        /**
         * If start() has not run, reading any of these lateinit fields throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var retryFlowUseCase: RetryFlowUseCase
        private lateinit var faceTecResultMapper: FaceTecResultMapper
        private lateinit var unicoStackTrace: UnicoStackTrace

        /**
         * Each extra key is built at call time with decodeStringKey or decodeTextValue, and each
         * one must match the key the activity side reads.
         */
        fun start(
            context: Context,
            livenessEnabled: Boolean,
            predictMode: Int,
            config: SessionConfig,
            callbacks: FaceTecCallbacks,
            retryFlowUseCase: RetryFlowUseCase,
            faceTecResultMapper: FaceTecResultMapper,
            unicoStackTrace: UnicoStackTrace
        ) {
            // The statics are assigned before startActivity, so the new instance finds them
            // already set in onCreate and startProcessor.
            FaceTecActivity.callbacks = callbacks
            FaceTecActivity.retryFlowUseCase = retryFlowUseCase
            FaceTecActivity.faceTecResultMapper = faceTecResultMapper
            FaceTecActivity.unicoStackTrace = unicoStackTrace
            val intent = Intent(context, FaceTecActivity::class.java)
            // The null source string skips decodeStringKey's per-character step, leaving only
            // table copy, rotation, reversal and shift.
            intent.putExtra(decodedText { decodeStringKey(null, intArrayOf(), true, it) }, livenessEnabled)
            intent.putExtra(decodedText { decodeStringKey("", intArrayOf(), false, it) }, predictMode)
            // SessionConfig.readKey is a packed call like dispatch, and the cast requires it to
            // return a String. The activity side reads its string extras through
            // EXTRA_SESSION_TOKEN and EXTRA_PROCESSOR_CONFIG.
            intent.putExtra(
                decodedText { decodeStringKey("", intArrayOf(), true, it) },
                SessionConfig.readKey(arrayOf<Any?>(config), -761551125, 761551125, System.identityHashCode(config)) as String
            )
            intent.putExtra(decodedText { decodeStringKey("", intArrayOf(), true, it) }, config.label())
            // The key here comes from decodeTextValue, whose arguments are platform calls on zero
            // input shifted right by 16 or fed to signum. This keeps each one at a fixed value.
            intent.putExtra(
                decodedText {
                    decodeTextValue(
                        -15 - KeyEvent.normalizeMetaState(0),
                        (KeyEvent.keyCodeFromString("") + 78).toShort(),
                        1667007749 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 120).toByte(),
                        1653356874 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        it
                    )
                },
                config.firstValue()
            )
            intent.putExtra(decodedText { decodeStringKey("", intArrayOf(), false, it) }, config.secondValue())
            // Same builder as the key above, with different fixed arguments, so the two extras get
            // distinct keys.
            intent.putExtra(
                decodedText {
                    decodeTextValue(
                        -15 - (ViewConfiguration.getTouchSlop() shr 8),
                        (signum(ViewConfiguration.getScrollFriction()) + 19).toShort(),
                        1667007752 - (ViewConfiguration.getTapTimeout() shr 16),
                        (-100 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(),
                        1653356890 - signum(AudioTrack.getMinVolume()),
                        it
                    )
                },
                config.thirdValue()
            )
            // Nothing here waits for the activity. Its outcome arrives later through the stored
            // callbacks.
            context.startActivity(intent)
        }

        // Routes packed calls: selector 1 forwards the predict result, 2 delivers a liveness success,
        // anything else reads the liveness flag from the activity's extras.
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            // Combines the three ints with bitwise terms into one selector. The branch taken
            // depends on all three, so the constant pairs passed at each call site are tied to
            // this formula.
            val i3 = i1.inv()
            val i4 = i3 or i
            val selector = i * 624 + i1 * -622 + (i4 or i2).inv() * 623 +
                ((i1 or i.inv()).inv() or i2.inv()) * -623 +
                ((i or i2).inv() or (i4.inv() or (i3 or i2).inv())) * 623
            return when (selector) {
                1 -> handlePredictResult(os)
                2 -> {
                    // The casts assume the argument order used by onCaptureLivenessSuccess: the
                    // activity, a nullable session result, then the session data.
                    val activity = os[0] as FaceTecActivity
                    val result = os[1] as FaceTecSessionResult?
                    val data = os[2] as LivenessData
                    // Both fields are cleared before the callbacks run, so a later
                    // onActivityResult on this instance has nothing left to re-report.
                    activity.livenessProcessor = null
                    activity.predictProcessor = null
                    callbacks?.let {
                        SessionResultMapper()
                        it.onCaptureFinished(SessionResultMapper.toCaptureDataResult(result), data) {
                            activity.finish()
                        }
                    }
                    // Returns null, so only the readLivenessFlag branch yields a value that
                    // isLivenessEnabled can cast to Boolean.
                    null
                }
                else -> readLivenessFlag(os)
            }
        }

        /**
         * Expects the boolean as the only element and forwards it to the host. Nothing is sent
         * when no callbacks are set.
         */
        private fun handlePredictResult(os: Array<Any?>): Any? {
            val isValid = os[0] as Boolean
            callbacks?.onPredictResult(isValid)
            return null
        }

        /**
         * Returns false when the intent has no extras or the key is absent, and that selects the
         * integrations processor.
         */
        private fun readLivenessFlag(os: Array<Any?>): Any {
            val activity = os[0] as FaceTecActivity
            val extras = activity.intent.extras
            return extras?.getBoolean(EXTRA_LIVENESS_ENABLED) ?: false
        }

        /**
         * Passes the clock as the third int, unlike the activity calls, which pass an identity
         * hash.
         */
        private fun onPredictCallback(isValid: Boolean) {
            dispatch(arrayOf<Any?>(isValid), 950256763, -950256762, System.currentTimeMillis().toInt())
        }

        /**
         * Only strictly positive modes enable predict. 0, the default from predictMode(), and any
         * negative value do not.
         */
        private fun isPredictEnabled(value: Int): Boolean = value > 0

        /**
         * The origin is built from the two constants fixed at class initialisation, so every
         * report carries the same tag and message.
         */
        private fun buildStackTraceReport(exception: Exception): StackTraceReport {
            val origin = StackTraceOrigin(REPORT_TAG, REPORT_MESSAGE)
            return StackTraceReport(exception, origin)
        }

        /**
         * Each non-null argument is reported. A Throwable is wrapped in a new Exception that keeps
         * only its message, so its own stack is not carried over. Any failure while reporting is
         * dropped, including an uninitialised unicoStackTrace.
         */
        private fun reportError(exception: Exception?, throwable: Throwable?) {
            try {
                if (exception != null) {
                    unicoStackTrace.report(buildStackTraceReport(exception))
                }
                if (throwable != null) {
                    unicoStackTrace.report(buildStackTraceReport(Exception(throwable.message)))
                }
            } catch (e: Throwable) {
                // failures while reporting are ignored
            }
        }

        /**
         * NaN fails both comparisons and yields -1.
         */
        private fun signum(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * The pivot moves the zero point. For example, signum(t, -1L) gives 1 for any t of 0 or
         * more, which is why the call at 730 produces character code 0.
         */
        private fun signum(value: Long, pivot: Long = 0L): Int = if (value < pivot) -1 else if (value == pivot) 0 else 1

        /**
         * The block gets a one-slot array and must put a String in slot 0, or the cast throws.
         * Interning makes equal texts share one instance.
         */
        private inline fun decodedText(block: (Array<Any?>) -> Unit): String {
            val os = arrayOfNulls<Any>(1)
            block(os)
            return (os[0] as String).intern()
        }

        // Same result as the deprecated String(bytes, 0) constructor.
        private fun hiByteString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

        // Resolves a decoder step through the reflective cache and unwraps invocation failures.
        private fun invokeCached(key: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
            // The lookup lambda runs only the first time a key is missing. Methods are invoked
            // with a null receiver, so each lookup must return a static method.
            try {
                val values = ReflectionCache.values
                // Cache keys are shared across builders. For example, key -895814892 is used at
                // both 447 and 464, and 183929420 in both decodeText and decodeStringKey, so
                // whichever lookup runs first decides the method used by all of them.
                var method = values[key]
                if (method == null) {
                    method = lookup()
                    values[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Works in two passes. The first maps each charTable character from offset i through two
         * cached static steps, the second of which mixes in the position, charSeed and c. The
         * second pass narrows each long to a char. c is a key input, not a character of the
         * output.
         */
        private fun decodeString(c: Char, i: Int, i2: Int, os: Array<Any?>) {
            val state = CipherState()
            val values = LongArray(i2)
            state.index = 0
            // The loop has no increment of its own. The cached step at 447, handed the state
            // twice, is what advances state.index, and the loop would not terminate without it.
            while (state.index < i2) {
                val index = state.index
                val ch = charTable[i + index]
                val mapped = invokeCached(-885876667, arrayOf(ch.code)) {
                    val cls = ReflectionCache.loadClass(
                        View.MeasureSpec.getMode(0) + 376,
                        (android.os.Process.myPid() shr 22) + 36,
                        ((KeyEvent.getMaxKeyCode() shr 16) + 31242).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // b is 0 here, so decodeBytes produces a one-character method name chosen by
                    // the value or-ed into its second argument.
                    decodeBytes(b, (b.toInt() or 0xc).toByte().toInt(), b.toInt(), name)
                    cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                } as Long
                values[index] = invokeCached(1900452394, arrayOf(mapped, index.toLong(), charSeed, c.code)) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ReflectionCache.loadClass(
                        64 - signum(packedPositionForGroup),
                        Drawable.resolveOpacity(0, 0) + 39,
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    cls.getMethod(
                        "",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                } as Long
                invokeCached(-895814892, arrayOf(state, state)) {
                    val cls = ReflectionCache.loadClass(
                        640 - View.getDefaultSize(0, 0),
                        -16777171 - Color.rgb(0, 0, 0),
                        (TextUtils.indexOf("", "") + 12841).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b, (b.toInt() or 6).toByte().toInt(), b.toInt(), name)
                    cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            // The second pass resets the shared index and again relies on the cached step to
            // advance it.
            val chars = CharArray(i2)
            state.index = 0
            while (state.index < i2) {
                val index = state.index
                // Only the low 16 bits of each long survive the conversion to Char.
                chars[index] = values[index].toInt().toChar()
                invokeCached(-895814892, arrayOf(state, state)) {
                    val cls = ReflectionCache.loadClass(
                        -16776576 - Color.rgb(0, 0, 0),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 45,
                        (TextUtils.indexOf("", "", 0) + 12841).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b, (b.toInt() or 6).toByte().toInt(), b.toInt(), name)
                    cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            os[0] = String(chars)
        }

        /**
         * iss must hold four ints: the table offset, the length, a shift and a rotation. textTable
         * must be non-null and hold at least offset + length characters. The steps run in a fixed
         * order: map the table, copy the slice, apply the optional chained per-character step,
         * rotate, optionally reverse, then subtract the shift.
         */
        private fun decodeText(s: String?, z: Boolean, iss: IntArray, os: Array<Any?>) {
            // A null s leaves bytes null, which skips the per-character step entirely.
            val bytes = (s as java.lang.String?)?.getBytes("")
            val state = CipherState()
            val offset = iss[0]
            val length = iss[1]
            val shift = iss[2]
            val rotation = iss[3]
            var table = textTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (k in table.indices) {
                    mapped[k] = invokeCached(183929420, arrayOf(table[k].code)) {
                        val cls = ReflectionCache.loadClass(
                            signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 1049,
                            60 - (android.os.Process.myTid() shr 22),
                            (7348 - android.os.Process.getGidForName("")).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b, b.toInt(), b.toInt(), name)
                        cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Char
                }
                table = mapped
            }
            var chars = CharArray(length)
            // The slice is taken after the table has been mapped, so the offset indexes the mapped
            // characters.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    // Each source byte selects one of two cached two-argument steps for its
                    // position, and a value of 1 picks the first step.
                    if (bytes[index].toInt() == 1) {
                        decoded[index] = invokeCached(-1886657437, arrayOf(chars[index].code, previous.code)) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 963,
                                42 - TextUtils.lastIndexOf("", '0', 0),
                                (1 - signum(ViewConfiguration.getGlobalActionKeyTimeout())).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toInt(), (b1 - 1).toByte().toInt(), name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        decoded[index] = invokeCached(1583391445, arrayOf(chars[index].code, previous.code)) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectionCache.loadClass(
                                2971 - signum(uptimeMillis),
                                signum(elapsedRealtime) + 42,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toInt(), (b1 - 2).toByte().toInt(), name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    // Each output character feeds the next step, so every character depends on all
                    // earlier ones and the loop order cannot be changed.
                    previous = decoded[state.index]
                    // This cached step is the only thing that advances state.index in this loop.
                    invokeCached(-1833498568, arrayOf(state, state)) {
                        (ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 141,
                            MotionEvent.axisFromString("") + 35,
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation places. For example, with length 5 and rotation 2, "abcde"
            // becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal follows rotation, so in the example above "cdeab" becomes "baedc".
            if (z) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    // Subtracts the shift from every character code. For example, with shift 1,
                    // code 100 becomes 99.
                    chars[state.index] = chars[state.index] - iss[2]
                    state.index++
                }
            }
            os[0] = String(chars)
        }

        /**
         * Builds a string of 1 - b * 4 bytes, starting from 110 - i and adding stringBytes entries
         * for each further byte. With b = 0, as at every call here, size is 1 and the loop returns
         * on its first pass without reading the table.
         */
        private fun decodeBytes(b: Byte, i: Int, i2: Int, os: Array<Any?>) {
            var value = 110 - i
            val size = 1 - b * 4
            var index = i2 * 4 + 4
            val bytes = stringBytes
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            if (bytes == null) {
                // When stringBytes is null, the start value and index are adjusted, but the table
                // is read only if more than one byte is needed.
                value += index
                index++
            }
            while (true) {
                out[position] = value.toByte()
                if (position == last) {
                    os[0] = hiByteString(out)
                    return
                }
                position++
                value += bytes!![index]
                index++
            }
        }

        /**
         * Follows the same pipeline as decodeText, but over keyTable, with decodeByteKey supplying
         * the reflective method names. It is called only from start(), after keyTable has been
         * initialised.
         */
        private fun decodeStringKey(s: String?, iss: IntArray, z: Boolean, os: Array<Any?>) {
            // start() passes null once, at 283, which skips the chained per-character step for
            // that key.
            val bytes = (s as java.lang.String?)?.getBytes("")
            val state = CipherState()
            val offset = iss[0]
            val length = iss[1]
            val shift = iss[2]
            val rotation = iss[3]
            var table = keyTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (k in table.indices) {
                    mapped[k] = invokeCached(183929420, arrayOf(table[k].code)) {
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 1048,
                            ExpandableListView.getPackedPositionChild(0L) + 61,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 7349).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeByteKey(b, b1, (b1.toInt() or 0x2c).toByte().toShort(), name)
                        cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Char
                }
                table = mapped
            }
            // keyTable must be non-null and hold at least offset + length characters, or the copy
            // throws.
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    if (bytes[index].toInt() == 1) {
                        decoded[index] = invokeCached(-1886657437, arrayOf(chars[index].code, previous.code)) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectionCache.loadClass(
                                signum(elapsedRealtime) + 962,
                                91 - AndroidCharacter.getMirror('0').code,
                                View.resolveSize(0, 0).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeByteKey(b, b1, (b1.toInt() or 0x2b).toByte().toShort(), name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        decoded[index] = invokeCached(1583391445, arrayOf(chars[index].code, previous.code)) {
                            val cls = ReflectionCache.loadClass(
                                2970 - View.resolveSize(0, 0),
                                TextUtils.getCapsMode("", 0, 0) + 43,
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeByteKey(b, b1, (b1.toInt() or 0x2a).toByte().toShort(), name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    // Output chaining works as in decodeText. Each result becomes the previous
                    // value for the next position.
                    previous = decoded[state.index]
                    // Advances state.index. This loop has no other increment.
                    invokeCached(-1833498568, arrayOf(state, state)) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        (ReflectionCache.loadClass(
                            142 - signum(maxVolume),
                            signum(uptimeMillis) + 33,
                            View.combineMeasuredStates(0, 0).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
                chars = decoded
            }
            // Rotation, reversal and shift behave exactly as in decodeText, so the same worked
            // example applies.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (z) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = chars[state.index] - iss[2]
                    state.index++
                }
            }
            os[0] = String(chars)
        }

        /**
         * Produces a string whose length comes from a cached step on i and valueMask. The first
         * character comes from a reflective builder step. Each later character equals the previous
         * one plus ((table value + s) xor b). For example, previous 100, value 3, s 2 and b 1 give
         * (5 xor 1) = 4, so the next code is 104.
         */
        private fun decodeTextValue(i: Int, s: Short, i2: Int, b: Byte, i3: Int, os: Array<Any?>) {
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            val mask = valueMask
            var length = invokeCached(210189728, arrayOf(i, mask)) {
                val complexToFloat = TypedValue.complexToFloat(0)
                val uptimeMillis = SystemClock.uptimeMillis()
                val cls = ReflectionCache.loadClass(
                    103 - signum(complexToFloat),
                    39 - signum(uptimeMillis),
                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                ) as Class<*>
                cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } as Int
            // A length of -1 means the real length must be read from byteTable or shortTable. The
            // flag also shifts readIndex by one below.
            val missing = if (length == -1) 1 else 0
            if (missing != 0) {
                var table = byteTable
                if (table != null) {
                    val mapped = ByteArray(table.size)
                    for (k in table.indices) {
                        mapped[k] = invokeCached(-1125455567, arrayOf(table[k].toInt())) {
                            val first = (ViewConfiguration.getJumpTapTimeout() shr 16) + 1819
                            val second = 33 - ExpandableListView.getPackedPositionType(0L)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val cls = ReflectionCache.loadClass(
                                first,
                                second,
                                (signum(currentThreadTimeMillis, -1L) - 1).toChar()
                            ) as Class<*>
                            val b2: Byte = 0
                            val b3: Byte = b2
                            val name = arrayOfNulls<Any>(1)
                            decodeByteKey(b2, b3, b3.toShort(), name)
                            cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        } as Byte
                    }
                    table = mapped
                }
                // table is non-null here only when byteTable is. Otherwise the length comes from
                // shortTable, which must then be set.
                if (table != null) {
                    val raw = byteTable
                    val index = invokeCached(210189728, arrayOf(i3, tableOffset)) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 104,
                            38 - Gravity.getAbsoluteGravity(0, 0),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        ) as Class<*>
                        cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Int
                    // The byte sum is narrowed back to a byte, so lengths wrap into the range -128
                    // to 127. A result of 0 or below yields an empty string.
                    length = ((raw!![index].toLong() xor DECODE_MASK).toInt().toByte() +
                        (valueMask.toLong() xor DECODE_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![i3 + (tableOffset.toLong() xor DECODE_MASK).toInt()].toLong() xor DECODE_MASK).toInt().toShort() +
                        (valueMask.toLong() xor DECODE_MASK).toInt()).toShort().toInt()
                }
            }
            // A non-positive length skips building altogether, and the empty StringBuilder becomes
            // the result.
            if (length > 0) {
                // readIndex starts at the far end of the run, because the loop below reads the
                // table backwards.
                result.readIndex = i3 + length - 2 + (tableOffset.toLong() xor DECODE_MASK).toInt() + missing
                // The builder step fills result.current with the first character. It returns the
                // same StringBuilder, which is why the cast and append work.
                val seeded = invokeCached(1462324301, arrayOf(result, i2, builderSeed, builder)) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ReflectionCache.loadClass(
                        2857 - signum(maxVolume),
                        38 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (63891 - View.resolveSizeAndState(0, 0, 0)).toChar()
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2: Byte = b1
                    val name = arrayOfNulls<Any>(1)
                    decodeByteKey(b1, b2, (b2 + 3).toByte().toShort(), name)
                    cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                }
                (seeded as StringBuilder).append(result.current)
                result.previous = result.current
                var table = byteTable
                if (table != null) {
                    val mapped = ByteArray(table.size)
                    for (k in table.indices) {
                        mapped[k] = (table[k].toLong() xor DECODE_MASK).toInt().toByte()
                    }
                    table = mapped
                }
                // The choice between byteTable and shortTable is made once, from whether byteTable
                // is set.
                val useBytes = table != null
                result.count = 1
                while (result.count < length) {
                    if (useBytes) {
                        // The post-decrement walks the table from high to low indices, one entry
                        // per character.
                        val value = (byteTable!![result.readIndex--].toLong() xor DECODE_MASK).toInt().toByte()
                        // (value + s) is narrowed to a byte before the xor, so sums wrap. For
                        // example, 120 + 20 becomes -116.
                        result.current = (result.previous.code + ((value + s).toByte().toInt() xor b.toInt())).toChar()
                    } else {
                        val value = (shortTable!![result.readIndex--].toLong() xor DECODE_MASK).toInt().toShort()
                        result.current = (result.previous.code + ((value + s).toShort().toInt() xor b.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.count = result.count + 1
                }
            }
            os[0] = builder.toString()
        }

        /**
         * Builds a string of 1 - b2 * 2 bytes, starting from s + 66 and adding keyBytes entries
         * for each further byte. With b2 = 0 at every call here, it returns one character chosen
         * by s without reading keyBytes.
         */
        private fun decodeByteKey(b: Byte, b2: Byte, s: Short, os: Array<Any?>) {
            val bytes = keyBytes
            var value = s + 66
            val size = 1 - b2 * 2
            var index = b * 2 + 4
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            if (bytes == null) {
                value += index
                index++
            }
            while (true) {
                out[position] = value.toByte()
                if (position == last) {
                    os[0] = hiByteString(out)
                    return
                }
                position++
                value += bytes!![index]
                index++
            }
        }
    }
}
