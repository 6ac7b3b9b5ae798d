package io.unico.sdk.capture

/** Where a capture came from, as the status tracker records it (StatusOriginListener). */
interface CaptureOrigin
