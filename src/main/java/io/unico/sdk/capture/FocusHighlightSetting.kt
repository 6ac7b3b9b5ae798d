package io.unico.sdk.capture

class FocusHighlightSetting
