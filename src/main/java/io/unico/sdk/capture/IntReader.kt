package io.unico.sdk.capture

/** The settings reader under the name IntToDoubleReader gives it: reads an int setting by its key. */
typealias IntReader = SettingsReader
