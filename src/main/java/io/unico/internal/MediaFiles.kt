/*
 * Manages files in app-private directories. It saves one bitmap as a JPEG, zips several bitmaps,
 * creates and copies into a cache-style directory, extracts an encrypted asset, clears
 * directories, and reduces a video's frame rate to 15 fps with media3 Transformer. Directory names
 * and file extensions come from decodeString and are resolved through Context.getDir, which
 * creates the directory when it is absent. reduceFrameRate and clearWorkDirectory both go through
 * dispatch, where the sum of two integers picks the branch. The frame-rate branch finishes when
 * FrameDropListener resumes the caller. The counters below are shared by all callers and change as
 * calls pass through.
 */
package io.unico.internal

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.FrameDropEffect
import androidx.media3.transformer.DefaultMuxer
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.Transformer
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache

object MediaFiles {

    private var nameTable: ByteArray? = null
    private var nameTableKey: Int = 0
    /**
     * stringSeed supplies the position argument of one decodeBytes call in extractAsset.
     */
    private var stringSeed: Int = 0
    /**
     * cipherKeyByte and cipherKeyLong are passed to XorMaskA.mask together with the key copy in
     * decryptStream.
     */
    private var cipherKeyByte: Byte = 0
    private var cipherKeyLong: Long = 0L
    /**
     * Second argument of the per-char transform in decodeString.
     */
    private var charKey: Int = 0
    /**
     * Source for the bytes decodeBytes accumulates and for several values extractAsset reads
     * directly, the highest index being 38, so extractAsset needs at least 39 entries here.
     */
    private var stringData: ByteArray? = null

    // Counters mixed into the control flow; some of their values lead into throwing branches.
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    private var flowCounter: Int = 0
    private var flowState: Int = 0

