/*
 * Runs a liveness capture flow behind a retry and loading screen, using settings passed in through
 * companion fields instead of the intent. start() stores the colors, action keys, callback,
 * attempt count, key, texts, retry use case and error reporter, then launches the activity.
 * onCreate inflates the layout, applies texts and colors, and then chooses a flow: a positive
 * attempt count runs LivenessFlowRunner, any other count runs SingleAttemptFlow, and missing or
 * unmappable actions end with a missing-actions code. Predictions go through the callback via a
 * suspending bridge, and exceptions are reported before the flow ends with an unexpected-error
 * code.
 */
package io.unico.liveness.dorothy.presentation

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.privora.acessobio_android.R
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.sdk.capture.ActionMapper
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.DorothyActivityCallback
import io.unico.sdk.capture.DorothyConfig
import io.unico.sdk.capture.DorothyRetryBinding as DorothyLayoutBinding
import io.unico.sdk.capture.DorothyRetryColors
import io.unico.sdk.capture.ErrorCatalog
import io.unico.sdk.capture.ErrorDetails
import io.unico.sdk.capture.ErrorSource
import io.unico.sdk.capture.FlowEvent
import io.unico.sdk.capture.LivenessFlowRunner
import io.unico.sdk.capture.PredictCallback
import io.unico.sdk.capture.PredictResult
import io.unico.sdk.capture.ProviderUiTexts
import io.unico.sdk.capture.RetryFlowUseCase
import io.unico.sdk.capture.SingleAttemptFlow
import io.unico.sdk.capture.StackTraceReporter
import io.unico.sdk.capture.TryAgainTexts
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class DorothyActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view is touched, so showPredictLoading and
     * showTryAgainScreen only work after creation.
     */
    private lateinit var binding: DorothyLayoutBinding

    companion object {
        // Tabelas usadas para decodificar os textos cifrados
        private val nameTable = ByteArray(0)
        /**
         * Only the low two bits are used: 45 and 3 is 1, so decodeText passes mode 1 and part 0 to
         * decodeName.
         */
        private val nameSeed = 45
        /**
         * Its size fixes the size of the scratch table in decodeText, and each entry passes
         * through a reflected one-argument method.
         */
        private val keyTable = CharArray(0)

        /**
         * Computed when the companion is initialized, so decodeText runs before any other
         * companion member is first used.
         */
        private val TEXT_PRIMARY: String = decodeText("", intArrayOf(), false).intern()
        private val TEXT_SECONDARY: String = decodeText("", intArrayOf(), false).intern()

        // ⚙️ Config recebida via static holders
        private var dorothyRetryColors: DorothyRetryColors? = null
        /**
         * Mapped by ActionMapper in startFlow; a null list or a null mapping result ends the flow
         * with the missing-actions code.
         */
        private var actions: List<String>? = null
        /**
         * Every flow outcome is reported through this; when it is null, those notifications and
         * the finishing that depends on them are skipped.
         */
        private var dorothyActivityCallback: DorothyActivityCallback? = null
        /**
         * A positive value selects LivenessFlowRunner with this count; the default 0, or any
         * negative value, selects SingleAttemptFlow.
         */
        private var maxAttempts: Int = 0
        private var sdkKey: String = ""
        private var providerUiTexts: ProviderUiTexts = ProviderUiTexts()
        /**
         * Assigned only in start; it is read only on the retry path, and reading it before start
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var retryFlowUseCase: RetryFlowUseCase
        /**
         * Read only inside onErrorNotify's try block, so a missing value there is swallowed along
         * with any other reporting failure.
         */
        private lateinit var unicoStackTrace: StackTraceReporter

        /**
         * Every field is written before startActivity, so the new instance's onCreate reads this
         * call's values; a later call overwrites them for any instance still running.
         */
        fun start(
            context: Context,
            config: DorothyConfig,
            callback: DorothyActivityCallback,
            progressBar: RetryFlowUseCase,
            error: StackTraceReporter
        ) {
            // The intent carries no extras; all settings reach the activity through the companion
            // fields.
            val intent = Intent(context, DorothyActivity::class.java)

            dorothyRetryColors = config.retryColors()
            actions = config.actions()
            dorothyActivityCallback = callback
            maxAttempts = config.maxAttempts()
            // The result is cast to String; if the cast fails, the exception is thrown after the
            // earlier fields are set and before the activity is launched.
            sdkKey = DorothyConfig.dispatch(
                arrayOf(config), -1513987089, 1513987089, System.identityHashCode(config)
            ) as String
            providerUiTexts = config.providerUiTexts()
            retryFlowUseCase = progressBar
            unicoStackTrace = error

            context.startActivity(intent)
        }

        /**
         * Pairs the exception with an ErrorSource built from two texts, which decodeText
         * recomputes on every call.
         */
        private fun buildError(error: Exception): ErrorDetails {
            val origin = decodeText("", intArrayOf(), false).intern()
            val detail = decodeText("", intArrayOf(), false).intern()
            val source = ErrorSource(origin, detail)
            return ErrorDetails(error, source)
        }

        /**
         * Rethrows the cause when there is one, so a failure inside Method.invoke surfaces as the
         * target's own exception rather than its wrapper.
         */
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Busca (e guarda em cache) o método usado na decodificação
        private fun cipherMethod(
            key: Int,
            classId: Int,
            classSize: Int,
            classTag: Char,
            name: () -> String,
            vararg types: Class<*>
        ): Method {
            var method = ReflectionCache.values[key]
            if (method == null) {
                method = (ReflectionCache.loadClass(classId, classSize, classTag) as Class<*>)
                    .getMethod(name(), *types)
                ReflectionCache.values[key] = method
            }
            return method as Method
        }

        // Decodifica um texto a partir da tabela de chaves
        private fun decodeText(source: String?, layout: IntArray, reversed: Boolean): String {
            val bytes = source?.toByteArray(charset(""))
            val cursor = CipherState()
            val offset = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]

            // The table is rebuilt on every call; only the method lookup is cached.
            val table = CharArray(keyTable.size)
            for (index in keyTable.indices) {
                table[index] = unwrapping {
                    cipherMethod(
                        183929420, 1048, 60, 7349.toChar(),
                        { decodeName(0, 0, 0) },
                        Int::class.javaPrimitiveType!!
                    ).invoke(null, keyTable[index].code) as Char
                }
            }

            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)

            if (bytes != null) {
                val mixed = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    val index = cursor.position
                    val current = chars[index]
                    mixed[index] = unwrapping {
                        val method = if (bytes[index].toInt() == 1) {
                            val mode = (nameSeed and 3).toByte()
                            val part = (mode - 1).toShort()
                            cipherMethod(
                                -1886657437, 963, 43, 0.toChar(),
                                { decodeName(mode, part, part) },
                                Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                            )
                        } else {
                            cipherMethod(
                                1583391445, 2970, 43, 0.toChar(),
                                { decodeName(2, 0, 0) },
                                Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                            )
                        }
                        method.invoke(null, current.code, previous.code) as Char
                    }
                    // Feeding the output char, not the input char, into the next step makes each
                    // result depend on everything mixed before it.
                    previous = mixed[cursor.position]
                    // Nothing else in the loop changes cursor.position, so the loop ends only
                    // because this call advances it.
                    unwrapping {
                        cipherMethod(
                            -1833498568, 141, 34, 0.toChar(),
                            { "" },
                            Any::class.java, Any::class.java
                        ).invoke(null, cursor, cursor)
                    }
                }
                chars = mixed
            }

            // Rotates left by rotation: for "abcde" with rotation 2, copy[0..2) goes to positions
            // 3..4 and copy[2..5) to 0..2, which gives "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // rotation must not exceed length, or split is negative and arraycopy throws.
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            if (reversed) {
                val flipped = CharArray(length)
                for (index in 0 until length) {
                    flipped[index] = chars[length - index - 1]
                }
                chars = flipped
            }

            if (shift > 0) {
                for (index in 0 until length) {
                    // Lowers each char code by shift; for example, 'd' minus 3 is 'a'.
                    chars[index] = chars[index] - shift
                }
            }

            return String(chars)
        }

        // Decodifica o nome do método a partir da tabela de nomes
        private fun decodeName(mode: Byte, offset: Short, size: Short): String {
            var value = 110 - mode
            val length = size * 4 + 1
            val table = nameTable
            var position = 3 - offset * 2
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                value = -table[position] + value
            }
        }
    }

    /**
     * Each creation, including recreation after a configuration change, runs startFlow again with
     * the current companion values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setupTexts and applyColors write to its views, and the
        // screen is styled before startFlow can show it.
        binding = DorothyLayoutBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        setupTexts()
        applyColors()
        startFlow()
    }

    private fun setupTexts() {

        // Uses the default ProviderUiTexts() when start never set other texts.
        val interaction = TryAgainTexts(providerUiTexts)

        binding.retryWaitMessage.text =
            interaction.title()

        binding.retryMessage.text =
            interaction.message()

        binding.retryTryAgainButton.text =
            interaction.buttonText()
    }

    private fun applyColors() {

        // A null colors object or a null entry falls back to the app's color resource.
        binding.container.setBackgroundColor(
            colorFromRetry(dorothyRetryColors?.backgroundColor(), R.color.dorothyColorBackground)
        )

        binding.captureProgressBar.indeterminateTintList = ColorStateList.valueOf(
            colorFromRetry(dorothyRetryColors?.progressBarColor(), R.color.dorothyProgressBarCapture)
        )

        // Both progress bars share the same progress color.
        binding.retryProgress.indeterminateTintList = ColorStateList.valueOf(
            colorFromRetry(dorothyRetryColors?.progressBarColor(), R.color.dorothyProgressBarCapture)
        )

        val textColor = colorFromRetry(dorothyRetryColors?.textColor(), R.color.dorothyTextColor)

        binding.retryMessage.setTextColor(textColor)
        binding.retryWaitMessage.setTextColor(textColor)
        // When the drawable cannot be loaded, the icon keeps whatever the layout set.
        tintDrawable(R.drawable.dorothy_alert_circle, textColor)?.let {
            binding.retryIcon.setImageDrawable(it)
        }

        binding.retryIcon.backgroundTintList = ColorStateList.valueOf(textColor)

        // Botão
        val buttonColor = colorFromRetry(dorothyRetryColors?.buttonColor(), R.color.dorothyButtonColor)

        tintDrawable(R.drawable.dorothy_try_again_button_background, buttonColor)?.let { d ->
            binding.retryTryAgainButton.background = d
        }

        // The button text color comes from a dispatch call on the colors object and is cast to
        // Int; with no colors object, the resource color is used.
        val textButtonColor = colorFromRetry(
            dorothyRetryColors?.let {
                DorothyRetryColors.dispatch(
                    arrayOf(it), -1739099733, 1739099733, System.identityHashCode(it)
                ) as Int
            },
            R.color.dorothyTextButtonColor
        )

        binding.retryTryAgainButton.setTextColor(textButtonColor)
    }

    /**
     * value is a resolved color int, not a resource id; only the fallback goes through the
     * resources.
     */
    private fun colorFromRetry(value: Int?, @ColorRes fallbackRes: Int): Int =
        value ?: ContextCompat.getColor(this, fallbackRes)

    /**
     * Loads the drawable without a theme and tints it with a new filter; returns null when the
     * resource cannot be loaded.
     */
    private fun tintDrawable(@DrawableRes resId: Int, color: Int): Drawable? {

        val drawable = ResourcesCompat.getDrawable(resources, resId, null)

        // Filtro que colore por alfa
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        drawable?.colorFilter = filter

        return drawable
    }

    /**
     * 1 gives true and 0 gives false, so even a single attempt takes the LivenessFlowRunner path.
     */
    private fun canRetry(attempts: Int): Boolean = attempts > 0

    private fun startFlow() {
        try {
            actions?.let { actionKeys ->

                ActionMapper()
                // A null result falls through to the missing-actions finish below.
                val list: List<OzAction>? = ActionMapper.toOzActions(actionKeys)

                if (list != null) {
                    if (canRetry(maxAttempts)) {
                        val callback = dorothyActivityCallback
                        val attempts = maxAttempts
                        // Prediction requests suspend through predictPayloadCallback, and status
                        // changes are forwarded to the callback.
                        LivenessFlowRunner(
                            this,
                            list,
                            callback,
                            attempts,
                            { event: FlowEvent -> predictPayloadCallback(event) },
                            { status: Boolean -> dorothyActivityCallback?.notifyStatus(status) },
                            sdkKey,
                            retryFlowUseCase = retryFlowUseCase
                        ).start()
                        // Returning here keeps the missing-actions finish below from also running.
                        return
                    }

                    SingleAttemptFlow(this, list, dorothyActivityCallback).start()
                    return
                }
            }

            // Reached when actions is null or mapping returned null; finish is handed over as the
            // completion to run.
            dorothyActivityCallback?.finishFlow(
                FlowEvent.ErrorCode(ErrorCatalog.MissingActions.code()),
                null,
                ::finish
            )

        } catch (e: Exception) {
            onErrorNotify(e, null)
            closeWithError()

        } catch (t: Throwable) {
            // Non-Exception throwables are wrapped in a new Exception that keeps only the message.
            onErrorNotify(null, t)
            closeWithError()
        }
    }

    /**
     * finish runs only from the callback's completion, so with a null callback this does not
     * finish the activity.
     */
    private fun closeWithError() {
        dorothyActivityCallback?.finishFlow(
            FlowEvent.ErrorCode(ErrorCatalog.Unexpected.code()),
            null
        ) { finish() }
    }

    /**
     * Reports at most one of the two arguments per non-null value, and any failure while
     * reporting, including an unset reporter, is swallowed.
     */
    private fun onErrorNotify(error: Exception?, throwable: Throwable?) {
        try {
            if (error != null) {
                unicoStackTrace.report(buildError(error))
            }
            if (throwable != null) {
                unicoStackTrace.report(buildError(Exception(throwable.message)))
            }
        } catch (ignored: Throwable) {
            // Falhas ao reportar o erro são ignoradas
        }
    }

    /**
     * Hides the capture bar and the retry prompt and shows only the loading group.
     */
    fun showPredictLoading() {
        binding.captureProgressBar.visibility = View.GONE

        binding.retryTryAgainContainer.visibility = View.GONE
        binding.retryLoadingContainer.visibility = View.VISIBLE
    }

    /**
     * Replaces any earlier click listener, so only the latest onRetry runs, and it runs once per
     * click.
     */
    fun showTryAgainScreen(onRetry: () -> Unit) {

        binding.retryLoadingContainer.visibility = View.GONE

        binding.retryTryAgainContainer.visibility = View.VISIBLE

        binding.retryTryAgainButton.setOnClickListener { onRetry() }
    }

    /**
     * Suspends until the callback's onResult resumes it; with a null callback, the coroutine stays
     * suspended until it is cancelled. A second onResult would resume an already resumed
     * continuation, which throws IllegalStateException.
     */
    private suspend fun predictPayloadCallback(raw: FlowEvent): PredictResult {

        return suspendCancellableCoroutine { cont ->

            dorothyActivityCallback?.requestPrediction(
                raw,
                object : PredictCallback {

                    override fun onResult(
                        status: PredictResult
                    ) {
                        cont.resume(status)
                    }
                }
            )
        }
    }
}
