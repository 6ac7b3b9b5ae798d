package io.unico.sdk.capture

/** The bitmaps of a camera session under the key CaptureSessionSetup registers EmptyBitmapFactory with. */
typealias BitmapKey = BitmapList
