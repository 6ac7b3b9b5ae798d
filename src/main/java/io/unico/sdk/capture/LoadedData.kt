package io.unico.sdk.capture

/** The device's location under the name UnicoCheckLoader loads it by. */
typealias LoadedData = LocationInfo