    /**
     * Order matters: the counters are reset before initCipherKey reads flowCounter. With
     * flowCounter 0, initCipherKey leaves flowState at 65, so next below is 96, which is even, and
     * the branch is not taken.
     */
    init {
        initNameTable()
        decodeCounter = 0
        decodeState = 1
        flowCounter = 0
        flowState = 1
        initStringData()
        initCharKey()
        initCipherKey()
        val next = flowState + 31
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string: shifts and maps every char, then optionally rotates and reverses the result.
    private fun decodeString(length: Int, reverse: Boolean, offset: Int, rotation: Int, encoded: String?, out: Array<Any?>) {
        // Builds length chars. Each source char plus offset goes through the cached transform with
        // charKey. The array is then rotated left by rotation when rotation > 0, and reversed when
        // reverse is set. For 'abcde' and rotation 2 the rotation gives 'cdeab'. When length > 0,
        // encoded must be non-null and hold at least length chars. rotation must not exceed
        // length, or System.arraycopy throws IndexOutOfBoundsException.
        var counter = decodeCounter
        val next = counter + 105
        decodeState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        val source: CharArray?
        if (encoded == null) {
            source = null
        } else {
            counter += 45
            decodeState = counter % 128
            if (counter % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            source = encoded.toCharArray()
        }
        // cursor.index moves forward only through the cached advance method called with cursor,
        // and both loops end only once it reaches length.
        val cursor = CipherState()
        var chars = CharArray(length)
        cursor.index = 0
        try {
            while (cursor.index < length) {
                val index = cursor.index
                cursor.current = source!![index]
                chars[index] = (offset + cursor.current.code).toChar()
                val methods = ReflectionCache.values
                var transform = methods[1226702474]
                if (transform == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.loadClass(
                        1252 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        36 - TextUtils.getCapsMode("", 0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    transform = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[1226702474] = transform
                }
                chars[index] = (transform as Method).invoke(null, chars[index].code, charKey) as Char
                var advance = methods[76565688]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(
                        View.resolveSize(0, 0) + 1211,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        (Process.myTid() shr 22) + 41
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[76565688] = advance
                }
                (advance as Method).invoke(null, cursor, cursor)
            }
            if (rotation > 0) {
                cursor.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // The first rotation chars go to the tail and the rest to the front, which gives a
                // left rotation by rotation places.
                System.arraycopy(copy, 0, chars, length - cursor.rotation, cursor.rotation)
                System.arraycopy(copy, cursor.rotation, chars, 0, length - cursor.rotation)
            }
            if (reverse) {
                // Reversal runs after the rotation, so with both set, 'abcde' and rotation 2 give
                // 'baedc'.
                val reversed = CharArray(length)
                cursor.index = 0
                val nextReverse = decodeState + 51
                decodeCounter = nextReverse % 128
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    val methods = ReflectionCache.values
                    var advance = methods[76565688]
                    if (advance == null) {
                        val type = ReflectionCache.loadClass(
                            1211 - View.MeasureSpec.getSize(0),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            41 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[76565688] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                chars = reversed
            }
            out[0] = String(chars)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Writes bitmap as a quality-100 JPEG to a new file named by a random UUID plus a decoded
     * extension, in a decoded app directory. It returns the absolute path, or null when the
     * written file is empty. A FileNotFoundException from opening the stream propagates, and use
     * closes the stream even if compress throws.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val nameLength = 8 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val nameOffset = 222 - TextUtils.lastIndexOf("", '0', 0)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val dirName = arrayOfNulls<Any>(1)
        decodeString(nameLength, false, nameOffset, 1 - packedPositionForChild.compareTo(0L), "", dirName)
        val dir = context.getDir((dirName[0] as String).intern(), 0)
        val id = UUID.randomUUID().toString()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val extension = arrayOfNulls<Any>(1)
        decodeString(
            3 - TextUtils.indexOf("", '0'), false, 208 - TextUtils.indexOf("", '0', 0),
            zoomControlsTimeout.compareTo(0L), "", extension
        )
        val file = File(dir, id + (extension[0] as String).intern())
        FileOutputStream(file).use { output ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        }
        val path: String?
        if (file.length() <= 0L) {
            path = null
            flowCounter = (flowState + 125) % 128
        } else {
            flowCounter = (flowState + 95) % 128
            path = file.absolutePath
        }
        return path
    }

    /**
     * Writes extra + 4 bytes into out[0] as ISO-8859-1. The first byte is base + 97, and each
     * later one is value - b - 1, that is, the value plus the bitwise complement of the next
     * stringData byte. Bytes are read forward from index 38 - start, so extra + 3 entries from
     * there on must exist.
     */
    private fun decodeBytes(base: Short, extra: Short, start: Int, out: Array<Any?>) {
        var position = 38 - start
        val data = stringData
        val size = extra + 4
        var value = base + 97
        val bytes = ByteArray(size)
        val last = size - 1
        if (data == null) {
            value = last + -value - 1
            position++
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = data!![position]
            index++
            value = value + -b - 1
            position++
        }
    }

    // Runs the frame-rate reduction or the work directory cleanup, chosen by the given numbers.
    @JvmStatic
    @OptIn(markerClass = [UnstableApi::class])
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
        // The condition below equals first + second for every seed, bit by bit with wraparound, so
        // only the sum picks the branch. reduceFrameRate passes 1979876186 and -1979876186, whose
        // sum is 0, and takes the frame-rate path. clearWorkDirectory passes -1785177017 and
        // 1785177018, whose sum is 1, and takes the cleanup path.
        val notSecond = second.inv()
        val mixed = (second or (seed.inv() or first)).inv()
        val result: Any?
        if (first * 471 + second * 471 + (first or second) * -470 +
            ((first.inv() or notSecond).inv() or (notSecond or seed).inv() or mixed) * -470 +
            ((first or notSecond or seed).inv() or mixed) * 470 != 1
        ) {
            // Frame-rate branch: args[0] must be the media and args[1] the caller's continuation.
            val media = args[0] as OzAbstractMedia
            @Suppress("UNCHECKED_CAST")
            val continuation = args[1] as Continuation<OzAbstractMedia>
            val task: suspend () -> OzAbstractMedia = {
                withContext(Dispatchers.Main) {
                    // suspendCoroutine hands its continuation to FrameDropListener, which resumes
                    // it from onCompleted or onError; until then the task stays suspended.
                    suspendCoroutine<OzAbstractMedia> { transformed ->
                        val parent = media.getMediaFile().parent
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val prefix = arrayOfNulls<Any>(1)
                        FrameDropNames.decode(
                            200004907 - TextUtils.lastIndexOf("", '0'),
                            (22 - packedPositionForChild.compareTo(0L)).toByte(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) - 518950317,
                            -24 - Color.blue(0),
                            (-109 - Drawable.resolveOpacity(0, 0)).toShort(),
                            prefix
                        )
                        // The output lies next to the source file, named by the decoded prefix
                        // plus the source name, and is marked for deletion when the JVM exits.
                        val output = File(parent, (prefix[0] as String).intern() + media.getMediaFile().name)
                        output.deleteOnExit()
                        val uri = Uri.fromFile(media.getMediaFile())
                        val item = MediaItem.fromUri(uri)
                        // The edit has no audio processors and a single FrameDropEffect with a 15
                        // fps target.
                        val editedItem = EditedMediaItem.Builder(item)
                            .setEffects(
                                Effects(
                                    ArrayList<AudioProcessor>(),
                                    listOf(FrameDropEffect.createDefaultFrameDropEffect(15.0f))
                                )
                            ).build()
                        val context = OzLivenessSDK.requireContext
                        // Built and started inside withContext(Dispatchers.Main), so Transformer
                        // runs on a thread with a Looper, which it requires.
                        Transformer.Builder(context).setMuxerFactory(DefaultMuxer.Factory(3000L))
                            .addListener(FrameDropListener(media, output, transformed))
                            .build().start(editedItem, output.absolutePath)
                    }
                }
            }
            // Returns COROUTINE_SUSPENDED while the export runs, or the media if the task
            // completes at once; reduceFrameRate passes this value straight back to
            // suspendCoroutineUninterceptedOrReturn.
            result = task.startCoroutineUninterceptedOrReturn(continuation)
            flowState = (flowCounter + 69) % 128
        } else {
            // Cleanup branch: clearWorkDirectoryImpl reads args[1] as a Context.
            result = clearWorkDirectoryImpl(args)
        }
        return result
    }

    /**
     * Applies XorMaskA.mask to a copy of key, so the array passed in is not handed to mask. Round
     * keys come from rounds through AesTables.unpackBits, and stream is wrapped in a
     * BlockDecryptingInputStream configured by mode, then in a NonMarkableInputStream.
     */
    private fun decryptStream(stream: InputStream, rounds: Int, mode: Int, key: ByteArray): InputStream {
        val length = key.size
        val keyCopy = ByteArray(length)
        System.arraycopy(key, 0, keyCopy, 0, length)
        XorMaskA.mask(keyCopy, cipherKeyByte, cipherKeyLong)
        val roundKeys = AesTables.unpackBits(rounds)
        val decrypted = NonMarkableInputStream(BlockDecryptingInputStream(stream, mode, keyCopy, roundKeys))
        flowState = (flowCounter + 115) % 128
        return decrypted
    }

    /**
     * Deletes the decoded work directory recursively and wraps the outcome in a Result. It gives
     * true or false from deleteRecursively, null when the path is missing or not a directory, and
     * a failure for any exception thrown inside runCatching.
     */
    private fun clearWorkDirectoryImpl(args: Array<Any?>): Result<Boolean?> {
        val context = args[1] as Context
        flowState = (flowCounter + 89) % 128
        val result = runCatching {
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val dirName = arrayOfNulls<Any>(1)
            decodeString(
                8 - KeyEvent.getDeadChar(0, 0), false, zoomControlsTimeout.compareTo(0L) + 222,
                2 - (ViewConfiguration.getDoubleTapTimeout() shr 16), "", dirName
            )
            val directory = context.getDir((dirName[0] as String).intern(), 0)
            var isDirectory = false
            if (directory.exists() && directory.isDirectory) {
                flowCounter = (flowState + 13) % 128
                isDirectory = true
            }
            val target: File?
            if (isDirectory) {
                val next = flowState + 91
                flowCounter = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                target = directory
            } else {
                target = null
            }
            var deleted: Boolean? = null
            if (target != null) {
                flowCounter = (flowState + 73) % 128
                deleted = target.deleteRecursively()
            }
            deleted
        }
        val next = flowCounter + 113
        flowState = next % 128
        if (next % 2 == 0) {
            1 / 0
        }
        return result
    }

    /**
     * Returns a file in a decoded app directory opened with MODE_APPEND, creating the directory
     * and the file when absent. A file larger than 20,000,000,000 bytes is deleted and recreated
     * empty, so it is reset instead of growing past that size.
     */
    @JvmStatic
    fun getStorageFile(): File {
        flowCounter = (flowState + 47) % 128
        val context = OzLivenessSDK.requireContext
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val dirName = arrayOfNulls<Any>(1)
        decodeString(
            elapsedRealtimeNanos.compareTo(0L) + 3, true, 228 - currentThreadTimeMillis.compareTo(-1L),
            1 - Color.blue(0), "", dirName
        )
        val dir = context.getDir((dirName[0] as String).intern(), Context.MODE_APPEND)
        if (!dir.exists()) {
            val next = flowCounter + 69
            flowState = next % 128
            if (next % 2 == 0) {
                dir.mkdir()
                throw NullPointerException()
            }
            dir.mkdir()
        }
        val fileName = arrayOfNulls<Any>(1)
        decodeString(
            14 - TextUtils.indexOf("", '0'), false, 218 - Color.blue(0),
            TextUtils.indexOf("", "", 0) + 13, "", fileName
        )
        val file = File(dir, (fileName[0] as String).intern())
        if (file.length() > 20000000000L) {
            flowState = (flowCounter + 19) % 128
            file.delete()
        }
        if (!file.exists()) {
            flowState = (flowCounter + 111) % 128
            file.createNewFile()
        }
        return file
    }

    /**
     * Writes every bitmap as a JPEG entry, named by a fresh UUID plus a decoded extension, into a
     * new zip file in a decoded app directory. Any Exception while naming, opening or writing
     * returns null instead of the file, and an empty list yields a zip with no entries.
     */
    fun zipBitmaps(context: Context, list: List<Bitmap>): File? {
        val file = try {
            val dirName = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 5, true, View.getDefaultSize(0, 0) + 220,
                2 - (ViewConfiguration.getWindowTouchSlop() shr 8), "", dirName
            )
            val dir = context.getDir((dirName[0] as String).intern(), 0)
            val id = UUID.randomUUID().toString()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val extension = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.normalizeMetaState(0) + 4, true, zoomControlsTimeout.compareTo(0L) + 213,
                1 - TextUtils.indexOf("", ""), "", extension
            )
            File(dir, id + (extension[0] as String).intern())
        } catch (e: Exception) {
            return null
        }
        val stream = try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(file)))
        } catch (e: Exception) {
            return null
        }
        try {
            // Closing the zip stream through use finishes the archive and closes the last entry,
            // and putNextEntry closes the previous one, so no closeEntry call is needed.
            stream.use { zip ->
                val buffer = ByteArray(8192)
                for (bitmap in list) {
                    ByteArrayOutputStream().use { bytes ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                        val id = UUID.randomUUID().toString()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val extension = arrayOfNulls<Any>(1)
                        decodeString(
                            4 - (ViewConfiguration.getTapTimeout() shr 16), false,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 208,
                            ExpandableListView.getPackedPositionGroup(0L) + 1, "", extension
                        )
                        zip.putNextEntry(ZipEntry(id + (extension[0] as String).intern()))
                        BufferedInputStream(ByteArrayInputStream(bytes.toByteArray())).use { input ->
                            while (true) {
                                val read = input.read(buffer)
                                // read returns -1 at the end of the in-memory JPEG, which ends the
                                // copy for this entry.
                                if (read == -1) {
                                    break
                                }
                                flowCounter = (flowState + 35) % 128
                                zip.write(buffer, 0, read)
                            }
                        }
                    }
                }
            }
            val next = flowCounter + 49
            flowState = next % 128
            if (next % 2 == 0) {
                18 / 0
            }
            return file
        } catch (e: Exception) {
            return null
        }
    }

    /** A copy of [file], under the same name, in [createCacheFile]'s directory (not Context.cacheDir). */
    fun copy(context: Context, file: File): File = file.copyTo(createCacheFile(context, file.name), overwrite = true)

    /**
     * Returns a file with the given name in a decoded app directory, creating the directory and an
     * empty file when absent; an existing file is returned as it is, without truncation. The file
     * is marked for deletion at JVM exit. Because the target always exists already, copy has to
     * pass overwrite = true.
     */
    @JvmStatic
    fun createCacheFile(context: Context, name: String): File {
        val dirName = arrayOfNulls<Any>(1)
        decodeString(
            8 - ((Process.getThreadPriority(0) + 20) shr 6), false,
            226 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            TextUtils.indexOf("", "", 0, 0) + 2, "", dirName
        )
        val dir = context.getDir((dirName[0] as String).intern(), 0)
        if (!dir.exists()) {
            dir.mkdir()
            flowState = (flowCounter + 13) % 128
        }
        val file = File(dir, name)
        if (!file.exists()) {
            val next = flowCounter + 87
            flowState = next % 128
            if (next % 2 == 0) {
                file.createNewFile()
                throw NullPointerException()
            }
            file.createNewFile()
        }
        file.deleteOnExit()
        return file
    }

    /**
     * Sets the key values decryptStream uses; called from init with flowCounter 0, next is 65,
     * which is odd, so it returns.
     */
    private fun initCipherKey() {
        val counter = flowCounter
        flowState = (counter + 15) % 128
        cipherKeyLong = -6789250709968094133L
        cipherKeyByte = 124
        val next = counter + 65
        flowState = next % 128
        if (next % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Sets the byte table that decodeBytes and extractAsset read, and stringSeed.
     */
    private fun initStringData() {
        stringData = byteArrayOf()
        stringSeed = 35
    }

    /**
     * Called directly rather than through dispatch. Deletes its decoded directory recursively when
     * it exists and is a directory, giving true or false, null otherwise, and a failure Result for
     * exceptions inside runCatching.
     */
    fun clearTempDirectory(context: Context): Result<Boolean?> {
        flowCounter = (flowState + 31) % 128
        return runCatching {
            val dirName = arrayOfNulls<Any>(1)
            decodeString(
                8 - (ViewConfiguration.getTouchSlop() shr 8), false,
                ((Process.getThreadPriority(0) + 20) shr 6) + 225,
                TextUtils.indexOf("", "", 0, 0) + 2, "", dirName
            )
            val directory = context.getDir((dirName[0] as String).intern(), 0)
            var isDirectory = false
            if (directory.exists()) {
                val next = flowCounter + 65
                flowState = next % 128
                if (next % 2 == 0) {
                    val result = directory.isDirectory
                    37 / 0
                    if (result) {
                        isDirectory = true
                    }
                } else if (directory.isDirectory) {
                    isDirectory = true
                }
            }
            val target: File?
            if (!isDirectory) {
                target = null
            } else {
                flowState = (flowCounter + 75) % 128
                target = directory
            }
            target?.deleteRecursively()
        }
    }

    /**
     * first + second is 1 here, which selects dispatch's cleanup branch; the seed does not affect
     * the choice, and args[0] is not read on that branch.
     */
    fun clearWorkDirectory(context: Context): Result<Boolean?> {
        @Suppress("UNCHECKED_CAST")
        return dispatch(arrayOf<Any?>(this, context), -1785177017, 1785177018, System.identityHashCode(this)) as Result<Boolean?>
    }

    /**
     * Copies a decrypted asset into a new cache file named by a random UUID and a decoded
     * extension. The asset name, and the class and method that open it, come from decodeBytes over
     * stringData. The method is invoked reflectively on context.assets with that name. The input
     * passes through decryptStream and is copied fully into the file, and use closes the output
     * stream.
     */
    fun extractAsset(context: Context): File {
        val id = UUID.randomUUID().toString()
        val nameLength = KeyEvent.keyCodeFromString("") + 4
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val extension = arrayOfNulls<Any>(1)
        decodeString(nameLength, false, 198 - elapsedCpuTime.compareTo(0L), -MotionEvent.axisFromString(""), "", extension)
        val file = createCacheFile(context, id + (extension[0] as String).intern())
        FileOutputStream(file).use { output ->
            val assets: AssetManager = context.assets
            val data = stringData!!
            val nameStart = (-data[6]).toByte()
            val nameOffset = data[13]
            val assetName = arrayOfNulls<Any>(1)
            decodeBytes(nameStart.toShort(), (nameStart - 4).toByte().toShort(), nameOffset.toInt(), assetName)
            val name = assetName[0] as String
            flowState = (flowCounter + 107) % 128
            // Reflective failures arrive wrapped in InvocationTargetException; rethrowing the
            // cause gives the caller the exception from the opening call itself.
            val input = try {
                val classStart = data[13]
                val className = arrayOfNulls<Any>(1)
                decodeBytes(
                    classStart.toShort(), (classStart.toInt() or 0x1c).toByte().toShort(),
                    (stringSeed - 1).toByte().toInt(), className
                )
                val type = Class.forName(className[0] as String)
                val methodName = arrayOfNulls<Any>(1)
                decodeBytes(data[15].toShort(), data[13].toShort(), data[38].toInt(), methodName)
                type.getMethod(methodName[0] as String, String::class.java).invoke(assets, name) as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decrypted = decryptStream(
                input, -965993552 - TextUtils.indexOf("", '0', 0, 0),
                Process.getGidForName("") + 5,
                byteArrayOf()
            )
            decrypted.copyTo(output)
        }
        val next = flowState + 31
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return file
    }

    /**
     * Sets the key passed to the per-char transform in decodeString.
     */
    private fun initCharKey() {
        charKey = -789469597
    }

    /**
     * Suspends until the frame-rate export finishes and returns the reduced video, or the original
     * media when the export fails or writes an empty file. The two integers sum to 0, so dispatch
     * takes the frame-rate branch whatever the seed, including the truncated current time passed
     * here.
     */
    @JvmStatic
    @OptIn(markerClass = [UnstableApi::class])
    suspend fun reduceFrameRate(media: OzAbstractMedia): OzAbstractMedia =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dispatch(arrayOf<Any?>(media, continuation), 1979876186, -1979876186, System.currentTimeMillis().toInt())
        }

    /**
     * Builds a name of 1 - start * 4 bytes in ISO-8859-1, where base moves the start position and
     * extra changes the first byte. Every call passes start = 0, so each name has one byte and
     * nameTable is not read.
     */
    private fun decodeName(base: Short, start: Int, extra: Int, out: Array<Any?>) {
        val table = nameTable
        val size = 1 - start * 4
        var value = extra * 52 + 66
        var position = 4 - base * 2
        val bytes = ByteArray(size)
        val last = size - 1
        if (table == null) {
            value = last + position
            position++
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += table!![position]
            position++
        }
    }

    /**
     * Runs first in init so nameTable is assigned before decodeName is used.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableKey = 163
    }
}
