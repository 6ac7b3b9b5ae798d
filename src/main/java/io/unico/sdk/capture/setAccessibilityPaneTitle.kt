package io.unico.sdk.capture

/** What DecodingProvider builds (CaptureErrorProviders registers it under this type). No file names its members. */
interface setAccessibilityPaneTitle
