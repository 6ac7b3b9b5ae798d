package io.unico.sdk.capture

class GestureExclusionConfig(val enabled: Boolean)
