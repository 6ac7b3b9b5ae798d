package io.unico.sdk.capture

/** A boolean flag kept in a store, under the name PictureInPictureDelegate gives it. */
typealias BooleanSetting = FlagSetting
