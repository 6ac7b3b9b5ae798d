package io.unico.sdk.capture

/** The device-location source (LocationAddressFinder) under the name the location module registers it by. */
typealias LocationDataSource = LocationAddressFinder

/** The same source under the name its factory builds it by. */
typealias DefaultLocationDataSource = LocationAddressFinder
