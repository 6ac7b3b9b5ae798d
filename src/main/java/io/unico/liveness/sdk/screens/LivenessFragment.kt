/*
 * Hosts a liveness capture screen as a fragment, which is built only through create; create checks
 * the licence and a runtime permission, then stores the requested actions as ordinals in the
 * arguments. In onViewCreated a presenter is built from a factory over the view lifecycle scope,
 * the views are bound and initialised, and the presenter is started with the actions rebuilt from
 * those ordinals. Pause, resume and destroy are forwarded to the presenter and the binding.
 * Results leave only through finish, which posts a fragment result under a fixed request key and
 * removes the fragment. Runtime strings come from two decoders in the companion, which call static
 * methods resolved through a shared reflection cache.
 */
package io.unico.liveness.sdk.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import io.unico.internal.ActivityActionBinding
import io.unico.sdk.capture.CipherState
import io.unico.internal.EventLogger
import io.unico.internal.LivenessContract
import io.unico.internal.LivenessPresenterFactory
import io.unico.internal.LivenessScreen
import io.unico.internal.PresenterMode
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.withLocale
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization
import java.lang.reflect.Method

// Tables of the pair decoder used by the fragment's strings.
private val encodedStrings                                          :ByteArray? = ByteArray(0)
private val charTable                                            :CharArray? = CharArray(0)
/**
 * Passed through a cached method in decodePairs, and the code of the returned char is used as the
 * row width of the decoded table.
 */
private val charKey                                              :Char = '\u56bd'

// Tables of the sequence decoder used by the companion's strings.
private val sequenceNameBytes                                    :ByteArray? = ByteArray(0)
private val tableBytes                                           :ByteArray? = ByteArray(0)
private val tableShorts                                          :ShortArray? = null
/**
 * Each table value and seed is XORed with this key as a Long and then narrowed to Int, Short or
 * Byte, so only its low bits reach the result.
 */
private const val SEED_KEY                                       :Long = -0x532ef950e184ec22L // 0xacd106af1e7b13de
/**
 * Second argument of the length lookup in decodeSequence, and also the addend applied to a length
 * read from the tables.
 */
private const val LENGTH_SEED                                    :Int = 511382468
/**
 * Second argument of the position lookup, and also part of the starting index when decodeSequence
 * walks the table.
 */
private const val POSITION_SEED                                  :Int = -1951156616
/**
 * Passed to the method that produces the first character of a decodeSequence result.
 */
private const val STEP_SEED                                      :Int = 1701447357

/**
 * Looks up a static method of a hidden class once, caches it under [key] and invokes it.
 * Failures are rethrown as their cause when there is one.
 */
private fun invokeCached(
    key: Int,
    classIndex: Int,
    classKey: Char,
    classLength: Int,
    methodName: () -> String,
    parameterTypes: Array<Class<*>?>,
    vararg arguments: Any?
): Any? {
    // The cache is keyed only by key, so each call site that reuses a key, such as the two length
    // and position lookups, must resolve the same class and method. methodName runs only on a
    // cache miss.
    try {
        val methods = ReflectionCache.values
        var method = methods[key]
        if (method == null) {
            // A loader result that is not a Class fails the cast here, and the catch below
            // rethrows that failure.
            val hiddenClass = ReflectionCache.loadClass(classIndex, classKey, classLength) as Class<*>
            method = hiddenClass.getMethod(methodName(), *parameterTypes)
            methods[key] = method
        }
        // The receiver is null, so only static methods can be invoked this way.
        return (method as Method).invoke(null, *arguments)
    } catch (e: Throwable) {
        // Reflection wraps a thrown exception in InvocationTargetException; rethrowing the cause
        // lets callers see the method's own exception.
        throw e.cause ?: e
    }
}

/**
 * The private constructor makes create the only way to build the fragment, so the permission check
 * and the arguments bundle are always applied.
 */
