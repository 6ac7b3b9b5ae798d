package io.unico.sdk.capture

class GestureExclusionSettings(val enabled: Boolean)
