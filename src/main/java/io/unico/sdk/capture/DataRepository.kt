package io.unico.sdk.capture

/** The location repository under the name UnicoCheckLoader takes it by. */
typealias DataRepository = LocationRepository
