/*
 * Collects SDK log lines and events, writes the lines to a local log file, and stores encrypted
 * events for upload in batches. Calls such as log, track, send and logClosure build a LogEvent
 * through postEvent, which stamps it with the session and context values, checks it against the
 * current filter and puts it on eventQueue. One background thread serialises each queued event,
 * encrypts it through NativeLibWrapper and stores it in RecordStore. A second thread drains
 * RecordStore page by page, decrypts the entries, corrects their timestamps by an NTP offset,
 * uploads them, and deletes a page only once it has been handled. A third thread appends lines
 * from fileLogQueue to the log file, and resetLogFile replaces that thread. The private decoders
 * build thread names, separators and a charset name at run time through static methods found by
 * reflection and cached in ReflectionCache.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.OzLogging
import java.io.BufferedWriter
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.text.DateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.GsonProvider

internal object EventLogger {
    // Tables and keys used by the string decoders below.
    private val nameBytes = byteArrayOf()
    private val charTable = charArrayOf()
    private val decoderKey = -789469673
    private val writerNameBytes = byteArrayOf()
    private val writerNameSeed = 229
    private val writerDecoderKey = -789469549

    /**
     * Both context values are copied into each LogEvent when postEvent builds it, so a change only
     * affects events posted afterwards, not ones already queued.
     */
    private var primaryContext: String? = null
    private var secondaryContext: String? = null
    /**
     * Held so resetLogFile can interrupt and join the running writer; each startFileWriter call
     * replaces it.
     */
    private var fileWriterThread: Thread? = null

    /**
     * With java.text.DateFormat constants, 3 is SHORT for the date and 2 is MEDIUM for the time,
     * in the default locale; the file writer formats each line's timestamp with it.
     */
    @JvmStatic
    val dateFormat: DateFormat = DateFormat.getDateTimeInstance(3, 2)

    /**
     * An unbounded queue of (tag, line) pairs, so log never blocks on put; the file writer thread
     * is its consumer.
     */
    @JvmStatic
    val fileLogQueue = LinkedBlockingQueue<Pair<String, String>>()

    /**
     * Unbounded; postEvent fills it and the encryption thread in init drains it.
     */
    @JvmStatic
    val eventQueue = LinkedBlockingQueue<LogEvent>()

    /**
     * Replaced by setLogging; log and postEvent read it on every call, for allowFileLogging and
     * journalObserver.
     */
    private var logging = OzLogging()
    /**
     * Starts as DEFAULT; postEvent checks every event against it unless the event is forced.
     */
    private var eventFilter: EventFilter = EventFilter.DEFAULT

    /**
     * A fresh random UUID is generated when the object is initialised, and it is copied into every
     * event; it is public and mutable, so callers can start a new session id.
     */
    @JvmStatic
    var sessionId: String = UUID.randomUUID().toString()

    init {
        // startFileWriter is shared with resetLogFile, which calls it again to start a fresh
        // writer.
        startFileWriter()
        // Encrypts queued states and hands them to the event storage.
        thread(
            name = decodeString(
                true,
                13 - Gravity.getAbsoluteGravity(0, 0),
                "",
                (Process.myTid() shr 22) + 105,
                21 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            ).intern()
        ) {
            // Runs for the life of the process; take blocks while no event is queued.
            while (true) {
                val logEntry = eventQueue.take()
                // A failure in serialising, encrypting or storing is swallowed, and that event is
                // dropped rather than retried.
                runCatching {
                    val json = GsonProvider.gson().toJson(logEntry)
                    // Flag 0 is Base64.DEFAULT. The JSON is Base64-encoded before encryption, and
                    // the cipher output is Base64-encoded again, so the stored record is plain
                    // text.
                    val data = Base64.encode(json.toByteArray(Charsets.UTF_8), 0)
                    val encrypted = Base64.encode(NativeLibWrapper.encryptLogData(data), 0)
                    // The record is stored under the event's device-clock timestamp; the NTP
                    // correction is applied only when it is read back for upload.
                    RecordStore.insertRecord(logEntry.timestamp, String(encrypted, Charsets.UTF_8))
                }
            }
        }

        // Uploads stored events in batches, then waits before polling again.
        thread(
            name = decodeString(
                false,
                4 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                "",
                Drawable.resolveOpacity(0, 0) + 102,
                TextUtils.indexOf("", '0', 0) + 12
            ).intern()
        ) {
            // The first drain cycle starts two seconds after initialisation.
            Thread.sleep(2000L)
            while (true) {
                // Reset at the start of each cycle, so the offset is fetched at most once per
                // cycle and shared by every page uploaded in it.
                var clockOffset: Long? = null
                do {
                    // A load failure is treated like an empty store: the inner loop ends and the
                    // thread waits 30 seconds.
                    val batch = runCatching { RecordStore.loadPages() }.getOrNull()
                    var hasMore = false
                    if (batch != null && batch.pages.isNotEmpty()) {
                        // NtpClock.getTimeOffset is only called once a non-empty page arrives, so
                        // an empty store costs no time request.
                        val offset = clockOffset ?: NtpClock.getTimeOffset()
                        clockOffset = offset
                        val states = batch.pages.mapNotNull { entry ->
                            try {
                                val encrypted = Base64.decode(entry, 0)
                                val decoded = Base64.decode(NativeLibWrapper.decryptLogData(encrypted), 0)
                                val restored = GsonProvider.gson()
                                    .fromJson(String(decoded, Charsets.UTF_8), LogEvent::class.java)
                                // The offset is added to the sent copy only; for example, a stored
                                // timestamp of 1000 with an offset of 250 is uploaded as 1250.
                                restored.copy(timestamp = restored.timestamp + offset)
                            } catch (e: Exception) {
                                // Entries that cannot be decrypted or parsed are skipped.
                                null
                            }
                        }
                        // If every entry in the page fails to decode, states is empty and counts
                        // as uploaded, so the page is deleted without a request instead of being
                        // loaded again every cycle.
                        val uploaded = states.isEmpty() || uploadEvents(states)
                        if (uploaded) {
                            // Only a handled page is deleted, via its cursor; after a failed
                            // upload the page stays and is retried in the next cycle.
                            runCatching { RecordStore.deleteRecord(batch.cursor) }
                        }
                        // Draining continues without a pause only while uploads succeed and
                        // RecordStore reports more pages; otherwise the thread sleeps.
                        hasMore = uploaded && batch.hasMore
                    }
                } while (hasMore)
                // 30 seconds pass between drain cycles.
                Thread.sleep(30000L)
            }
        }
    }

    // Writes queued log lines to the log file until interrupted.
    private fun startFileWriter() {
        // The thread name is built at run time by decodeFromTable.
        fileWriterThread = thread(name = decodeFromTable("", false, intArrayOf()).intern()) {
            // The file is opened lazily on the first line and then reused until the thread ends.
            var output: Pair<BufferedWriter, FileDescriptor>? = null
            try {
                while (true) {
                    // take blocks while the queue is empty; an interrupt from resetLogFile is
                    // thrown here as InterruptedException, which ends the loop.
                    val (tag, message) = fileLogQueue.take()
                    // If opening fails, output stays null, this line is dropped, and the open is
                    // tried again on the next line.
                    if (output == null) {
                        output = runCatching {
                            // FileOutputStream without an append flag truncates an existing file,
                            // so each new writer thread starts the file over on its first line.
                            val stream = FileOutputStream(MediaFiles.getStorageFile())
                            BufferedWriter(OutputStreamWriter(stream)) to stream.fd
                        }.getOrNull()
                    }
                    output?.let { (writer, descriptor) ->
                        runCatching {
                            // The time is taken when the line is written, not when it was queued.
                            val time = dateFormat.format(Date())
                            // The separator between the time and the tag is built at run time for
                            // each line.
                            val timeSeparator = decodeWriterString(
                                false,
                                2 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                                "\u0000\u0000",
                                166 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                TextUtils.indexOf("", '0', 0, 0) + 3
                            ).intern()
                            // The separator between the tag and the message, built the same way.
                            val tagSeparator = decodeWriterString(
                                false,
                                -TextUtils.lastIndexOf("", '0', 0, 0),
                                "",
                                179 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (ViewConfiguration.getTapTimeout() shr 16) + 2
                            ).intern()
                            // Each file line is time, separator, tag, separator, message.
                            writer.write(time + timeSeparator + tag + tagSeparator + message)
                            writer.newLine()
                            // flush followed by sync pushes every line to storage before the next
                            // take, at the cost of one disk sync per line.
                            writer.flush()
                            descriptor.sync()
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // Interrupted by resetLogFile: stop writing.
            }
        }
    }

    /**
     * Takes effect for events posted afterwards; events already queued are not re-checked.
     */
    @JvmStatic
    fun setEventFilter(filter: EventFilter) {
        eventFilter = filter
    }

    @JvmStatic
    fun setPrimaryContext(value: String?) {
        primaryContext = value
    }

    @JvmStatic
    fun setSecondaryContext(value: String?) {
        secondaryContext = value
    }

    /**
     * tag only decides the file entry and whether the event is skipped; the event payload carries
     * the message with its thread prefix.
     */
    @JvmStatic
    fun log(tag: String, message: String) {
        // The separator between the thread description and the message is built at run time.
        val separator = decodeString(
            true,
            TextUtils.getTrimmedLength("") + 1,
            "",
            65 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            Color.green(0) + 2
        ).intern()
        // Thread.toString includes the thread's name, priority and group; the same prefixed text
        // is used for the file line and the event.
        val debugLog = "${Thread.currentThread()}$separator$message"
        // A file line is queued only while the current OzLogging allows file logging; the event
        // below is posted either way.
        if (logging.allowFileLogging) {
            fileLogQueue.put(tag to debugLog)
        }
        // Lines with this one tag, built at run time, are kept out of the event journal, though
        // they still reach the file when file logging is allowed.
        val skippedTag = decodeString(
            false,
            Gravity.getAbsoluteGravity(0, 0) + 4,
            "",
            112 - KeyEvent.keyCodeFromString(""),
            TextUtils.getOffsetBefore("", 0) + 6
        ).intern()
        if (tag != skippedTag) {
            // Posted unforced, so the LOG filter check applies.
            postEvent(LogEvent.Type.LOG, LogEvent.Payload(message = debugLog))
        }
    }

    /**
     * Maps the enum type to its string value; force defaults to false, so only callers that pass
     * true bypass the filter.
     */
    @JvmStatic
    internal fun postEvent(
        type: LogEvent.Type,
        payload: LogEvent.Payload,
        timestamp: Long? = null,
        force: Boolean = false
    ) = postEvent(type.value, payload, timestamp, force)

    /**
     * Each event gets a random UUID id and the given timestamp, or the current wall-clock
     * milliseconds when none is given.
     */
    private fun postEvent(type: String, payload: LogEvent.Payload, timestamp: Long?, force: Boolean) {
        val event = LogEvent(
            UUID.randomUUID().toString(),
            timestamp ?: System.currentTimeMillis(),
            type,
            payload,
            sessionId,
            primaryContext,
            secondaryContext
        )
        // The filter category comes from the type string: LOG and CLOSURE have their own, and
        // every other type, such as the network keys from sendEvent, falls under DEFAULT.
        val filter = when (event.type) {
            LogEvent.Type.LOG.value -> EventFilter.LOG
            LogEvent.Type.CLOSURE.value -> EventFilter.CLOSURE
            else -> EventFilter.DEFAULT
        }
        // A rejected event is neither observed nor queued; an accepted one is passed to
        // journalObserver as its toString text before it is queued.
        if (force || eventFilter.accepts(filter)) {
            logging.journalObserver?.update(event.toString())
            eventQueue.put(event)
        }
    }

    /**
     * Replaces the whole configuration; log and postEvent read it on their next call.
     */
    @JvmStatic
    fun setLogging(logging: OzLogging) {
        this.logging = logging
    }

    // An error line (e.g. a failed media export) goes to the event journal as a log event.
    @JvmStatic
    fun logError(message: String) {
        postEvent(LogEvent.Type.LOG, LogEvent.Payload(message = message))
    }

    // A tracked event with what it found (e.g. the certificate that matched a pin).
    @JvmStatic
    fun track(type: LogEvent.Type, info: LogEvent.Info) {
        postEvent(type, LogEvent.Payload(info = info))
    }

    // A network event of MetricsInterceptor: a request sent or a response received.
    @JvmStatic
    fun sendEvent(type: LogEvent.EventType, metadata: LogEvent.UserAuthMetadata) {
        postEvent(type.key, LogEvent.Payload(metadata = metadata), null, false)
    }

    // A failed request of MetricsInterceptor, with what the server answered.
    @JvmStatic
    fun reportError(message: String?, details: LogEvent.UserAuthMetadata.ErrorDetails) {
        postEvent(LogEvent.EventType.ERROR.key, LogEvent.Payload(message = message, errorDetails = details), null, false)
    }

    // A step of a liveness session (LivenessController), at [timestamp] when given.
    @JvmStatic
    fun send(type: LogEvent.EventType, payload: LogEvent.Payload, timestamp: Long? = null) {
        // Without a timestamp the event is stamped with the current time; unforced, so it falls
        // under the DEFAULT filter.
        postEvent(type.key, payload, timestamp, false)
    }

    /**
     * Both arguments are optional; the event is checked against the CLOSURE filter.
     */
    @JvmStatic
    fun logClosure(message: String? = null, reason: LogEvent.Payload.ClosureReason? = null) {
        postEvent(LogEvent.Type.CLOSURE, LogEvent.Payload(message = message, closureReason = reason))
    }

    // Blocks until the upload reports success or failure.
    private fun uploadEvents(events: List<LogEvent>): Boolean {
        // A one-slot queue is the handoff between the callback and the waiting thread.
        val outcome = ArrayBlockingQueue<Boolean>(1)
        // Called on the uploader thread, which waits here for the whole request; only onSuccess
        // yields true.
        OzLivenessSDK.service.uploadEvents(events, object : StatusListener<Unit> {
            private fun complete(success: Boolean) {
                outcome.put(success)
            }

            override fun onSuccess(result: Unit) {
                complete(true)
            }

            override fun onError(error: OzException) {
                complete(false)
            }
        })
        // take blocks until one of the two callbacks has put its result.
        return outcome.take()
    }

    /**
     * The steps run in order: detach the writer, interrupt it, and join so it has stopped before
     * the file is deleted, then start a new writer. Lines queued meanwhile stay in fileLogQueue
     * and go to the new file. A failed delete is ignored.
     */
    fun resetLogFile() {
        val writer = fileWriterThread
        fileWriterThread = null
        if (writer != null) {
            writer.interrupt()
            writer.join()
        }
        runCatching { MediaFiles.getStorageFile().delete() }
        startFileWriter()
    }

    /**
     * The whole file is read into memory and decoded with a charset named at run time; any
     * failure, including a missing file, returns an empty string.
     */
    fun readLogFile(): String {
        return runCatching {
            val charsetName = decodeFromTable("", true, intArrayOf()).intern()
            String(MediaFiles.getStorageFile().readBytes(), Charset.forName(charsetName))
        }.getOrDefault("")
    }

    // Decodes a string by shifting, transforming, rotating and optionally reversing its characters.
    private fun decodeString(reverse: Boolean, rotation: Int, source: String?, offset: Int, length: Int): String {
        // A null source makes chars!! throw NullPointerException as soon as length is positive.
        val chars = source?.toCharArray()
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            state.current = chars!![position]
            result[position] = (offset + state.current.code).toChar()
            try {
                // The method is looked up once and kept in ReflectionCache.values under a fixed
                // key. decodeWriterString uses the same keys, so whichever decoder runs first
                // fills the slot for both.
                var method = ReflectionCache.values[1226702474]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 1252,
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        36 - TextUtils.getOffsetAfter("", 0)
                    ) as Class<*>
                    method = owner.getMethod(
                        decodeName(52, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.values[1226702474] = method
                }
                // invoke with a null receiver calls a static method; its boxed result is cast to
                // Char.
                result[position] = (method as Method).invoke(null, result[position].code, decoderKey) as Char
            } catch (e: Throwable) {
                // Reflection wraps errors thrown by the invoked method in
                // InvocationTargetException; rethrowing the cause surfaces the original error.
                throw e.cause ?: e
            }
            try {
                var method = ReflectionCache.values[76565688]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        1210 - TextUtils.lastIndexOf("", '0'),
                        (Process.myTid() shr 22).toChar(),
                        TextUtils.indexOf("", '0', 0) + 42
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values[76565688] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // A left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab". A rotation of
        // zero or less skips the step.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        // reversed[i] takes result[length - 1 - i], so the last character comes first.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                try {
                    var method = ReflectionCache.values[76565688]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1212 - AudioTrack.getMaxVolume().compareTo(0.0f),
                            (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1).toChar(),
                            41 - Color.blue(0)
                        ) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.values[76565688] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        return String(result)
    }

    // Decodes a string from the character table, using the source bytes as a mask.
    private fun decodeFromTable(source: String?, reverse: Boolean, params: IntArray): String {
        val mask = source?.toByteArray(charset(""))
        val state = CipherState()
        // params holds, in order, start, length, shift and rotation.
        val start = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        val table = charTable
        val decodedTable = CharArray(table.size)
        // The whole table is passed through a reflected static (int) method, one character at a
        // time, before the slice is taken.
        for (i in table.indices) {
            try {
                var method = ReflectionCache.values[782941219]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        Color.blue(0) + 2166,
                        (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                        (Process.myTid() shr 22) + 51
                    ) as Class<*>
                    method = owner.getMethod(
                        decodeName((-nameBytes[2]).toByte().toInt(), 0, 0),
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.values[782941219] = method
                }
                decodedTable[i] = (method as Method).invoke(null, table[i].code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        var chars = CharArray(length)
        // Copies length characters starting at start from the decoded table.
        System.arraycopy(decodedTable, start, chars, 0, length)
        if (mask != null) {
            val decoded = CharArray(length)
            state.index = 0
            var previous = '\u0000'
            while (state.index < length) {
                val position = state.index
                if (mask[position] == 1.toByte()) {
                    try {
                        var method = ReflectionCache.values[958688991]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1128 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (2809 - View.resolveSize(0, 0)).toChar(),
                                47 - PointF.length(0.0f, 0.0f).compareTo(0.0f)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(33, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.values[958688991] = method
                        }
                        decoded[position] = (method as Method).invoke(null, chars[position].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    try {
                        var method = ReflectionCache.values[446475258]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 243,
                                TextUtils.indexOf("", "", 0).toChar(),
                                52 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
                            ) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.values[446475258] = method
                        }
                        decoded[position] = (method as Method).invoke(null, chars[position].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Chains the outputs: each position depends on the one decoded before it.
                previous = decoded[state.index]
                try {
                    var method = ReflectionCache.values[2132729809]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            582 - View.getDefaultSize(0, 0),
                            (1 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 49
                        ) as Class<*>
                        method = owner.getMethod(decodeName(31, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.values[2132729809] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = decoded
        }
        // The same left rotation as in decodeString, applied after masking.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - rotation, rotation)
            System.arraycopy(copy, rotation, chars, 0, length - rotation)
        }
        // Unlike decodeString, this reversal advances state.index itself.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = chars[length - state.index - 1]
                state.index++
            }
            chars = reversed
        }
        // Subtracts shift from every character after rotation and reversal; for example, a shift
        // of 3 turns 'd' into 'a'.
        if (shift > 0) {
            state.index = 0
            while (state.index < length) {
                chars[state.index] = chars[state.index] - shift
                state.index++
            }
        }
        return String(chars)
    }

    // Builds a reflective method name from the name bytes.
    private fun decodeName(value: Int, count: Short, start: Int): String {
        val length = 1 - count * 2
        var position = 3 - start * 2
        var current = value + 66
        val bytes = nameBytes
        val result = ByteArray(length)
        var index = 0
        while (true) {
            position++
            result[index] = current.toByte()
            if (++index == length) {
                // ISO-8859-1 maps each byte to the character with the same unsigned value.
                return String(result, Charsets.ISO_8859_1)
            }
            current = -bytes[position] + current
        }
    }

    // Same scheme as decodeString, keyed for the file writer.
    private fun decodeWriterString(reverse: Boolean, rotation: Int, source: String?, offset: Int, length: Int): String {
        val chars = source?.toCharArray()
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            state.current = chars!![position]
            result[position] = (offset + state.current.code).toChar()
            try {
                var method = ReflectionCache.values[1226702474]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 1252,
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 36
                    ) as Class<*>
                    val first: Byte = 0
                    // first is 0 and second is -1, so the count passed is 0 and the name is one
                    // byte long.
                    val second = (first - 1).toByte()
                    method = owner.getMethod(
                        decodeWriterName(first.toInt(), second.toInt(), (second + 1).toByte()),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.values[1226702474] = method
                }
                result[position] = (method as Method).invoke(null, result[position].code, writerDecoderKey) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                var method = ReflectionCache.values[76565688]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 1211,
                        (AudioTrack.getMaxVolume().compareTo(0.0f) - 1).toChar(),
                        41 - KeyEvent.getDeadChar(0, 0)
                    ) as Class<*>
                    // 229 and 3 gives 1, so second is -1 and the count passed is again 0.
                    val first = (writerNameSeed and 3).toByte()
                    val second = (-first).toByte()
                    method = owner.getMethod(
                        decodeWriterName(first.toInt(), second.toInt(), (second + 1).toByte()),
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.values[76565688] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                try {
                    var method = ReflectionCache.values[76565688]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 1211,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            41 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)
                        ) as Class<*>
                        val first = (writerNameSeed and 3).toByte()
                        val second = (-first).toByte()
                        method = owner.getMethod(
                            decodeWriterName(first.toInt(), second.toInt(), (second + 1).toByte()),
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.values[76565688] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        return String(result)
    }

    // Builds a reflective method name from the writer's name bytes.
    private fun decodeWriterName(value: Int, start: Int, count: Byte): String {
        val length = 1 - count * 2
        val bytes = writerNameBytes
        var current = 118 - value * 52
        var position = start + 4
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        while (true) {
            result[index] = current.toByte()
            if (index == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            position++
            current = -bytes[position] + current
            index++
        }
    }
}
