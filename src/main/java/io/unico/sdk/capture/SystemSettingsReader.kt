/*
 * Reads integer values from Android system settings through the context's content resolver and
 * returns null when the setting is missing.
 */
package io.unico.sdk.capture

import android.content.Context
import android.provider.Settings

class SystemSettingsReader(private val context: Context): SettingsReader {

  override fun readInt(keyName: String): Int? {
    var t: Int? = null
    try {
      t = Settings.System.getInt(context.contentResolver,
              keyName)
    } catch (e: Settings.SettingNotFoundException) {
      // Missing setting: null is returned
    }
    return t
  }
}
