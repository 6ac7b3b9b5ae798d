package io.unico.sdk.capture

import android.content.Context

/** The [PlatformCompat] for Android levels before 23. */
class PlatformCompatLegacy(context: Context) : PlatformCompat
