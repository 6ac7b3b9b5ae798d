package io.unico.sdk.capture

import android.graphics.Bitmap

/** The bitmaps of a camera session (EmptyBitmapFactory gives none; CameraSessionBuilder hands them to the session). */
class BitmapList(private val bitmaps: List<Bitmap>)
