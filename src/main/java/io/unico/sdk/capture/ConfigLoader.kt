package io.unico.sdk.capture

import android.content.Context
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.AcessoBioConfigJson
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class ConfigLoader(private val opener: SelfieCameraOpener) {

    /**
     * Validates that the asset name is not empty.
     * Notifies the opener and returns false if the name is empty.
     */
    private fun validateAssetName(name: String): Boolean {
        if (name == "") {
            opener.notifyError(ConfigError.EMPTY_ASSET_NAME)
            return false
        }
        return true
    }

    /**
     * Reads and parses a JSON asset file from the app assets directory.
     * Notifies the opener and returns null if the file cannot be read.
     */
    private fun readAssetJson(context: Context, name: String): JsonElement? {
        try {
            val assetManager = context.assets
            val inputStream = assetManager.open(name)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()

            val charset: Charset = StandardCharsets.UTF_8
            val json = String(buffer, charset)

            return Gson().fromJson(json, JsonElement::class.java)
        } catch (e: Exception) {
            opener.notifyError(ConfigError.ASSET_READ_FAILED)
            return null
        }
    }

    /**
     * Loads and parses a JSON config file from the app assets directory.
     * Returns null if the name is empty or the file cannot be read.
     */
    fun loadConfig(
        context: Context,
        name: String
    ): AcessoBioConfig? {
        if (validateAssetName(name)) {
            val rootData = readAssetJson(context, name)
            if (rootData != null) {
                val acessoConfig = Gson().fromJson(rootData, AcessoBioConfigJson::class.java)
                return AcessoBioConfigMapper.fromJson(acessoConfig)
            }
        }
        return null
    }
}
