package io.unico.sdk.capture

import android.content.Context

/** The [PlatformCompat] for Android 6.0 (API 23) and later. */
class PlatformCompatApi23(context: Context) : PlatformCompat
