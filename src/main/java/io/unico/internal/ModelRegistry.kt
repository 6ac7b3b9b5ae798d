/*
 * Serves liveness action rules and their models from a private app directory, filling it from an
 * encrypted bundled asset or from a Base64 zip sent with podium rules. loadRules first checks that
 * the rules file and each file it references exist; if not, it decrypts the asset, unpacks the zip
 * into the directory and tries again. Gson then builds ActionRules, taking each ActionModel from a
 * referenced file or from the inline JSON. loadAllRules reads a stored rules file, or else a
 * table-cipher-decrypted asset, and splits it by top-level key. Zip entries and model file
 * references are resolved through resolveInModelsDir.
 */
package io.unico.internal

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.ABFlags
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Type
import java.util.zip.ZipInputStream

object ModelRegistry {

    /**
     * TABLE_KEY_BYTE and TABLE_KEY feed KeyScrambler for the table cipher; BLOCK_KEY is split into
     * two 32-bit words for the block cipher.
     */
    private const val TABLE_KEY_BYTE: Byte = -28
    private const val TABLE_KEY: Long = -9017178124354198363L
    private const val BLOCK_KEY: Long = -8141146350495968862L

    /**
     * Loads the rules of the given action. When the unpacked models are missing,
     * the bundled archive is unpacked first.
     */
    fun loadRules(context: Context, action: OzAction): ActionRules {
        return if (rulesAvailable(context, action)) {
            // The custom deserializer is registered so every ActionModel met while parsing
            // ActionRules goes through deserializeModel.
            val gson = GsonBuilder()
                .registerTypeAdapter(
                    ActionModel::class.java,
                    JsonDeserializer<ActionModel> { json, type, deserializationContext ->
                        deserializeModel(context, json, type, deserializationContext)
                    }
                )
                .create()

            val text = File(getModelsDir(context), action.rulesFileName + "").readText()
            val rules: ActionRules = gson.fromJson(text, ActionRules::class.java)
            rules
        } else {
            val inputStream = try {
                // The asset stream is obtained through reflection, which wraps failures in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // error.
                Class.forName("").getMethod("", String::class.java).invoke(context.assets, "") as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decrypted = openBlockCipherStream(inputStream, 1317708895, 8, 2, byteArrayOf())
            unpackModels(context, decrypted.readBytes())
            // The recursive call re-runs the availability check on the freshly unpacked files
            // before parsing.
            loadRules(context, action)
        }
    }

    /** True when the rules file and every file it references are unpacked. */
    private fun rulesAvailable(context: Context, action: OzAction): Boolean {
        val file = File(getModelsDir(context), action.rulesFileName + "")
        if (file.exists()) {
            // Group 1 of each match is taken as a referenced file name. A rules file with no
            // matches counts as available, because all on an empty sequence is true.
            return Regex("").findAll(file.readText())
                .map { it.groupValues[1] }
                .all { File(getModelsDir(context), it + "").exists() }
        }
        return false
    }

    private fun getModelsDir(context: Context): File = context.getDir("", Context.MODE_PRIVATE)

    private fun unpackModels(context: Context, bytes: ByteArray) {
        // generateSequence stops when nextEntry returns null; readBytes then reads only the
        // current entry's data.
        ZipInputStream(ByteArrayInputStream(bytes)).use { zipInputStream ->
            generateSequence { zipInputStream.nextEntry }
                .filter { it.name.endsWith("") }
                .forEach { entry ->
                    val file = resolveInModelsDir(context, entry.name.substringAfterLast(""))
                    // An existing file with the same name is overwritten, so a newer bundle
                    // replaces older models in place.
                    FileOutputStream(file).use { outputStream ->
                        outputStream.write(zipInputStream.readBytes())
                    }
                }
        }
    }

    /** A model may point to a separate file; otherwise it is read inline. */
    private fun deserializeModel(
        context: Context,
        json: JsonElement,
        type: Type,
        deserializationContext: JsonDeserializationContext
    ): ActionModel {
        // asJsonObject throws if the model JSON is not an object; a missing field yields null and
        // leads to inline parsing.
        val fileName = json.asJsonObject.get("")?.asString
        if (fileName != null) {
            val model: ActionModel? = GsonProvider.gson()
                .fromJson(resolveInModelsDir(context, fileName + "").readText(), ActionModel::class.java)
            // Gson returns null for empty input, so an empty referenced file falls back to the
            // inline JSON instead of returning null.
            if (model != null) {
                return model
            }
        }
        return GsonProvider.gson().fromJson(json, ActionModel::class.java)
    }

    private fun resolveInModelsDir(context: Context, name: String): File {
        val dir = getModelsDir(context).canonicalFile
        // Canonical paths collapse segments like ".." and symlinks, so a name such as "../x"
        // resolves outside dir and is rejected.
        val file = File(dir, name).canonicalFile
        if (!file.toPath().startsWith(dir.toPath())) {
            throw IllegalArgumentException("Model file is outside the models directory: $name")
        }
        return file
    }

    /**
     * Installs the models sent with the podium rules when their version is newer
     * than the installed one.
     */
    fun applyPodiumRules(rules: ABFlags.PodiumRules): Result<Unit> {
        val result = runCatching {
            val version = rules.version
            val sdk = OzLivenessSDK
            val installedVersion = getInstalledVersion(sdk.requireContext) ?: ""
            // Versions are compared as Strings, lexicographically; a version that is not greater
            // leaves the installed models untouched.
            if (version > installedVersion) {
                SdkLog.log("", "")
                val base64 = rules.base64
                // The payload is checked against the pattern before decoding, and a mismatch
                // throws inside runCatching, so it is logged and returned as a failure.
                if (!Regex("").matches(base64)) {
                    throw IllegalArgumentException("")
                }
                val context = sdk.requireContext
                val bytes: ByteArray = Base64.decode(rules.base64, Base64.NO_WRAP)
                unpackModels(context, bytes)
            }
        }
        // Any failure is logged with its message and stack trace, and the same Result is still
        // returned to the caller.
        result.exceptionOrNull()?.let { e ->
            SdkLog.log("", "${e.message ?: ""}\n${e.stackTrace.joinToString("")}")
        }
        return result
    }

    /**
     * All rules, keyed by the top-level keys of the rules file
     */
    fun loadAllRules(context: Context): Map<String, RuleSet> {
        // A file that is missing or zero-length is treated as absent, so the bundled asset is used
        // instead.
        val rulesFile = File(getModelsDir(context), "").takeIf { it.exists() && it.length() > 0L }
        val bytes = if (rulesFile != null) {
            FileInputStream(rulesFile).use { it.readBytes() }
        } else {
            val inputStream = try {
                Class.forName("").getMethod("", String::class.java).invoke(context.assets, "") as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decrypted = openTableCipherStream(inputStream, 6, 464635500, byteArrayOf())
            decrypted.readBytes()
        }
        val text = String(bytes, Charsets.UTF_8)

        val gson = Gson()
        return gson.fromJson(text, JsonObject::class.java)
            .let {
                // associateWith keeps the key order of the JSON object in the returned map.
                it.keySet().associateWith { key ->
                    gson.fromJson(it.get(key), RuleSet::class.java)
                }
            }
    }

    private fun openTableCipherStream(inputStream: InputStream, mode: Int, tableSeed: Int, key: ByteArray): InputStream {
        // The key is copied so that scrambling leaves the caller's array unchanged.
        val keyCopy = ByteArray(key.size)
        System.arraycopy(key, 0, keyCopy, 0, key.size)
        KeyScrambler.scramble(keyCopy, TABLE_KEY_BYTE, TABLE_KEY)
        val tables = CipherTables.forSeed(tableSeed)
        return InputStreamWrapper(TableCipherInputStream(inputStream, mode, keyCopy, tables))
    }

    /** Returns the version of the installed models, or null when it can't be read. */
    fun getInstalledVersion(context: Context): String? {
        return runCatching {
            // Any failure, such as a missing file, a non-object root or a missing field, becomes
            // null through getOrNull.
            JsonParser.parseString(File(getModelsDir(context), "").readText())
                .asJsonObject
                .get("")
                .asString
        }.getOrNull()
    }

    private fun openBlockCipherStream(
        inputStream: InputStream,
        keyMask: Int,
        rounds: Int,
        mode: Int,
        iv: ByteArray
    ): InputStream {
        val key = IntArray(2)
        // The high and low halves of BLOCK_KEY are each XORed with keyMask; for example, a long
        // 0x0000000100000002 with mask 0 gives key [1, 2].
        key[0] = (BLOCK_KEY ushr 32).toInt() xor keyMask
        key[1] = BLOCK_KEY.toInt() xor keyMask
        // The boolean flag is true only when rounds is at most 6, so the call from loadRules with
        // 8 rounds passes false.
        val cipherStream = BlockCipherInputStream(inputStream, key, iv, rounds, !(rounds > 6), mode)
        return InputStreamWrapper(cipherStream)
    }
}