class LivenessFragment private constructor() : Fragment(R.layout.activity_action), LivenessScreen {

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    override var binding                        : ActivityActionBinding? = null
    override val customization                  : UICustomization
    override var currentIcon                    : Icon? = null
    override var lowLightWasDetected            : Boolean = false
    override var presenter                      : LivenessContract.Presenter? = null
    override val allowDebugVisualization             :Boolean
    override var scanAnimator                   : ViewPropertyAnimator? = null
    /**
     * Kotlin lazy stores whatever the first read returns, so a first read before attachment keeps
     * null for this instance.
     */
    override val localeContext                  : Context? by lazy {
        context?.let { withLocale(it, OzLivenessSDK.config.locale) }
    }
    /**
     * Ordinals are mapped back by index into OzAction.values(), so [0, 2] becomes the first and
     * third constants. An index outside that range throws, and missing arguments give an empty
     * list.
     */
    override val actions                        : List<OzAction> by lazy {
        requireArguments().getIntArray(OzLivenessSDK.Extra.EXTRA_ACTIONS)?.let { actions ->
            actions.map { OzAction.values().get(index = it) }
        } ?: emptyList()
    }

    /**
     * Config is read once at construction, so later changes to the SDK config do not reach an
     * existing fragment.
     */
    init {
        customization = OzLivenessSDK.config.customization
        allowDebugVisualization = OzLivenessSDK.config.allowDebugVisualization
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with the fragment as lifecycle owner keeps the callback active only while
        // the fragment is started, and it is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back press ends the screen with result code 13, and the remaining finish
                    // arguments take their defaults from the interface.
                    this@LivenessFragment.finish(13)
                }
            }
        )
    }

    override fun finish(resultCode: Int, errorMessage: String?, media: Array<out OzAbstractMedia>?) {
        // The bundle always carries all three keys; the error message and the media array may be
        // null.
        setFragmentResult(
            requestKey = OzLivenessSDK.Extra.REQUEST_CODE,
            result = bundleOf(
                OzLivenessSDK.Extra.EXTRA_RESULT_CODE to resultCode,
                OzLivenessSDK.Extra.EXTRA_ERROR_MESSAGE to errorMessage,
                OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT to media
            )
        )

        // commit is asynchronous. The removal later runs onDestroyView and onDestroy, which clear
        // the binding and release the presenter.
        parentFragmentManager.beginTransaction()
            .remove(this)
            .commit()
    }

    /**
     * requireContext throws if the fragment is not attached.
     */
    override fun getUiContext(): Context = requireContext()

    override fun onDestroy() {
        super.onDestroy()
        // Release happens after super. Nulling the field turns later presenter?. calls into
        // no-ops.
        presenter?.release()
        presenter = null
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone, so the binding is dropped; onResume then skips resumeViews until a new
        // view is bound.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Both strings are decoded on every pause and interned, then logged before the presenter
        // is paused.
        val firstText = decodePairs(length = 13, text = "", shift = 12).intern()
        val secondText: String = decodePairs(length = 25, text = "", shift = 0).intern()
        EventLogger.log(firstText, secondText)
        presenter?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Runs only while a view binding exists.
        binding?.let { resumeViews(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter exists before the views are initialised. It uses the view lifecycle scope,
        // so its coroutines end with the view and not with the fragment.
        presenter = LivenessPresenterFactory.create(
            this,
            viewLifecycleOwner.lifecycleScope,
            PresenterMode.DEFAULT,
        )

        // binding is assigned only after initViews returns, so code inside initViews that reads
        // the binding property still sees its earlier value.
        ActivityActionBinding.bind(view).also {
            initViews(it)
            binding = it
        }
        // Starting last means the presenter sees initialised views.
        presenter?.start(requireContext(), actions)
    }

    companion object {
        /**
         * Decodes a string from consecutive values of [tableBytes] (or [tableShorts]),
         * the first character coming from a hidden method.
         */
        private fun decodeSequence(seed: Int, mask: Byte, offset: Int, lengthKey: Int, delta: Short): String {
            // state carries the running index, count and previous and current characters between
            // the cached method and the loop below.
            val state = CipherState()
            val builder = StringBuilder()
            var length = invokeCached(
                1254337234, 2915, 0.toChar(), 38, { decodeSequenceName(0, 0, 0) },
                arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                lengthKey, LENGTH_SEED
            ) as Int
            // A length of -1 from the lookup means the real length must be read from the tables at
            // a position given by a second lookup on offset.
            val fromTable = length == -1
            if (fromTable) {
                val mappedBytes = tableBytes?.let { source ->
                    ByteArray(source.size) { index ->
                        invokeCached(
                            393966906, 1577, 0.toChar(), 67, { decodeSequenceName(0, 1, 0) },
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
                            source[index].toInt()
                        ) as Byte
                    }
                }
                // The byte table is used when it exists; otherwise the short table is indexed
                // directly, and either value is narrowed after adding the XORed LENGTH_SEED.
                length = if (mappedBytes != null) {
                    val position = invokeCached(
                        1254337234, 2915, 0.toChar(), 38, { decodeSequenceName(0, 0, 0) },
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                        offset, POSITION_SEED
                    ) as Int
                    ((tableBytes!![position].toLong() xor SEED_KEY).toInt().toByte()
                            + (LENGTH_SEED.toLong() xor SEED_KEY).toInt()).toByte().toInt()
                } else {
                    ((tableShorts!![offset + (POSITION_SEED.toLong() xor SEED_KEY).toInt()].toLong() xor SEED_KEY)
                        .toInt().toShort() + (LENGTH_SEED.toLong() xor SEED_KEY).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less returns an empty string without touching the tables.
            if (length > 0) {
                // The walk starts at the highest needed index and moves down, so the table holds
                // each string's values in reverse order; a table-read length moves the start one
                // place further.
                state.index = offset + length - 2 + (POSITION_SEED.toLong() xor SEED_KEY).toInt() +
                        if (fromTable) 1 else 0
                val appended = invokeCached(
                    2050661403, 1076, 28929.toChar(), 52, { decodeSequenceName(0, 3, 0) },
                    arrayOf<Class<*>?>(
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    ),
                    state, seed, STEP_SEED, builder
                ) as StringBuilder
                // The cached method has set state.current to the first character, which is
                // appended to the builder it returned.
                appended.append(state.current)
                state.previous = state.current
                val keyBytes = tableBytes?.let { source ->
                    ByteArray(source.size) { index -> (source[index].toLong() xor SEED_KEY).toInt().toByte() }
                }
                val useBytes = keyBytes != null
                // count starts at 1 because the first character is already emitted, so the loop
                // adds length - 1 more.
                state.count = 1
                while (state.count < length) {
                    if (useBytes) {
                        val next = (tableBytes!![state.index--].toLong() xor SEED_KEY).toInt().toByte()
                        // Each character is the previous one plus the narrowed, masked table
                        // value. For example, a previous code of 97 and a masked value of 3 give
                        // 100.
                        state.current = (state.previous.code + ((next + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val next = (tableShorts!![state.index--].toLong() xor SEED_KEY).toInt().toShort()
                        state.current = (state.previous.code + ((next + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        /**
         * Creates a [LivenessFragment] with the specified [actions] arguments.
         *
         * @param actions A list of [OzActions][OzAction]
         * @throws IllegalStateException if the required permission has not been granted
         */
        @JvmStatic
        @RequiresPermission(Manifest.permission.CAMERA)
        fun create(actions: List<OzAction>): LivenessFragment {
            // The licence is checked before anything else, so a licence failure is thrown even
            // when the permission is granted.
            OzLivenessSDK.licenseManager.checkLicense()
            val context = OzLivenessSDK.requireContext
            // The decoded name is passed to checkSelfPermission, so it must decode to a permission
            // name for the grant check to mean anything.
            val permission = decodeSequence(-2064717058, 0, 1782012506, -1, -35).intern()
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return LivenessFragment().apply {
                    arguments = bundleOf(
                        OzLivenessSDK.Extra.EXTRA_ACTIONS to actions.map { it.ordinal }.toIntArray(),
                    )
                }
            }
            // Reached only when the permission is not granted; the message is decoded the same
            // way.
            throw IllegalStateException(decodeSequence(-2064717075, 0, 1782012530, 37, -65).intern())
        }

        /** Builds the name of a hidden method for [decodeSequence] from [sequenceNameBytes]. */
        private fun decodeSequenceName(offset: Short, seed: Short, count: Byte): String {
            // The name is built as a running difference: each table byte is subtracted from the
            // current value, and every intermediate value is one output byte.
            var index = offset * 2 + 4
            // Both calls pass count 0, which makes the length 1, so the loop returns after the
            // first byte and never reads the table.
            val length = count * 2 + 1
            val bytes = sequenceNameBytes
            var value = seed + 103
            val out = ByteArray(length)
            var position = -1
            val last = length - 1
            // With no table, the start value moves down by last and the index moves forward by
            // one.
            if (bytes == null) {
                value += -last
                index++
            }
            while (true) {
                position++
                out[position] = value.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += -bytes!![index]
                index++
            }
        }

        /**
         * Decodes a string pair by pair over [charTable], whose row width is given by [charKey];
         * every decoded character is finally masked with 0x359a.
         */
        private fun decodePairs(length: Int, text: String?, shift: Byte): String {
            // Pairs of input characters are mapped through the decoded table, using its row and
            // column positions, and shift is subtracted from characters that bypass the table.
            val chars = text?.toCharArray()
            val state = CipherState()
            // The table is rebuilt through the cached method on every call, one invocation per
            // entry.
            val table = charTable?.let { source ->
                CharArray(source.size) { index ->
                    invokeCached(
                        1435528416, 933, 58112.toChar(), 52, { decodeName(0, 0, 1) },
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
                        source[index].code
                    ) as Char
                }
            }
            // key is the row width, so a character at row r and column c sits at r * key + c.
            val key = (invokeCached(
                1435528416, 933, 58112.toChar(), 52, { decodeName(0, 0, 1) },
                arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
                charKey.code
            ) as Char).code
            val out = CharArray(length)
            val pairLength: Int
            // For an odd length such as 13, pairLength is 12; the last character at index 12 only
            // has shift subtracted, and the pairs start at indexes 0, 2, ..., 10.
            if (length % 2 != 0) {
                pairLength = length - 1
                out[pairLength] = (chars!![pairLength].code - shift).toChar()
            } else {
                pairLength = length
            }
            // A length of 1 leaves pairLength 0 and skips the pair loop.
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val index = state.index
                    val first = chars!![index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // Equal pairs bypass the table, so each of their characters only has shift
                    // subtracted.
                    if (first == second) {
                        out[index] = (first.code - shift).toChar()
                        out[index + 1] = (second.code - shift).toChar()
                    } else {
                        // This call fills the row and column fields of state for both characters
                        // and returns a position, which is compared with the second column.
                        val position = invokeCached(
                            -1396285159, 2640, 7989.toChar(), 44, { decodeName(0, 0, 0) },
                            arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            ),
                            state, state, key, state, state, key, state, state, key, state, state, key, state
                        ) as Int
                        val secondColumn = state.secondColumn
                        if (position == secondColumn) {
                            val firstPosition = invokeCached(
                                621282100, 166, 0.toChar(), 34, { "" },
                                arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                ),
                                state, state, key, key, state, state, key, key, state, key, state
                            ) as Int
                            // Row-major index: with key 5, row 2 and column 3 give 13.
                            val secondPosition = state.secondRow * key + state.secondColumn
                            val current = state.index
                            out[current] = table!![firstPosition]
                            out[current + 1] = table[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: both characters move one column to the left
                                val firstColumn = (state.firstColumn + key - 1) % key
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + key - 1) % key
                                state.secondColumn = shiftedSecondColumn
                                val current = state.index
                                out[current] = table!![firstRow * key + firstColumn]
                                out[current + 1] = table[secondRow * key + shiftedSecondColumn]
                            } else {
                                // Different rows: the columns are swapped
                                val secondPosition = secondRow * key + state.firstColumn
                                val current = state.index
                                out[current] = table!![firstRow * key + secondColumn]
                                out[current + 1] = table[secondPosition]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // The XOR covers every output character, including the odd last one and equal pairs.
            for (i in 0 until length) {
                out[i] = (out[i].code xor 0x359a).toChar()
            }
            return String(out)
        }

        /** Builds the name of a hidden method for [decodePairs] from [encodedStrings]. */
        private fun decodeName(offset: Short, count: Byte, seed: Int): String {
            // A running difference like decodeSequenceName, but the index advances in steps of 4
            // per offset and the seed is scaled by 4.
            var index = offset * 4 + 4
            val bytes = encodedStrings
            // Both callers pass count 0, so the length is 1 and the first byte, which depends only
            // on seed, is returned before any table read.
            val length = 1 - count * 4
            var value = 102 - seed * 4
            val out = ByteArray(length)
            var position = 0
            // With no table, the start value moves down by the length and the index moves forward
            // by one.
            if (bytes == null) {
                index++
                value = -length + value
            }
            while (true) {
                out[position] = value.toByte()
                if (++position == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val next = bytes!![index]
                index++
                value = -next + value
            }
        }
    }
}
